/*
 * Holds three text values (a serial, a platform and a state), each null until set, with one getter
 * and one setter apiece and no checks or conversion.
 */
package com.solrolio.lvorderreceiver.Model;

public class NotQualifiedModel {

    private String not_serial;
    private String not_platform;
    private String not_state;

    public String getNot_serial() { return not_serial; }

    public void setNot_serial(String not_serial) { this.not_serial = not_serial; }

    public String getNot_platform() {
        return not_platform;
    }

    public void setNot_platform(String not_platform) {
        this.not_platform = not_platform;
    }

    public String getNot_state() {
        return not_state;
    }

    public void setNot_state(String not_state) {
        this.not_state = not_state;
    }

}

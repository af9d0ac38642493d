/*
 * Holds three text values (a serial, a platform and a state), each null until set and reached only
 * through its getter and setter.
 */
package com.solrolio.lvorderreceiver.Model;

public class InReviewModel {

    private String in_serial;
    private String in_platform;
    private String in_state;

    public String getIn_serial() { return in_serial; }

    public void setIn_serial(String in_serial) { this.in_serial = in_serial; }

    public String getIn_platform() {
        return in_platform;
    }

    public void setIn_platform(String in_platform) {
        this.in_platform = in_platform;
    }

    public String getIn_state() {
        return in_state;
    }

    public void setIn_state(String in_state) {
        this.in_state = in_state;
    }
}

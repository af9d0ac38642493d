/*
 * Holds three text values (a serial, a platform and a state), each null until its setter is
 * called. The getters return them unchanged, with no checks or conversion.
 */
package com.solrolio.lvorderreceiver.Model;

public class StocksModel {

    private String stocks_serial;
    private String stocks_platform;
    private String stocks_state;

    public String getStocks_serial() { return stocks_serial; }

    public void setStocks_serial(String stocks_serial) { this.stocks_serial = stocks_serial; }

    public String getStocks_platform() {
        return stocks_platform;
    }

    public void setStocks_platform(String stocks_platform) {
        this.stocks_platform = stocks_platform;
    }

    public String getStocks_state() {
        return stocks_state;
    }

    public void setStocks_state(String stocks_state) {
        this.stocks_state = stocks_state;
    }

}

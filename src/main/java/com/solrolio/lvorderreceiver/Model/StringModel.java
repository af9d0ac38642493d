package com.solrolio.lvorderreceiver.Model;

/**
 * Holder of one text value, shown by PlatformAdapter.
 */
public class StringModel {

    /**
     * Null until setMessage is called; no constructor takes it.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

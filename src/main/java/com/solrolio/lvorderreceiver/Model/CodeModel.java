package com.solrolio.lvorderreceiver.Model;

/**
 * Gson model for the SMS code reply; only code and message are read.
 */
public class CodeModel {

    /**
     * code is text and is null when absent, so callers compare or parse it with care.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

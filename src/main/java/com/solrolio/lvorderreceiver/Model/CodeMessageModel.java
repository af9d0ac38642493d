package com.solrolio.lvorderreceiver.Model;

/**
 * Gson model for a reply that carries only a code and a message; code is a String, so
 * callers parse it and must handle null when the key is absent.
 */
public class CodeMessageModel {

    private String code;
    /**
     * message is likewise null when its key is missing from the reply.
     */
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

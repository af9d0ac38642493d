/*
 * Gson maps the service contact reply onto these three String fields by key name, and a key absent
 * from the reply leaves its field null.
 */
package com.solrolio.lvorderreceiver.Model;

/**
 * Gson model for the service contact reply.
 */
public class MineServiceModel {

    private String code;
    private String message;
    /**
     * This is held as text even when the reply sends it as a JSON number.
     */
    private String serviceQQ;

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

    public String getServiceQQ() {
        return serviceQQ;
    }

    public void setServiceQQ(String serviceQQ) {
        this.serviceQQ = serviceQQ;
    }
}

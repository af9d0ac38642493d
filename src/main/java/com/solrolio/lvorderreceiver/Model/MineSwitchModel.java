/*
 * Gson fills the three String fields of the receiving switch reply by key name, and absent keys
 * stay null.
 */
package com.solrolio.lvorderreceiver.Model;

/**
 * Gson model for the receiving switch reply; notificationStatus "1" means receiving is on.
 */
public class MineSwitchModel {

    private String code;
    private String message;
    /**
     * Any value other than "1" is not the on state, including null when the key is missing.
     */
    private String notificationStatus;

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

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }
}

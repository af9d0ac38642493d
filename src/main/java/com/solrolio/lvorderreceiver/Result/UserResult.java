package com.solrolio.lvorderreceiver.Result;

/**
 * Receives the outcome of the forgot-password and send-code requests on the main thread; screens
 * override the methods they need.
 */
public class UserResult {

    /**
     * The password was reset; message is the server's.
     */
    public void forgetSuccess(String message) {
    }

    /**
     * The SMS code was sent.
     */
    public void sendCodeSuccess() {
    }

    /**
     * A local check or the server failed; message is the text to show.
     */
    public void doToast(String message) {
    }
}

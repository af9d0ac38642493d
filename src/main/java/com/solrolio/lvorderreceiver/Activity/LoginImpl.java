package com.solrolio.lvorderreceiver.Activity;

/**
 * View side of the login screen; LoginPresenter calls these, after a request from its network
 * callback thread.
 */
public interface LoginImpl {

    void onToast(String text);

    /**
     * Both may be called off the main thread, so implementations post their UI work themselves.
     */
    void onSuccess();
}

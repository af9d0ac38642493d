package com.solrolio.lvorderreceiver.Activity;

/**
 * View side of the "mine" screen; MinePresenter posts these to the main thread.
 */
public interface MineImpl {

    void onSuccess(String serviceQQ);

    /**
     * Called when the reply says the session has ended, so the view returns to login.
     */
    void onLoginAgain(String message);

    void onFailed(String message);
}

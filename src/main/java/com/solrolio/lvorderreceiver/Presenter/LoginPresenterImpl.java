package com.solrolio.lvorderreceiver.Presenter;

/**
 * Contract for starting a login from a phone number and password.
 */
public interface LoginPresenterImpl {

    void doLogin(String phone, String password);

}

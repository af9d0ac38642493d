package com.solrolio.lvorderreceiver.Presenter;

/**
 * Contract for starting the fetch of the service contact.
 */
public interface MinePresenterImpl {

    void doMine();
}

package com.solrolio.lvorderreceiver.Result;

import java.util.List;

/**
 * Receives the outcome of a task-list request; screens override the methods they need. The
 * methods are called on the network thread.
 */
public class ListResult {

    /**
     * A page of rows and the server's page count.
     */
    public void success(List list, int pageCount) {
    }

    /**
     * A failed request: the server message and its code (0 when the reply had no code or the
     * request failed).
     */
    public void doToast(String message, int code) {
    }

    /**
     * 1 when the reply has no list, 0 when it has one (possibly empty).
     */
    public void doMessage(int code) {
    }
}

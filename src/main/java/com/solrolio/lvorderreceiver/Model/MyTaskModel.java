/*
 * Gson maps the reply's mlist array onto a list of MyList entries, each of which carries only a
 * title. Keys other than title in an entry are ignored.
 */
package com.solrolio.lvorderreceiver.Model;

import java.util.List;

/**
 * Gson model for the four tab titles of the my-tasks screen, in the screen's order.
 */
public class MyTaskModel {

    private String code;
    private String message;
    /**
     * This is null, not empty, when the reply has no mlist key. The list keeps the array's order,
     * so index 0 is the first tab.
     */
    private List<MyList> mlist;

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

    public List<MyList> getMlist() {
        return mlist;
    }

    public void setMlist(List<MyList> mlist) {
        this.mlist = mlist;
    }

    public static class MyList {

        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

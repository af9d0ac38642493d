/*
 * Holds a reply with a text code, a text message and a list of tList rows, each row carrying six
 * text fields, all read and written only through plain getters and setters.
 */
package com.solrolio.lvorderreceiver.Model;

import java.util.List;

public class AccountListModel {

    /**
     * code is text, not a number, so callers compare it as a string or parse it first; it is null
     * when unset.
     */
    private String code;
    private String message;
    private List<tList> tlist;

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

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<tList> getTlist() {
        return tlist;
    }

    public void setTlist(List<tList> tlist) {
        this.tlist = tlist;
    }

    /**
     * tList is a non-static inner class, so building one with new needs an enclosing
     * AccountListModel instance.
     */
    public class tList {

        private String member;
        private String with_photo;
        private String tpid;
        private String trid;
        private String taccount;
        private String tid;

        public String getMember() {
            return member;
        }

        public void setMember(String member) {
            this.member = member;
        }

        public String getWith_photo() {
            return with_photo;
        }

        public void setWith_photo(String with_photo) {
            this.with_photo = with_photo;
        }

        public String getTpid() {
            return tpid;
        }

        public void setTpid(String tpid) {
            this.tpid = tpid;
        }

        public String getTrid() {
            return trid;
        }

        public void setTrid(String trid) {
            this.trid = trid;
        }

        public String getTaccount() {
            return taccount;
        }

        public void setTaccount(String taccount) {
            this.taccount = taccount;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }
    }
}

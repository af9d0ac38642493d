/*
 * Gson maps the platform list reply onto TaskList entries, one per platform, in the array's order.
 * Each entry has an id, a name, a logo, two status flags, and the account type and limit. Every
 * field is a String, including the flags and the limit, so a key absent from an entry leaves null
 * rather than a default.
 */
package com.solrolio.lvorderreceiver.Model;

import java.util.List;

/**
 * Gson model for the task platforms list; the status fields are "1" for on.
 */
public class TaskAccountModel {

    private String code;
    private String message;
    /**
     * The JSON key is platformList, and a missing key gives null, not an empty list.
     */
    private List<TaskList> platformList;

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

    public List<TaskList> getPlatformList() {
        return platformList;
    }

    public void setPlatformList(List<TaskList> platformList) {
        this.platformList = platformList;
    }

    public static class TaskList {

        private String pid;
        private String pname;
        private String plogo;
        /**
         * showStatus and editStatus are independent flags. Only "1" is on, so null or any other
         * text counts as off.
         */
        private String showStatus;
        private String editStatus;
        private String taskAccountType;
        /**
         * The limit is text. A numeric check needs Integer.parseInt, which throws
         * NumberFormatException on null or non-numeric values, so both must be handled.
         */
        private String taskAccountLimit;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getPname() {
            return pname;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        public String getPlogo() {
            return plogo;
        }

        public void setPlogo(String plogo) {
            this.plogo = plogo;
        }

        public String getShowStatus() {
            return showStatus;
        }

        public void setShowStatus(String showStatus) {
            this.showStatus = showStatus;
        }

        public String getEditStatus() {
            return editStatus;
        }

        public void setEditStatus(String editStatus) {
            this.editStatus = editStatus;
        }

        public String getTaskAccountType() {
            return taskAccountType;
        }

        public void setTaskAccountType(String taskAccountType) {
            this.taskAccountType = taskAccountType;
        }

        public String getTaskAccountLimit() {
            return taskAccountLimit;
        }

        public void setTaskAccountLimit(String taskAccountLimit) {
            this.taskAccountLimit = taskAccountLimit;
        }
    }
}

/*
 * Gson model for one page of tasks the user can accept. The top level holds the server code and
 * message, the page count and the task rows. Each row holds ids, user type, type name, platform
 * fields and the remaining count.
 */
package com.solrolio.lvorderreceiver.Model;

import java.util.List;

/**
 * Gson model for a page of tasks that can be accepted; pageAmount is an int, so a missing
 * key reads as 0.
 */
public class CanDoModel {

    /**
     * Kept as a String, so callers parse it themselves and get null when the key is absent.
     */
    private String code;
    private String message;
    /**
     * A primitive int, so an absent key reads as 0 rather than null.
     */
    private int pageAmount;
    /**
     * Null when the reply has no list key; callers must check before taking its size.
     */
    private List<CanList> list;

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

    public int getPageAmount() {
        return pageAmount;
    }

    public void setPageAmount(int pageAmount) {
        this.pageAmount = pageAmount;
    }

    public List<CanList> getList() {
        return list;
    }

    public void setList(List<CanList> list) {
        this.list = list;
    }

    /**
     * Static nested class, so Gson can build rows without an outer CanDoModel instance.
     */
    public static class CanList {

        private String taskId;
        private String detailId;
        private String userType;
        private String typeName;
        private String platform;
        private String platformType;
        /**
         * The remaining count arrives as a String and is not parsed here.
         */
        private String restNum;

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getDetailId() {
            return detailId;
        }

        public void setDetailId(String detailId) {
            this.detailId = detailId;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getPlatformType() {
            return platformType;
        }

        public void setPlatformType(String platformType) {
            this.platformType = platformType;
        }

        public String getRestNum() {
            return restNum;
        }

        public void setRestNum(String restNum) {
            this.restNum = restNum;
        }
    }
}

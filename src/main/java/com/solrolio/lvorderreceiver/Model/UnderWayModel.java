/*
 * Gson maps one page of received tasks onto UnderList rows, each with the task and release ids,
 * type, platform, time left and task date. Unlike StatementModel, pageAmount is a String here and
 * may be null. compledtedQuantity is an int, which reads 0 when missing and fails the parse when
 * not numeric.
 */
package com.solrolio.lvorderreceiver.Model;

import java.util.List;

/**
 * Gson model for a page of received tasks of one status; pageAmount is a String and is
 * null when the list is empty.
 */
public class UnderWayModel {

    private String code;
    private String message;
    /**
     * Converting this needs a null check first, because Integer.parseInt(null) throws
     * NumberFormatException.
     */
    private String pageAmount;
    private int compledtedQuantity;
    /**
     * This is null when the reply has no list key. Rows keep the array's order.
     */
    private List<UnderList> list;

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

    public String getPageAmount() {
        return pageAmount;
    }

    public void setPageAmount(String pageAmount) {
        this.pageAmount = pageAmount;
    }

    public int getCompledtedQuantity() {
        return compledtedQuantity;
    }

    public void setCompledtedQuantity(int compledtedQuantity) {
        this.compledtedQuantity = compledtedQuantity;
    }

    public List<UnderList> getList() {
        return list;
    }

    public void setList(List<UnderList> list) {
        this.list = list;
    }

    /**
     * taskDate is epoch milliseconds as text; leftTime is seconds as text.
     */
    public static class UnderList {

        private String taskId;
        /**
         * taskId and releaseTaskId are two separate ids, both held as text.
         */
        private String releaseTaskId;
        private String typeName;
        private String platform;
        private String platformType;
        /**
         * For example, "125" means 2 minutes 5 seconds, since 125 / 60 = 2 and 125 % 60 = 5.
         */
        private String leftTime;
        /**
         * Being milliseconds, this needs Long.parseLong, because an int would overflow.
         */
        private String taskDate;

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getReleaseTaskId() {
            return releaseTaskId;
        }

        public void setReleaseTaskId(String releaseTaskId) {
            this.releaseTaskId = releaseTaskId;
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

        public String getLeftTime() {
            return leftTime;
        }

        public void setLeftTime(String leftTime) {
            this.leftTime = leftTime;
        }

        public String getTaskDate() {
            return taskDate;
        }

        public void setTaskDate(String taskDate) {
            this.taskDate = taskDate;
        }
    }
}

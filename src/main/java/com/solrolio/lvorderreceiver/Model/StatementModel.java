/*
 * Gson maps one page of the account statement, with the page's rows in list and totals for the
 * whole statement. Most fields are Strings, but pageAmount and compledtedQuantity are ints, so
 * each must arrive as a number or numeric text. Anything else makes the parse fail and
 * GsonUtil.fromJson return null. Key names are matched exactly, including the compledtedQuantity
 * spelling.
 */
package com.solrolio.lvorderreceiver.Model;

import java.util.List;

/**
 * Gson model for a page of the statement; pageAmount and compledtedQuantity are ints.
 */
public class StatementModel {

    private String code;
    private String message;
    /**
     * total stays text as sent, so no rounding happens while parsing.
     */
    private String total;
    /**
     * This reads 0 when the key is missing, since a primitive keeps its default.
     */
    private int pageAmount;
    private int compledtedQuantity;
    /**
     * This is null rather than empty when the reply has no list key. Rows keep the array's order.
     */
    private List<aList> list;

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

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getPageAmount() {
        return pageAmount;
    }

    public void setPageAmount(int pageAmount) {
        this.pageAmount = pageAmount;
    }

    public int getCompledtedQuantity() {
        return compledtedQuantity;
    }

    public void setCompledtedQuantity(int compledtedQuantity) {
        this.compledtedQuantity = compledtedQuantity;
    }

    public List<aList> getList() {
        return list;
    }

    public void setList(List<aList> list) {
        this.list = list;
    }

    /**
     * mSecondDate is epoch milliseconds as text; operation is a numeric code as text.
     */
    public static class aList {

        private String releaseTask;
        private String receivedTaskId;
        /**
         * A millisecond count needs Long.parseLong, not Integer.parseInt, because current values
         * exceed 2147483647.
         */
        private String mSecondDate;
        /**
         * date is a separate text field next to mSecondDate, and nothing here keeps the two
         * consistent.
         */
        private String date;
        private String amount;
        private String curBalance;
        /**
         * The numeric code is held as a String, so it must be compared with String.equals rather
         * than ==.
         */
        private String operation;

        public String getReleaseTask() {
            return releaseTask;
        }

        public void setReleaseTask(String releaseTask) {
            this.releaseTask = releaseTask;
        }

        public String getReceivedTaskId() {
            return receivedTaskId;
        }

        public void setReceivedTaskId(String receivedTaskId) {
            this.receivedTaskId = receivedTaskId;
        }

        public String getmSecondDate() {
            return mSecondDate;
        }

        public void setmSecondDate(String mSecondDate) {
            this.mSecondDate = mSecondDate;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getCurBalance() {
            return curBalance;
        }

        public void setCurBalance(String curBalance) {
            this.curBalance = curBalance;
        }

        public String getOperation() {
            return operation;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }
    }
}

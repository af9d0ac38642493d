/*
 * Gson maps the monthly ranking reply onto a list of ThisMonthRankingBean entries, one per ranked
 * receiver, in the array's order. Because code is an int, a reply whose code is not a number or
 * numeric text fails to parse, and GsonUtil.fromJson then returns null for the whole reply.
 */
package com.solrolio.lvorderreceiver.Model;

import java.util.List;

/**
 * Gson model for this month's ranking; code is an int here.
 */
public class RankListThisMonthModel {

    /**
     * This reads 0 when the reply has no code key, since a missing primitive keeps its default.
     */
    private int code;
    private String message;
    private List<ThisMonthRankingBean> thisMonthRanking;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ThisMonthRankingBean> getThisMonthRanking() {
        return thisMonthRanking;
    }

    public void setThisMonthRanking(List<ThisMonthRankingBean> thisMonthRanking) {
        this.thisMonthRanking = thisMonthRanking;
    }

    public static class ThisMonthRankingBean {

        private String receiverId;
        private String userName;
        /**
         * Amount and count are held as text exactly as sent, so sorting or summing them needs an
         * explicit parse, which throws on null or non-numeric text.
         */
        private String totalAmount;
        private String quantity;

        public String getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }
    }
}

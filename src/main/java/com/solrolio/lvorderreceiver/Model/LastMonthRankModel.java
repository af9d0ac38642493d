/*
 * Holds a reply with getters and setters and no other logic. The top level carries an int code, a
 * text message, eighteen other text fields for day counts, tops, awards and quantities, and five
 * lists of rows. Each list has its own static nested row class, though all five carry the same
 * fields: totalAmount, quantity, days, userName and receiverId.
 */
package com.solrolio.lvorderreceiver.Model;

import java.util.List;

public class LastMonthRankModel {

    /**
     * Unlike the text fields, the code is an int, so it is compared as a number and reads 0 when
     * never set. An unset code cannot be told apart from a real 0.
     */
    private int code;
    private String message;
    /**
     * Every field from here to quantity3 is a String, null until set, so a caller that wants a
     * number must parse it and handle null itself.
     */
    private String qualifiedDays;
    private String threeDay;
    private String twoDay;
    private String oneDay;
    private String memberTop;
    private String award;
    private String excellentTop;
    private String excellentAward;
    private String attendanceAward;
    private String memberAward;
    /**
     * The three positive awards and quantity1 to quantity3 are separate numbered fields, not
     * lists, so reading all of them takes one getter call each.
     */
    private String positiveAward1;
    private String positiveAward2;
    private String positiveAward3;
    private String thisMonthDays;
    private String quantity;
    private String quantity1;
    private String quantity2;
    private String quantity3;
    /**
     * Five lists, one per ranking, each null until set. The getter hands back the stored list
     * itself, so a change a caller makes is seen by every other holder of this model.
     */
    private List<ExcellentRankingBean> excellentRanking;
    private List<MemberRankingBean> memberRanking;
    private List<AttendanceRanking> attendanceRanking;
    private List<PositiveRankingBean> positiveRanking;
    private List<LastMonthRankingBean> lastMonthRanking;

    public String getTwoDay() {
        return twoDay;
    }

    public void setTwoDay(String twoDay) {
        this.twoDay = twoDay;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getThreeDay() {
        return threeDay;
    }

    public void setThreeDay(String threeDay) {
        this.threeDay = threeDay;
    }

    public String getQualifiedDays() {
        return qualifiedDays;
    }

    public void setQualifiedDays(String qualifiedDays) {
        this.qualifiedDays = qualifiedDays;
    }

    public String getExcellentTop() {
        return excellentTop;
    }

    public void setExcellentTop(String excellentTop) {
        this.excellentTop = excellentTop;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public String getMemberTop() {
        return memberTop;
    }

    public void setMemberTop(String memberTop) {
        this.memberTop = memberTop;
    }

    public String getPositiveAward1() {
        return positiveAward1;
    }

    public void setPositiveAward1(String positiveAward1) {
        this.positiveAward1 = positiveAward1;
    }

    public String getAttendanceAward() {
        return attendanceAward;
    }

    public void setAttendanceAward(String attendanceAward) {
        this.attendanceAward = attendanceAward;
    }

    public String getPositiveAward3() {
        return positiveAward3;
    }

    public void setPositiveAward3(String positiveAward3) {
        this.positiveAward3 = positiveAward3;
    }

    public String getPositiveAward2() {
        return positiveAward2;
    }

    public void setPositiveAward2(String positiveAward2) {
        this.positiveAward2 = positiveAward2;
    }

    public String getQuantity1() {
        return quantity1;
    }

    public void setQuantity1(String quantity1) {
        this.quantity1 = quantity1;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantity2() {
        return quantity2;
    }

    public void setQuantity2(String quantity2) {
        this.quantity2 = quantity2;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getQuantity3() {
        return quantity3;
    }

    public void setQuantity3(String quantity3) {
        this.quantity3 = quantity3;
    }

    public String getOneDay() {
        return oneDay;
    }

    public void setOneDay(String oneDay) {
        this.oneDay = oneDay;
    }

    public String getExcellentAward() {
        return excellentAward;
    }

    public void setExcellentAward(String excellentAward) {
        this.excellentAward = excellentAward;
    }

    public String getMemberAward() {
        return memberAward;
    }

    public void setMemberAward(String memberAward) {
        this.memberAward = memberAward;
    }

    public String getThisMonthDays() {
        return thisMonthDays;
    }

    public void setThisMonthDays(String thisMonthDays) {
        this.thisMonthDays = thisMonthDays;
    }


    /**
     * The list getters and setters store and return the reference they are given, with no copying
     * and no null checks.
     */
    public List<AttendanceRanking> getAttendanceRanking() {
        return attendanceRanking;
    }

    public void setAttendanceRanking(List<AttendanceRanking> attendanceRanking) {
        this.attendanceRanking = attendanceRanking;
    }

    public List<MemberRankingBean> getMemberRanking() {
        return memberRanking;
    }

    public void setMemberRanking(List<MemberRankingBean> memberRanking) {
        this.memberRanking = memberRanking;
    }

    public List<ExcellentRankingBean> getExcellentRanking() {
        return excellentRanking;
    }

    public void setExcellentRanking(List<ExcellentRankingBean> excellentRanking) {
        this.excellentRanking = excellentRanking;
    }


    public List<LastMonthRankingBean> getLastMonthRanking() {
        return lastMonthRanking;
    }

    public void setLastMonthRanking(List<LastMonthRankingBean> lastMonthRanking) {
        this.lastMonthRanking = lastMonthRanking;
    }


    public List<PositiveRankingBean> getPositiveRanking() {
        return positiveRanking;
    }

    public void setPositiveRanking(List<PositiveRankingBean> positiveRanking) {
        this.positiveRanking = positiveRanking;
    }


    /**
     * Static, so rows can be created without an enclosing model instance. Its fields match those
     * of the other four row classes, but because it is a distinct type, a row cannot go into
     * another list without being copied field by field.
     */
    public static class AttendanceRanking {

        /**
         * totalAmount and quantity are text here too, so any sum or sort over rows has to parse
         * them first.
         */
        private String totalAmount;
        private String quantity;
        /**
         * days is typed as Object, so it holds whatever value is set on it. A caller must check
         * its runtime type before casting, and it may be null.
         */
        private Object days;
        private String userName;
        private String receiverId;

        public String getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public Object getDays() {
            return days;
        }

        public void setDays(Object days) {
            this.days = days;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }


    /**
     * Row type of lastMonthRanking. It has the same five fields and accessors as the other row
     * classes but is declared separately, so a change to one row class does not reach the others.
     */
    public static class LastMonthRankingBean {

        private String totalAmount;
        private String quantity;
        /**
         * As in every row class, days is an Object while the other four fields are Strings.
         */
        private Object days;
        private String userName;
        private String receiverId;

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public Object getDays() {
            return days;
        }

        public void setDays(Object days) {
            this.days = days;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * Row type of memberRanking, declared like the other row classes.
     */
    public static class MemberRankingBean {

        private String totalAmount;
        private String quantity;
        private Object days;
        private String userName;
        private String receiverId;

        public String getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public Object getDays() {
            return days;
        }

        public void setDays(Object days) {
            this.days = days;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * Row type of positiveRanking; only its type name sets it apart from the other row classes.
     */
    public static class PositiveRankingBean {

        private String totalAmount;
        private String quantity;
        private Object days;
        private String userName;
        private String receiverId;

        public String getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public Object getDays() {
            return days;
        }

        public void setDays(Object days) {
            this.days = days;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * Row type of excellentRanking, the first list field declared on the model.
     */
    public static class ExcellentRankingBean {

        /**
         * Each of the five row classes declares these fields with the same names, types and order.
         */
        private String totalAmount;
        private String quantity;
        private Object days;
        private String userName;
        private String receiverId;

        public String getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public Object getDays() {
            return days;
        }

        public void setDays(Object days) {
            this.days = days;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}

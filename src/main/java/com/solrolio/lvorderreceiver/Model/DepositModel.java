/*
 * Gson model for the balance reply. All four fields are Strings, so an absent key reads as null
 * and amounts are not parsed here.
 */
package com.solrolio.lvorderreceiver.Model;

/**
 * Gson model for the balance reply: balance is all earnings, curBalance this month's.
 */
public class DepositModel {

    /**
     * Callers parse this themselves to choose a branch.
     */
    private String code;
    private String message;
    private String balance;
    /**
     * Left as received, so its number format is whatever the server sends.
     */
    private String curBalance;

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

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCurBalance() {
        return curBalance;
    }

    public void setCurBalance(String curBalance) {
        this.curBalance = curBalance;
    }
}

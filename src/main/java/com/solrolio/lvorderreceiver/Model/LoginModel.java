/*
 * Gson fills a LoginModel from the login reply by matching each JSON key to the field of the same
 * name, so a field renamed here silently stays null. Every field is a String, so a numeric value
 * such as a code of 100 is held as the text "100".
 */
package com.solrolio.lvorderreceiver.Model;

/**
 * Gson model for the login reply; on code 100 the session values are stored as they are.
 */
public class LoginModel {

    private String code;
    private String message;
    private String token;
    private String userId;
    private String name;
    private String mineTopPic;
    /**
     * createTime is kept as the server's text, and nothing here parses it into a date.
     */
    private String createTime;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMineTopPic() {
        return mineTopPic;
    }

    public void setMineTopPic(String mineTopPic) {
        this.mineTopPic = mineTopPic;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}

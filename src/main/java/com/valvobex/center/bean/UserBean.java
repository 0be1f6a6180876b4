/*
 * One account with the same columns DBHelper stores, and copied field for field to and from its
 * rows.
 */
package com.valvobex.center.bean;

/**
 * A signed-in account as the user centre keeps it; lastLoginTime is in seconds and loginedTime
 * counts the minutes played.
 */
public class UserBean {
    /**
     * The key of the users table, so saving a bean with a uId already present replaces that row.
     */
    private long uId;
    /**
     * Sent back to the server to sign in again from the account list and to bind a phone.
     */
    private String token;
    /**
     * Shown as the button text for each account in the switch-account dialog.
     */
    private String uName;
    private String pwd;
    private String phone;
    /**
     * Taken from the user centre's records. getUserAge reads it, and the anti-addiction checks
     * depend on it.
     */
    private int age;
    private int userType;
    private long lastLoginTime;
    private int loginedTime;

    public long getUId() {
        return uId;
    }

    public void setUId(long uId) {
        this.uId = uId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUName() {
        return uName;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * The getter and setter name the same phone field differently, and DBHelper stores it in the
     * column "phone".
     */
    public String getPhoneNum() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getLoginedTime() {
        return loginedTime;
    }

    public void setLoginedTime(int loginedTime) {
        this.loginedTime = loginedTime;
    }
}

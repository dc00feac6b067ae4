/*
 * Reply body with an int status code and a message, read only through getters.
 */
package com.example.cwsj.bean;

/**
 * SMS code reply.
 */
public class LoginBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

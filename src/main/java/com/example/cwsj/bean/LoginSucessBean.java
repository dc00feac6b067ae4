/*
 * Reply body holding only an int status code, read through its getter.
 */
package com.example.cwsj.bean;

/**
 * Login reply.
 */
public class LoginSucessBean {

    private int code;

    public int getCode() {
        return code;
    }
}

package com.example.cwsj.bean;

/**
 * Event report reply.
 */
public class SubmitBean {

    private int code;
    private String msg;
}

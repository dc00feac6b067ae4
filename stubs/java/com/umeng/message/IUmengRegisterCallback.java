package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's register callback (see PushAgent).
 */
public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}

package com.example.cwsj.http;

/**
 * The server's addresses. All of them lie under one host, which the system property cwsj.host
 * sets (by default this machine).
 */
public enum CallUrls {
    LOGINPIC("login/captcha"),//图形验证码
    LOGINSMSCODE("login/smsCode"),//短信验证码
    LOGIN("login");//登录

    private static final String HOST = System.getProperty("cwsj.host", "http://127.0.0.1:8080/");
    public static final String EVENT_REPORT_URL = HOST + "api/v1/event/report";//事件上报

    private final String path;

    CallUrls(String path) {
        this.path = path;
    }

    public String getUrl() {
        return HOST + "api/v1/" + path;
    }

    public String getUrlV2() {
        return HOST + "api/v2/" + path;
    }

    public static String getUserAgreement() {
        return HOST + "agreement/user.html";
    }

    public static String getPrivacyPolicyUrl() {
        return HOST + "agreement/privacy.html";
    }
}

package com.example.cwsj.bean;

/**
 * Image captcha reply: the picture as a base64 image string and the verifyId that ties it to the
 * SMS code request.
 */
public class LoginPicBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String verifyId;
        private String imgBase64Str;

        public String getVerifyId() {
            return verifyId;
        }

        public String getImgBase64Str() {
            return imgBase64Str;
        }
    }
}

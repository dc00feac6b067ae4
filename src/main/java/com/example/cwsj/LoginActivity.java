/*
 * Runs a phone-number login that needs a picture captcha, an SMS code and a ticked agreement box.
 * initView binds the views and then fetches a captcha. Each network call goes through OkHttpUtils
 * with the shared MyHandle and a what code, and MyHandle dispatches the replies: 1 shows the
 * captcha and keeps it in bean, 2 starts the resend countdown or refreshes the captcha, 3 saves
 * the phone and reports a login event, and 4 opens MainActivity and finishes. The send-code step
 * reads bean's verifyId, so a captcha reply must arrive first. Text watchers and the checkbox only
 * recolor the login button, and each click checks its own inputs again.
 */
package com.example.cwsj;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.cwsj.bean.LoginBean;
import com.example.cwsj.bean.LoginPicBean;
import com.example.cwsj.bean.LoginSucessBean;
import com.example.cwsj.bean.SubmitBean;
import com.example.cwsj.http.CallUrls;
import com.example.cwsj.http.OkHttpUtils;
import com.example.cwsj.util.CountDownTimerUtils;
import com.thuongnh.zprogresshud.ZProgressHUD;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Created anew on each successful SMS request in MyHandle case 2, and null until the first
     * one.
     */
    private CountDownTimerUtils mCountDownTimerUtils;
    private EditText mPhoneInput, mYzmInput, mTxYzm;
    private ImageView mIvTx;
    private TextView mSendYzm, mBtn,tv_agreement,tv_pin_num1,tv_pin_num2,tv_pin_num3,tv_pin_num4,tv_privacy_privacy;
    private SharedPreferences sp;
    /**
     * Replaced by every captcha reply, so the verifyId sent with the SMS request belongs to the
     * captcha received most recently.
     */
    private LoginPicBean bean;//图形验证码实体
    private SharedPreferences.Editor editor;
    private ZProgressHUD progressHUD;
    /**
     * Built when the field is initialized with this activity, so it exists before initView posts
     * any request.
     */
    private Handler mHandle = new MyHandle(this);
    private CheckBox checkBox;//同意协议
    private LinearLayout pin_code;
    /**
     * Set by the three text watchers and the checkbox listener, and combined by enableLogin only
     * for the button color. isCheck is set to true in initView rather than read from the checkbox.
     */
    private boolean  isPhone, isDxYzm, isTxYzm, isCheck;
    private String cation="";
    private String address="0,0";
    private String carrier="";//获取手机厂商
    private String model="";//获取手机型号
    /**
     * Assigned at the start of each login click, even when a later check fails, and read back in
     * MyHandle case 3 to store and report the number.
     */
    String phoneNum = "";

    private static final int REQUEST_LOCATION_PERMISSION = 100;//返回码

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_login);
        checkBox = findViewById(R.id.cb_agreement);
        isCheck = true;
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isCheck = isChecked;
                enableLogin();
            }
        });

        tv_agreement = findViewById(R.id.tv_agreement);
        tv_privacy_privacy = findViewById(R.id.tv_privacy_privacy);
        tv_agreement.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("url", CallUrls.getUserAgreement());
                        intent.putExtra("title", "用户协议");
                        intent.setClass(LoginActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                });
        tv_privacy_privacy.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("url", CallUrls.getPrivacyPolicyUrl());
                        intent.putExtra("title", "隐私政策");
                        intent.setClass(LoginActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                });
        mTxYzm = findViewById(R.id.login_yzm_ed);
        mIvTx = findViewById(R.id.login_yzm_img);
        mIvTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        // The editor is taken from the "data" preferences before sp is pointed at "User", so
        // editor and sp refer to different preference files.
        sp = getSharedPreferences("data", MODE_MULTI_PROCESS);
        editor = sp.edit();
        // Shown by requestPhoneCode and requestLogin and dismissed in the handler cases; case 1
        // also dismisses it after a captcha loads.
        progressHUD = ZProgressHUD.getInstance(this,2);
        progressHUD.setSpinnerType(2);
        sp = getSharedPreferences("User", MODE_PRIVATE);
        carrier = Build.MANUFACTURER;
        model = Build.MODEL;
        mPhoneInput = findViewById(R.id.et_phone);
        mYzmInput = findViewById(R.id.et_yzm);
        mSendYzm = findViewById(R.id.tv_send_yzm);
        tv_pin_num1 = findViewById(R.id.tv_pin_num1);
        tv_pin_num2 = findViewById(R.id.tv_pin_num2);
        tv_pin_num3 = findViewById(R.id.tv_pin_num3);
        tv_pin_num4 = findViewById(R.id.tv_pin_num4);
        pin_code = findViewById(R.id.pin_code);
        mBtn = findViewById(R.id.tv_btn);
        //发送信息(验证码)
        mSendYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: phone empty, phone format, captcha text empty,
                // captcha loaded. The first failure shows one toast and stops the click.
                String phone_input = mPhoneInput.getText().toString();
                String Text_yzm = mTxYzm.getText().toString();
                if(phone_input.isEmpty()){
                    Toast.makeText(LoginActivity.this,"手机号不能为空!",Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isMobileNO(phone_input)) {
                    Toast.makeText(LoginActivity.this,"手机号格式不正确!",Toast.LENGTH_LONG).show();
                    return;
                }
                if(Text_yzm.isEmpty()){
                    Toast.makeText(LoginActivity.this,"图形验证码不能为空!",Toast.LENGTH_LONG).show();
                    return;
                }
                // The verifyId comes from the last captcha reply (what 1). It ties the typed image
                // code to the picture on screen, so nothing is sent until a captcha has arrived.
                if (bean == null) {
                    Toast.makeText(LoginActivity.this,"图形验证码未加载,请点击图片刷新!",Toast.LENGTH_LONG).show();
                    return;
                }
                progressHUD.show();
                // Sends the typed image code together with the verifyId from bean; the reply comes
                // back as what 2.
                requestPhoneCode(Text_yzm,phone_input, bean.getData().getVerifyId());
            }
        });

        //登录按钮
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNum = mPhoneInput.getText().toString();
                String yzmStr = mYzmInput.getText().toString();
                String Text_yzm = mTxYzm.getText().toString();
                if(phoneNum.isEmpty()){
                    Toast.makeText(LoginActivity.this,"手机号不能为空!",Toast.LENGTH_LONG).show();
                    return;
                }
                //手机号码验证
                if (!isMobileNO(phoneNum)) {
                    Toast.makeText(LoginActivity.this,"手机号格式不正确!",Toast.LENGTH_LONG).show();
                    return;
                }
                if(Text_yzm.isEmpty()){
                    Toast.makeText(LoginActivity.this,"图形验证码不能为空!",Toast.LENGTH_LONG).show();
                    return;
                }
                if(yzmStr.isEmpty()){
                    Toast.makeText(LoginActivity.this,"验证码不能为空!",Toast.LENGTH_LONG).show();
                    return ;
                }

                // Reads the checkbox itself rather than isCheck, so the login request depends on
                // the box and not on the button's color state.
                if (!checkBox.isChecked()) {
                    Toast.makeText(LoginActivity.this,"确认已仔细阅读以上2份协议~",Toast.LENGTH_LONG).show();
                    return ;
                }
                // The image code is only checked for presence here; requestLogin sends just the
                // phone number and the SMS code.
                requestLogin(phoneNum,yzmStr);
            }
        });
        // The first captcha is requested once the views are bound, because its reply writes into
        // mIvTx.
        requestData();

        //监听手机号输入框
        mPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int j) {
                // isPhone tracks only whether there is text; the number's format is checked on
                // click by isMobileNO.
                if (sequence.length() > 0) {
                    isPhone = true;

                } else {
                    isPhone = false;
                }
                enableLogin();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //监听图形验证码输入框
        mTxYzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    isTxYzm = true;
                } else {
                    isTxYzm = false;
                }
                enableLogin();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //监听短信验证码输入框
        mYzmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    isDxYzm = true;
                } else {
                    isDxYzm = false;
                }
                enableLogin();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    protected void initListener() {
        super.initListener();

    }


    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits that start with 1. For example "13800138000" matches, while
        // "1380013800" (10 digits) and "23800138000" (leading 2) do not.
        return Pattern.compile("^((1))\\d{10}$").matcher(mobiles).matches();
    }
    private void requestData(){
        // Posts an empty body; MyHandle case 1 handles the reply, which is parsed into
        // LoginPicBean.
        OkHttpUtils.doPost(this, CallUrls.LOGINPIC.getUrl(), "", LoginPicBean.class, mHandle, 1);
    }
/**
 * Builds {ip, param: {appId, appName, imgCode, mobile, verifyId}, token}, using the global IP and
 * TOKEN from MyApplication, and posts it to the v2 SMS URL with reply code 2.
 */
private void requestPhoneCode(String code,String mobile,String verifyId) {
    JSONObject object = new JSONObject();
    JSONObject jsonString = new JSONObject();
    progressHUD.show();
    try {
        object.put("appId", "AT0017");
        object.put("appName", "工商注册");
        object.put("imgCode", code);
        object.put("mobile", mobile);
        object.put("verifyId", verifyId);
        jsonString.put("ip", MyApplication.IP);
        jsonString.put("param", object);
        jsonString.put("token",MyApplication.TOKEN);
        OkHttpUtils.doPost(LoginActivity.this, CallUrls.LOGINSMSCODE.getUrlV2(), jsonString.toString(), LoginBean.class, mHandle, 2);
    } catch (JSONException e) {
        e.printStackTrace();
    }
}

    /**
     * Uses the same ip/param/token envelope as requestPhoneCode, but param carries only appId,
     * mobile and smsCode; the reply comes back as what 3.
     */
    private void requestLogin(String phone,String code) {
        JSONObject paramsObj = new JSONObject();
        JSONObject json = new JSONObject();

        progressHUD.show();
        try {
            paramsObj.put("appId", "AT0017");
            paramsObj.put("mobile", phone);
            paramsObj.put("smsCode", code);
            json.put("ip",MyApplication.IP);
            json.put("param", paramsObj);
            json.put("token",MyApplication.TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.doPost(LoginActivity.this, CallUrls.LOGIN.getUrl(), json.toString(), LoginSucessBean.class, mHandle, 3);
    }
    /**
     * Adds locationCity and locationProvince only when MyApplication holds non-empty values.
     * Unlike the login requests, it posts the bare param object without the ip/token envelope. Its
     * reply, what 4, is the step that moves on to MainActivity.
     */
    private void reportLoginEvent(String mobile) throws JSONException {
        JSONObject paramsObj = new JSONObject();
        paramsObj.put("appId", "AT0017");
        paramsObj.put("bagName","工商注册");
        paramsObj.put("channel","android");
        paramsObj.put("username", mobile);
        paramsObj.put("name", "登录");
        paramsObj.put("remark","");
        if (!MyApplication.city.isEmpty()) {
            paramsObj.put("locationCity", MyApplication.city);
        }
        if (!MyApplication.locationProvince.isEmpty()) {
            paramsObj.put("locationProvince", MyApplication.locationProvince);
        }

        OkHttpUtils.doPost(LoginActivity.this, CallUrls.EVENT_REPORT_URL, paramsObj.toString(), SubmitBean.class, mHandle, 4);
    }

    /**
     * Static, with only a WeakReference to the activity, so queued replies don't keep a closed
     * screen alive; once the activity is collected, every message is dropped.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity activity = (LoginActivity) weakReference.get();
            if (null == activity){
                return;
            }
            switch (msg.what) {
                case 1:
                    // When obj is null, the previous bean and picture stay as they were.
                    if (null == msg || null == msg.obj){
                        return;
                    }
                     activity.bean = (LoginPicBean) msg.obj;
                    if (null == activity.bean){
                        return;
                    }

                    // The image string from the reply is given to Glide as the load source for the
                    // captcha view.
                    Glide.with(activity).load(activity.bean.getData().getImgBase64Str()).into(activity.mIvTx);
                    activity.progressHUD.dismiss();
                    break;
                case 2:
                    if (null == msg || null == msg.obj){
                        activity.progressHUD.dismiss();
                        return;
                    }

                    LoginBean bean = (LoginBean) msg.obj;
                    if (null == bean){
                         return;
                     }
                    activity.progressHUD.dismiss();
                    // The server message is shown either way. On code 200 the send button becomes
                    // a countdown of 60000 ms in 1000 ms steps (60 ticks); any other code fetches
                    // a new captcha, which replaces bean and the picture.
                    Toast.makeText(activity, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    if (bean.getCode() == 200) {
                        activity.mCountDownTimerUtils = new CountDownTimerUtils(activity, activity.mSendYzm, 60000, 1000);
                        activity.mCountDownTimerUtils.start();
                    } else {
                        activity.requestData();
                    }
                    break;
                case 3:
                    if (null == msg || null == msg.obj){
                        activity.progressHUD.dismiss();
                        return;
                    }
                    LoginSucessBean loginSucessBean = (LoginSucessBean) msg.obj;

                    activity.progressHUD.dismiss();
                    // Only code 200 continues; any other code just dismisses the HUD and leaves
                    // the user on this screen without a message.
                    if (loginSucessBean.getCode() == 200) {
                        try {
                            // Saves the number under "phone" in the "data" preferences. commit
                            // writes synchronously, before the event report is posted.
                            SharedPreferences sp = activity.getSharedPreferences("data", MODE_MULTI_PROCESS);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("phone",activity.phoneNum);
                            editor.commit();

                            // If this throws a JSONException, the report is skipped, and so is the
                            // move to MainActivity, since only case 4 navigates.
                            activity.reportLoginEvent(activity.phoneNum);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    // Any non-null reply opens MainActivity; the reply's content and code are not
                    // checked.
                    if (null == msg || null == msg.obj) {
                        return;
                    }
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    // finish removes the login screen, so going back from MainActivity does not
                    // return here.
                    activity.finish();
                    break;
            }
        }

    }



    /**
     * 登录按钮的状态
     * 手机号、图形验证码、短信验证码都输入且已勾选协议时，登录按钮显示主色
     */
    private void enableLogin() {
        // All four flags must be true. For example, with the phone and both codes typed but the
        // box unticked, the button turns gray.
        setLoginBtnState(isPhone && isDxYzm && isTxYzm && isCheck);
    }


    /**
     * Changes only the background color; the button stays clickable in both states.
     */
    private void setLoginBtnState(boolean enable) {
        if (enable) {
            mBtn.setBackgroundColor(getResources().getColor(R.color.maincolor));
        } else {
            mBtn.setBackgroundColor(getResources().getColor(R.color.gray));
        }
    }
}

/*
 * Drives LoginActivity under Robolectric against a MockWebServer on the port that cwsj.host names,
 * so the app's real OkHttp calls reach it. The dispatcher answers each captcha request with a new
 * verifyId (v1, v2, …) and the same image. It answers SMS code requests with the mutable smsReply
 * and all other requests with a bare code 200. Replies come back on OkHttp threads and reach the
 * screen through the main looper. Tests therefore use waitFor to sleep and idle that looper until
 * the screen changes.
 */
package com.example.cwsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cwsj.http.CallUrls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** LoginActivity against a MockWebServer at the app's host setting. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A data-URI prefix followed by base64 image data, in the form a captcha reply's imgBase64Str
     * takes. Every captcha reply sends this same image.
     */
    private static final String PNG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQLLsEAAINAWJE/stjAAAAAElFTkSuQmCC";

    /**
     * Started in setUp and shut down after each test. Some tests shut it down early so that the
     * app's requests fail.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Counts captcha replies, and the n-th reply gets verifyId v<n>. So the captcha loaded at
     * start is v1 and the first reload is v2.
     */
    private final AtomicInteger captchas = new AtomicInteger();
    /**
     * Read on the server's dispatcher thread, hence volatile. A test may swap in a refusal before
     * sending.
     */
    private volatile String smsReply = "{\"code\":200,\"msg\":\"验证码已发送\"}";
    private LoginActivity activity;

    /**
     * The server must be listening before the activity is built, because building the screen
     * already fetches a captcha. Each test thus starts with captcha v1 shown and one request on
     * record.
     */
    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Matched by path ending, so the API version prefix in front of the path does not
                // matter.
                if (path.endsWith("/captcha")) {
                    return new MockResponse().setBody("{\"code\":200,\"data\":{\"verifyId\":\"v"
                            + captchas.incrementAndGet() + "\",\"imgBase64Str\":\"" + PNG + "\"}}");
                }
                // The login request and the event report both land here and get a bare code 200.
                return new MockResponse().setBody(path.endsWith("/smsCode") ? smsReply : "{\"code\":200}");
            }
        });
        // Takes its port from the same property CallUrls builds its host from. The run must set
        // cwsj.host for the two to meet.
        server.start(new URL(System.getProperty("cwsj.host")).getPort());
        activity = Robolectric.setupActivity(LoginActivity.class);
        // Waits out the asynchronous captcha load so that no test races it.
        waitFor(() -> image().getDrawable() != null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void captchaShowsAndTappingItLoadsANewOne() throws Exception {
        // The screen's first request is the captcha fetch under the v1 path.
        assertEquals("/api/v1/login/captcha", server.takeRequest().getPath());
        Drawable first = image().getDrawable();
        // A tap on the image fetches a new captcha. A changed drawable shows the new image was
        // decoded. The next SMS request carrying v2 shows the new verifyId replaced the old one.
        image().performClick();
        waitFor(() -> image().getDrawable() != first);
        assertEquals("v2", sendSmsCode().getString("verifyId"));
    }

    @Test
    public void smsCodeChecksPhoneAndCaptchaBeforeSending() throws Exception {
        // Each failed check shows its own toast and sends nothing. The request count stays at 1,
        // the captcha fetched at start.
        tap(R.id.tv_send_yzm, "手机号不能为空!");
        // Ten digits, one short, so the format check fails rather than the empty check.
        type(R.id.et_phone, "1380000000");
        tap(R.id.tv_send_yzm, "手机号格式不正确!");
        type(R.id.et_phone, "13800000000");
        tap(R.id.tv_send_yzm, "图形验证码不能为空!");
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void smsCodeSentStartsTheCountdown() throws Exception {
        // sendSmsCode fills phone 13800000000 and captcha ab12, and the sent param must echo both
        // plus the v1 verifyId.
        JSONObject param = sendSmsCode();
        assertEquals("ab12", param.getString("imgCode"));
        assertEquals("13800000000", param.getString("mobile"));
        assertEquals("v1", param.getString("verifyId"));
        TextView send = activity.findViewById(R.id.tv_send_yzm);
        // The countdown starts only once the reply reaches the main thread, so the test waits for
        // the first tick's text.
        waitFor(() -> send.getText().toString().endsWith("秒后重新获取"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isClickable());
        // The timer counts on main-looper time, so idling 60 seconds drives it through onFinish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isClickable());
    }

    @Test
    public void smsCodeRefusedLoadsANewCaptcha() throws Exception {
        // A code 400 reply must toast its msg and bring a second captcha. waitFor checks both that
        // the server served one and that the image changed. The button keeps its first label, so
        // no countdown started.
        smsReply = "{\"code\":400,\"msg\":\"图形验证码错误\"}";
        Drawable first = image().getDrawable();
        sendSmsCode();
        waitFor(() -> captchas.get() == 2 && image().getDrawable() != first);
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", ((TextView) activity.findViewById(R.id.tv_send_yzm)).getText().toString());
    }

    @Test
    public void smsCodeWithoutACaptchaAsksToLoadOneFirst() throws Exception {
        // With the server down before the screen is built, the captcha fetch fails and no verifyId
        // exists. The SMS button must then refuse on the device instead of sending.
        server.shutdown();
        activity = Robolectric.setupActivity(LoginActivity.class);
        type(R.id.et_phone, "13800000000");
        type(R.id.login_yzm_ed, "ab12");
        tap(R.id.tv_send_yzm, "图形验证码未加载,请点击图片刷新!");
    }

    @Test
    public void failedRequestsCloseTheProgressDialog() throws Exception {
        // With the server down, both requests fail and the reply reaches the screen with a null
        // obj. The progress dialog must still close each time.
        server.shutdown();
        type(R.id.et_phone, "13800000000");
        type(R.id.login_yzm_ed, "ab12");
        activity.findViewById(R.id.tv_send_yzm).performClick();
        // The same dialog object shows again after the login tap, so one progress dialog serves
        // both requests.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        type(R.id.et_yzm, "123456");
        activity.findViewById(R.id.tv_btn).performClick();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void loginChecksEachFieldAndTheAgreement() throws Exception {
        tap(R.id.tv_btn, "手机号不能为空!");
        // Eleven digits but a leading 2, so the format check rejects more than the wrong length.
        type(R.id.et_phone, "23800000000");
        tap(R.id.tv_btn, "手机号格式不正确!");
        type(R.id.et_phone, "13800000000");
        tap(R.id.tv_btn, "图形验证码不能为空!");
        type(R.id.login_yzm_ed, "ab12");
        tap(R.id.tv_btn, "验证码不能为空!");
        type(R.id.et_yzm, "123456");
        ((CheckBox) activity.findViewById(R.id.cb_agreement)).setChecked(false);
        // The box starts checked, since the login test passes without touching it. The agreement
        // is the last check before sending.
        tap(R.id.tv_btn, "确认已仔细阅读以上2份协议~");
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void loginSavesThePhoneReportsTheEventAndOpensMain() throws Exception {
        // Consumes the startup captcha request, so the next two takes are the login and then the
        // event report, in that order.
        server.takeRequest();
        type(R.id.et_phone, "13800000000");
        type(R.id.login_yzm_ed, "ab12");
        type(R.id.et_yzm, "123456");
        activity.findViewById(R.id.tv_btn).performClick();
        // The activity finishes itself once a code 200 login reply arrives.
        waitFor(activity::isFinishing);

        RecordedRequest login = server.takeRequest();
        assertEquals("/api/v1/login", login.getPath());
        // The login body wraps its fields in a param object, and the typed SMS code goes out as
        // smsCode.
        JSONObject param = new JSONObject(login.getBody().readUtf8()).getJSONObject("param");
        assertEquals("13800000000", param.getString("mobile"));
        assertEquals("123456", param.getString("smsCode"));
        // The phone is saved in the preferences file data under the key phone.
        assertEquals("13800000000", activity.getSharedPreferences("data", 0).getString("phone", null));
        RecordedRequest event = server.takeRequest();
        // EVENT_REPORT_URL is a full URL and the recorded path is only its tail, hence the suffix
        // match.
        assertTrue(CallUrls.EVENT_REPORT_URL.endsWith(event.getPath()));
        JSONObject report = new JSONObject(event.getBody().readUtf8());
        assertEquals("13800000000", report.getString("username"));
        // The report names the user by phone and carries no locationCity field in this run.
        assertFalse(report.has("locationCity"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginButtonShowsMainColourOnlyWhenAllIsFilledAndAgreed() {
        TextView button = activity.findViewById(R.id.tv_btn);
        int gray = activity.getResources().getColor(R.color.gray);
        assertEquals(gray, ((ColorDrawable) button.getBackground()).getColor());
        type(R.id.et_phone, "13800000000");
        type(R.id.login_yzm_ed, "ab12");
        assertEquals(gray, ((ColorDrawable) button.getBackground()).getColor());
        type(R.id.et_yzm, "123456");
        assertEquals(activity.getResources().getColor(R.color.maincolor), ((ColorDrawable) button.getBackground()).getColor());
        ((CheckBox) activity.findViewById(R.id.cb_agreement)).setChecked(false);
        assertEquals(gray, ((ColorDrawable) button.getBackground()).getColor());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        assertAgreementOpens(R.id.tv_agreement, CallUrls.getUserAgreement(), "用户协议");
        assertAgreementOpens(R.id.tv_privacy_privacy, CallUrls.getPrivacyPolicyUrl(), "隐私政策");
    }

    /**
     * Clicks a link and takes the Intent it started. It then builds AgreementActivity from that
     * Intent and checks the title and the URL its WebView loaded. The WebView is the first child
     * of android.R.id.content because AgreementActivity sets it as its whole content.
     */
    private void assertAgreementOpens(int link, String url, String title) {
        activity.findViewById(link).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        assertEquals(title, page.getTitle().toString());
        WebView webView = (WebView) page.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    /** Sends an SMS code request with a valid phone and captcha, and returns its param object. */
    private JSONObject sendSmsCode() throws Exception {
        type(R.id.et_phone, "13800000000");
        type(R.id.login_yzm_ed, "ab12");
        activity.findViewById(R.id.tv_send_yzm).performClick();
        RecordedRequest request;
        // Skips other requests, such as the startup captcha or a reload, until the SMS request. A
        // 5-second wait with no request yields null, and the test then fails on getPath.
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (!request.getPath().endsWith("/smsCode"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        // Alongside param, the outer body must also carry ip and token.
        assertTrue(body.has("ip") && body.has("token"));
        return body.getJSONObject("param");
    }

    private ImageView image() {
        return activity.findViewById(R.id.login_yzm_img);
    }

    /**
     * setText fires the field's text watchers as typing would, which the button-colour test relies
     * on.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * No looper idling happens between click and check, so the toast must be shown during the
     * click itself.
     */
    private void tap(int id, String toast) {
        activity.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tries up to 200 times, about 5 seconds in all. Each round sleeps 25 ms, then idles the main
     * looper so that messages posted from OkHttp threads run. The condition is then asserted one
     * final time.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}

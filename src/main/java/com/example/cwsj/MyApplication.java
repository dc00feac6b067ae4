/*
 * Sets up app-wide libraries at process start and holds static values shared between screens. IP
 * and TOKEN are sent in LoginActivity's SMS-code and login requests, the location strings feed its
 * login event report, and mContext gives code without a Context access to the application context.
 * onCreate initializes xUtils, registers the push agent, then configures and starts the event
 * statistics manager and reports an app-start event.
 */
package com.example.cwsj;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yb.statistics.config.YBEventConfig;
import com.yb.statistics.manager.YBEventManager;

import org.xutils.x;

public class MyApplication extends Application {

    public static String IP="";//ip地址
    public static String TOKEN = "";//用户token登录
    /**
     * An empty value counts as unknown: LoginActivity then leaves the matching field out of the
     * login event.
     */
    public static  String locationProvince = "";
    public static String city = "";


    public static Context mContext;//全局应用上下文

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        x.Ext.init(this);//初始化xUtils
        // 初始化组件化基础库, 所有友盟业务SDK都必须调用此初始化接口。
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "xiaomi",1, "YOUR_UMENG_PUSH_SECRET");
        //1.获取推送实例
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //2.注册推送服务 每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.e("WeChat","deviceToken---------->"+deviceToken);
            }
            @Override
            public void onFailure(String s, String s1) {
            }
        });
        //3.设置资源包名
        mPushAgent.setResourcePackageName("com.example.cwsj");

        //YBTracker方式进行初始化
        YBEventConfig config = new YBEventConfig.Builder(this,"AT0017","YOUR_YB_APP_KEY","xiaomi")
                .setTestMode(false) //是否输出日志，上线时应为false
                .setOnSessionStatistics(true) //是否统计会话
                .build();
        YBEventManager.getInstance().startWithConfigure(config);

        //上传"StartAppEvent"事件
        YBEventManager.getInstance().reportStartAppEvent();
    }
    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext(){
        return mContext;
    }
}

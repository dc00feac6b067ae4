/*
 * Hosts three bottom tabs whose fragments share the main_frame container. A fragment is created
 * and added with a tag the first time its tab is chosen; after that, switching tabs only hides and
 * shows existing fragments. onCreate looks up those tags so fragments the fragment manager
 * restored are reused rather than added again. setImageAndTextColor keeps the bottom bar's
 * highlight in step with the shown fragment. A back press exits only when repeated within two
 * seconds.
 */
package com.example.cwsj;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cwsj.main.home.fragment.HomeFragment;
import com.example.cwsj.main.information.InformationFragment;
import com.example.cwsj.main.me.fragment.MeFragment;

public class MainActivity extends AppCompatActivity {



    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long exitTime = 0;
    private LinearLayout layout1, layout2, layout3;

    private ImageView layout1_image, layout2_image,  layout3_image;
    private TextView layout1_text, layout2_text,layout3_text;
    /**
     * Each fragment field is null until its tab is first shown or the fragment is found by tag
     * after a restore. Non-null fragments are only hidden or shown, never added again.
     */
    private HomeFragment homeFragment;
    private InformationFragment informationFragment;
    private MeFragment meFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_main);

        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        layout3 = findViewById(R.id.layout3);

        layout1_image = findViewById(R.id.iv_zcgs);
        layout2_image = findViewById(R.id.iv_dljz);
        layout3_image = findViewById(R.id.iv_djsb);


        layout1_text = findViewById(R.id.layout1_text);
        layout2_text = findViewById(R.id.layout2_text);
        layout3_text = findViewById(R.id.layout3_text);
        // After a rotation or a restore the fragment manager already holds the old fragments.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
        informationFragment = (InformationFragment) getSupportFragmentManager().findFragmentByTag("dljz");
        meFragment = (MeFragment) getSupportFragmentManager().findFragmentByTag("me");
        // The lookups must run before initView, because initFragments adds a new fragment wherever
        // its field is still null.
        initView();
        initListener();
    }

    private void initView() {

        initFragments(0);
       // Tab 0 is shown and highlighted at start, even after a restore.
       setImageAndTextColor(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // Example: the first press at 10000 ms with exitTime 0 gives 10000 > 2000, so the hint
            // shows and exitTime becomes 10000. A press at 11500 gives 1500 and finishes; a press
            // at 12500 gives 2500 and shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back press, so the default handling does not close the
            // activity on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void initListener() {

        //首页
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Each tab click passes the same index to both methods, so the content and the
            // highlight stay in step.
            initFragments(0);
            setImageAndTextColor(0);
            }
        });
        //资讯
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragments(1);
                setImageAndTextColor(1);
            }
        });

        //我的
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragments(2);
                setImageAndTextColor(2);
            }
        });
    }


    // 根据传进来的参数（角标），来选择显示不同的碎片
    public  void initFragments(int index) {
        // Hides every existing fragment, then shows the chosen one or creates it and adds it with
        // its tag, all in one committed transaction. An index outside 0 to 2 leaves every fragment
        // hidden.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // 先隐藏所有的fragment
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (informationFragment != null) {
            transaction.hide(informationFragment);
        }

        if (meFragment != null) {
            transaction.hide(meFragment);
        }

        switch (index) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    // The tags "home", "dljz" and "me" must match the lookups in onCreate;
                    // otherwise a restored fragment is not found and a duplicate is added.
                    transaction.add(R.id.main_frame, homeFragment, "home");
                } else {
                    transaction.show(homeFragment);
                }
                break;

            case 1:
                if (informationFragment == null) {
                    informationFragment = new InformationFragment();
                    transaction.add(R.id.main_frame, informationFragment, "dljz");
                } else {
                    transaction.show(informationFragment);
                }
                break;

            case 2:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                    transaction.add(R.id.main_frame, meFragment, "me");
                } else {
                    transaction.show(meFragment);
                }
                break;

            default:
                break;
        }

        transaction.commit();
    }

    // 对每一个icon进行颜色重置，选中的icon来进行颜色变更
    public  void setImageAndTextColor(int flag) {
        // Everything is reset first, so only the chosen tab shows the highlighted icon and main
        // color. A flag outside 0 to 2 leaves every tab in the default look.
        setDefaultLayout();
        switch (flag) {
            case 0:
                layout1_image.setImageResource(R.mipmap.home2);
                layout1_text.setTextColor(getResources().getColor(R.color.maincolor));
                break;

            case 1:
                layout2_image.setImageResource(R.mipmap.zx2);
                layout2_text.setTextColor(getResources().getColor(R.color.maincolor));
                break;

            case 2:
                layout3_image.setImageResource(R.mipmap.me2);
                layout3_text.setTextColor(getResources().getColor(R.color.maincolor));
                break;
        }
    }

    private void setDefaultLayout() {
        layout1_image.setImageResource(R.mipmap.home);
        layout1_text.setTextColor(getResources().getColor(R.color.text_default_color));
        layout2_image.setImageResource(R.mipmap.zx);
        layout2_text.setTextColor(getResources().getColor(R.color.text_default_color));
        layout3_image.setImageResource(R.mipmap.me);
        layout3_text.setTextColor(getResources().getColor(R.color.text_default_color));
    }
}

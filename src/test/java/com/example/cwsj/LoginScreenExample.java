/*
 * Opens whichever activity the manifest declares as launcher, under Robolectric, against the
 * server at cwsj.host. It starts no server of its own. Once a captcha image is shown, it prints
 * the activity's class name and then one line per leaf view, depth first.
 */
package com.example.cwsj;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: opens the manifest's launcher activity against the server at cwsj.host and
 * prints what the screen shows once the captcha is in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenExample {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.cwsj");
        // The launcher's class is loaded by the name in the launch intent and cast to Activity so
        // Robolectric can build it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ImageView captcha = activity.findViewById(R.id.login_yzm_img);
        // Polls up to 400 times at 25 ms, about 10 seconds. It idles the main looper each round so
        // the captcha reply can be applied to the image.
        for (int i = 0; i < 400 && captcha.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no captcha from " + System.getProperty("cwsj.host"), captcha.getDrawable());
        System.out.println(activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Views without an id print with an empty name before the colon.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Groups print nothing themselves, only their children in order, so nested views come out
        // depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            // Images print only their drawable's intrinsic width and height, not their content.
            System.out.println(id + ": image " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text views, fields and buttons included, print their text, or their hint in brackets
            // when empty. Ones with neither are skipped.
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println(id + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        }
    }
}

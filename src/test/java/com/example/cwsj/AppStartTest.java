/*
 * Starts the app under Robolectric and checks what its application class did at launch. It must be
 * the MyApplication that xUtils and getContext both hand back. It must report one start event, set
 * up Umeng before the push agent, and have the launcher open LoginActivity.
 */
package com.example.cwsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xutils.x;

import java.util.List;
import java.util.stream.Collectors;

/** The app as its manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationSetsUpItsSdksAndLauncherOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertSame(app, x.app());
        assertSame(app, MyApplication.getContext());
        // Exactly one entry under that tag, so the start event was reported once. The prefix check
        // also rules out the refused-event message.
        assertEquals(1, ShadowLog.getLogsForTag("YBEventManager").size());
        assertTrue(ShadowLog.getLogsForTag("YBEventManager").get(0).msg.startsWith("StartAppEvent appId=AT0017"));

        List<String> tags = ShadowLog.getLogs().stream().map(log -> log.tag).collect(Collectors.toList());
        // Compares the first log of each tag. indexOf gives -1 for a missing tag, so either tag
        // being absent fails the check.
        assertTrue(tags.indexOf("UMConfigure") >= 0 && tags.indexOf("UMConfigure") < tags.indexOf("PushAgent"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
    }
}

/*
 * Builds MainActivity under Robolectric and checks its three tabs and its Back handling. The
 * arrays run in parallel by tab index: fragment tag, tab layout, icon view, label, and the pair of
 * icon resources. assertOnlyTabShown idles the main looper so pending fragment transactions
 * commit. It then checks that only the chosen tab's fragment is visible, with the second icon and
 * a maincolor label. Every other tab must show its first icon and the default text colour.
 */
package com.example.cwsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tags under which the screen adds its fragments, looked up through the FragmentManager. Index
     * 0 is the first tab.
     */
    private static final String[] TAGS = {"home", "dljz", "me"};
    private static final int[] TABS = {R.id.layout1, R.id.layout2, R.id.layout3};
    private static final int[] ICONS = {R.id.iv_zcgs, R.id.iv_dljz, R.id.iv_djsb};
    private static final int[] TEXTS = {R.id.layout1_text, R.id.layout2_text, R.id.layout3_text};
    /**
     * Per tab, index 0 is the unselected icon and index 1 the selected one.
     */
    private static final int[][] ICON_RES = {{R.mipmap.home, R.mipmap.home2}, {R.mipmap.zx, R.mipmap.zx2}, {R.mipmap.me, R.mipmap.me2}};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void eachTabShowsOnlyItsFragmentAndHighlight() {
        assertOnlyTabShown(0);
        Fragment home = fragment(0);
        // Visits every tab and returns to the first. The home fragment found afterwards is the
        // same object, so switching hides and shows fragments rather than making new ones.
        for (int tab : new int[] {1, 2, 0}) {
            activity.findViewById(TABS[tab]).performClick();
            assertOnlyTabShown(tab);
        }
        assertSame(home, fragment(0));
    }

    @Test
    public void recreatedScreenKeepsOneFragmentPerTab() {
        activity.findViewById(TABS[2]).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Only tabs 0 and 2 were opened, so a fragment is made on first visit. After recreation
        // the screen is back on tab 0 and still has two fragments, so restored fragments are
        // reused instead of added again.
        activity = controller.recreate().get();
        assertOnlyTabShown(0);
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The two presses come back to back with no clock advance. The first only toasts and the
        // second finishes the activity.
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    private void back() {
        // Only a key-down event is dispatched, so the screen must act on Back at key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private Fragment fragment(int tab) {
        return activity.getSupportFragmentManager().findFragmentByTag(TAGS[tab]);
    }

    private void assertOnlyTabShown(int shown) {
        shadowOf(activity.getMainLooper()).idle();
        for (int tab = 0; tab < 3; tab++) {
            boolean chosen = tab == shown;
            Fragment fragment = fragment(tab);
            // A tab never opened has no fragment, which counts as not shown.
            assertEquals(chosen, fragment != null && fragment.isVisible());
            ImageView icon = activity.findViewById(ICONS[tab]);
            // getCreatedFromResId gives the resource the icon's drawable was loaded from.
            assertEquals(ICON_RES[tab][chosen ? 1 : 0], shadowOf(icon.getDrawable()).getCreatedFromResId());
            int colour = activity.getResources().getColor(chosen ? R.color.maincolor : R.color.text_default_color);
            assertEquals(colour, ((TextView) activity.findViewById(TEXTS[tab])).getCurrentTextColor());
        }
    }
}

/*
 * Checks the main screen and the tutorial screen. Both load the bundled tutorial page in their
 * WebView. On the main screen, one button starts a share intent and another opens a More dialog in
 * which each item starts one intent.
 */
package com.welnenia.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private static final String PAGE = "file:///android_asset/html/tutorial.html";

    @Test
    public void mainScreenShowsTheTutorialAndItsButtonsStartTheirIntents() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating the main activity shows a toast, checked here only by part of its text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Presents"));
        assertEquals(PAGE, shadowOf((WebView) activity.findViewById(R.id.WebViewTutorial)).getLastLoadedUrl());
        // Opening the asset shows that the page the WebView was pointed at exists in the assets;
        // the stream is closed straight away.
        activity.getAssets().open("html/tutorial.html").close();

        activity.findViewById(R.id.Button_Share_Link).performClick();
        final Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.Button_More).performClick();
        final AlertDialog more = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        final String[] expected = { "http://m.facebook.com/pages/example-page/000000000000000",
                "market://details?id=com.welnenia.calendar", null, "http://www.app-support.example",
                "market://details?id=org.appaware" };
        // Items are clicked in dialog order, and each click's started activity is taken off the
        // queue in the same pass. A null entry marks the mail item, which is checked by its first
        // recipient instead of its data.
        for (int i = 0; i < expected.length; i++) {
            shadowOf(more).clickOnItem(i);
            final Intent started = shadowOf(activity).getNextStartedActivity();
            if (expected[i] == null) {
                assertEquals("info@app-support.example", started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            } else {
                assertEquals(expected[i], started.getDataString());
            }
        }
    }

    @Test
    public void tutorialScreenShowsThePageAndCloses() {
        // The tutorial screen loads the same page, and its Close button finishes it.
        final TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals(PAGE, shadowOf((WebView) activity.findViewById(R.id.WebViewTutorial)).getLastLoadedUrl());
        activity.findViewById(R.id.ButtonClose).performClick();
        assertTrue(activity.isFinishing());
    }
}

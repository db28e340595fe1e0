/*
 * Shows the tutorial page from the app's assets in a transparent WebView, with a close button
 * handled by TutorialCloseListener. The WebView cache is cleared when the activity is destroyed.
 */
package com.welnenia.calendar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

/**
 * The Activity that shows the tutorial page.
 */
public class TutorialActivity extends Activity {

    /**
     * This is kept as a field so that onDestroy can reach the view after onCreate has returned.
     */
    private WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);

        webView = findViewById(R.id.WebViewTutorial);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("file:///android_asset/html/" + getString(R.string.file_tutorial));

        final Button button = findViewById(R.id.ButtonClose);
        button.setOnClickListener(new TutorialCloseListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true removes the cached files on disk as well as those in memory.
        webView.clearCache(true);
    }

}

/*
 * The opening screen shows a toast, loads the tutorial page from the app's assets into a WebView
 * and wires the share and more buttons. Dialog id 1 is the "more" list, and its item clicks go to
 * MenuClickListener. The activity finishes whenever it is paused.
 */
package com.welnenia.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

/**
 * The Activity for the main screen, showing the tutorial.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Toast.makeText(this,"   sample_dev Presents\n-apps.example -",Toast.LENGTH_LONG).show();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        final WebView view = findViewById(R.id.WebViewTutorial);
        // A transparent background, so the layout behind the page shows through.
        view.setBackgroundColor(Color.TRANSPARENT);
        // The page name comes from a string resource, so each locale can point at its own tutorial
        // file under assets/html.
        view.loadUrl("file:///android_asset/html/" + getString(R.string.file_tutorial));

        final Button shareButton = findViewById(R.id.Button_Share_Link);
        shareButton.setOnClickListener(new ShareClickListener(this));

        final Button moreButton = findViewById(R.id.Button_More);
        moreButton.setOnClickListener(new DialogClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                // Any id other than 1 falls through to the framework's default.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.button_more).setIcon(
                        android.R.drawable.ic_dialog_info).
                        setItems(R.array.dialog_more, new MenuClickListener(this)).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because the activity finishes on pause, leaving the screen removes it from the back
        // stack, and opening it again goes through onCreate.
        finish();
    }

}

/*
 * Runs the card capture page as a full-screen activity with no title bar. onCreate locks the
 * orientation from the global custom UI config, uses a bare FrameLayout as the content and adds a
 * CardOcrFragment to it. Activity results and the back key go to whichever listener the page
 * registers through setEventListener. Permission results go to the shared PermissionsHandler.
 * Until a listener is registered, results are dropped and back behaves as in any activity.
 */
package com.tencent.ocr.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrGlobalConfig;
import com.tencent.ocr.sdk.fragment.CardOcrFragment;

/**
 * Hosts the camera page full screen and hands it the activity's results and the back key.
 */
public class OcrDetectActivity extends Activity {
    /**
     * The fragment transaction in onCreate finds its container by this id, which is set on the
     * FrameLayout in code rather than in a layout file.
     */
    public static final int CONTAINER_ID = 0x0c0c0c;
    /**
     * Stays null until the page registers itself. While it is null, onBackPressed falls back to
     * the default finish.
     */
    private ActivityEventListener eventListener;

    /**
     * The page's side of the activity's events.
     */
    public interface ActivityEventListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onBackPressed();
    }

    public void setEventListener(ActivityEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this step
        // must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        CustomConfigUi customUi = OcrGlobalConfig.GlobalConfigHolder.instance.customUi;
        // A null customUi, or isLandscape() returning false, gives portrait. The orientation is
        // read only here, so a later change to the config takes effect on the next launch.
        setRequestedOrientation(customUi != null && customUi.isLandscape()
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        // On recreation the fragment manager restores the existing fragment, and adding another
        // here would stack a second page on top of it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(CONTAINER_ID, new CardOcrFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (eventListener != null) {
            eventListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is passed on; the handler itself ignores request codes that are not its
        // own.
        PermissionsHandler.InstanceHolder.instance.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // While a listener is set, it alone decides what back does; the activity does not finish
        // on its own.
        if (eventListener != null) {
            eventListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Routes the detection framework's events to whichever capture page is current, and extracts one
 * detection config object from the config JSON array text. Events arrive at a single static
 * handler that looks the page up through the global config on each call. Best images, timeouts and
 * tip events each map to a page call or a mask view update.
 */
package com.tencent.ocr.sdk.holder;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.OcrGlobalConfig;
import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.youtu.sdkkitframework.pub.framework.YtSDKKitFramework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Joins the detector to the page: picks the detection config and turns the detector's events into the page's calls.
 */
public class YouTuConnector {
    public final CallbackHolder callbackHolder = new CallbackHolder();

    public static class CallbackHolder {
        /**
         * A static method reference holds no page. Each event looks the page up anew, and events
         * that arrive when no page is set are dropped.
         */
        public final YtSDKKitFramework.IYtSDKKitFrameworkEventListener holderCallback = CallbackHolder::onFrameworkEvent;

        private static void onFrameworkEvent(HashMap<String, Object> event) {
            OcrGlobalConfig globalConfig = OcrGlobalConfig.GlobalConfigHolder.instance;
            BaseFragment fragment = globalConfig.baseFragmentRef != null ? globalConfig.baseFragmentRef.get() : null;
            if (fragment == null) {
                return;
            }
            Object type = event.get(YtSDKKitFramework.EVENT_TYPE);
            if (YtSDKKitFramework.EVENT_BEST_IMAGE.equals(type)) {
                String image = (String) event.get(YtSDKKitFramework.IMAGE_BASE64);
                // When clipping is on, the image goes to processImage, which sends it to the clip
                // tool first. Otherwise it is handed over as captured. A null sdkConfig counts as
                // clipping off.
                if (globalConfig.sdkConfig != null && globalConfig.sdkConfig.isOpenClipImage()) {
                    fragment.processImage(image);
                } else {
                    fragment.handleCapturedImage(image);
                }
            } else if (YtSDKKitFramework.EVENT_TIMEOUT.equals(type)) {
                fragment.onAutoDetectTimeout();
            } else if (YtSDKKitFramework.EVENT_TIP.equals(type) && fragment.maskView != null) {
                Object tip = event.get(YtSDKKitFramework.TIP);
                // "card" sets tips state 1. "orientation" sets state 0 with the orientation error
                // text. Any other tip sets state 0 and restores the standard tip text.
                if ("card".equals(tip)) {
                    fragment.maskView.setTipsState(1);
                } else if ("orientation".equals(tip)) {
                    fragment.maskView.setTipsState(0);
                    int tipResId = fragment.getOrientationTipResId(R.string.ocr_card_orientation_error);
                    fragment.maskView.setMaskTips(fragment.getString(tipResId));
                } else {
                    fragment.maskView.setTipsState(0);
                    fragment.updateTipsText();
                }
            }
        }
    }

    /**
     * A fresh copy of entry index of the config file's JSON array; null when there is no such entry.
     */
    public JSONObject getYouTuConfig(int index, String youTuConfigJson) {
        if (youTuConfigJson == null) {
            return null;
        }
        try {
            // Re-parsing the entry's text gives a copy independent of the parsed array. Malformed
            // text, an index past the end or a non-object entry throws JSONException and yields
            // null.
            return new JSONObject(new JSONArray(youTuConfigJson).getJSONObject(index).toString());
        } catch (JSONException e) {
            return null;
        }
    }
}

/*
 * Supplies BaseFragment's hooks for the card capture page. It picks a layout by orientation, finds
 * the preview, mask, tips and button views, turns camera frames upright for a portrait page, sizes
 * the mask's preview rect and binds itself to OcrDetectActivity for its events. Orientation is
 * read afresh on each call from the global custom UI config, and with no such config the page is
 * portrait. setCurrentSize and the back button use the view fields that setFragmentView assigns.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.OcrHelper;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrGlobalConfig;

/**
 * The camera page: the library's layout (or the caller's), frames turned upright for a portrait page, bound to
 * OcrDetectActivity's events.
 */
public class CardOcrFragment extends BaseFragment implements OcrDetectActivity.ActivityEventListener {

    /**
     * Landscape only when a custom UI config exists and asks for it.
     */
    private static boolean isLandscape() {
        CustomConfigUi customConfigUi = OcrGlobalConfig.GlobalConfigHolder.instance.customUi;
        return customConfigUi != null && customConfigUi.isLandscape();
    }

    @Override
    public void setFragmentView() {
        CustomConfigUi customConfigUi = OcrGlobalConfig.GlobalConfigHolder.instance.customUi;
        int layout = isLandscape() ? R.layout.txy_card_ocr_land_layout : R.layout.txy_card_ocr_layout;
        if (customConfigUi != null) {
            int customLayout = isLandscape() ? customConfigUi.getLandscapeLayoutResId() : customConfigUi.getPortraitLayoutResId();
            // A custom layout id of -2 keeps the library layout for that orientation, and any
            // other value replaces it.
            if (customLayout != -2) {
                layout = customLayout;
            }
        }
        setView(layout);
        // A custom layout must carry these same ids. backButton is used at once, with no null
        // check.
        textureView = findViewByXmlId(R.id.txy_texture_view);
        maskView = findViewByXmlId(R.id.txy_mask_view);
        tipsView = findViewByXmlId(R.id.txy_tips_view);
        backButton = findViewByXmlId(R.id.txy_back_button);
        flashButton = findViewByXmlId(R.id.txy_flash_button);
        albumButton = findViewByXmlId(R.id.txy_album_button);
        takePictureButton = findViewByXmlId(R.id.txy_take_picture_button);
        backButton.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Portrait pages get the frame turned 90 degrees clockwise, so it is as wide as the preview rect; landscape
     * frames stay as they are.
     */
    @Override
    public byte[] changeCurrentFrame(byte[] data, Camera.Size cameraSize) {
        if (data == null || cameraSize == null) {
            return null;
        }
        int width = cameraSize.width;
        int height = cameraSize.height;
        int frameSize = width * height;
        // A 4:2:0 frame with one interleaved chroma plane needs width*height luma bytes plus half
        // as many again. For example, 640x480 needs 460800 bytes, and a shorter buffer yields
        // null.
        if (data.length < frameSize * 3 / 2) {
            return null;
        }
        // Landscape returns the caller's array itself, not a copy.
        if (isLandscape()) {
            return data;
        }
        byte[] rotated = new byte[frameSize * 3 / 2];
        // Each source column x becomes output row x, read from the bottom row up, which is a 90
        // degree clockwise turn. A 640x480 frame becomes 480 wide by 640 tall, and its first byte
        // is the source's bottom-left pixel.
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                rotated[i++] = data[y * width + x];
            }
        }
        // The chroma plane has height/2 rows of width bytes. Each two-byte pair serves a 2x2 pixel
        // block, so the pair moves together while rows are walked bottom-up, and the pair order is
        // kept. Because i carries on from frameSize, the chroma lands right after the luma.
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                rotated[i++] = data[frameSize + y * width + x];
                rotated[i++] = data[frameSize + y * width + x + 1];
            }
        }
        return rotated;
    }

    @Override
    public CameraConfig createCameraConfig() {
        return new CameraConfig();
    }

    @Override
    public Context getCurrentActivityContext() {
        return getActivity();
    }

    @Override
    public void setCurrentSize() {
        // A portrait page swaps the sides to match the turned frame, so a 640x480 camera size
        // gives a 480 wide, 640 tall preview rect.
        Camera.Size size = cameraHolder != null ? cameraHolder.getCameraSize() : null;
        if (size != null && maskView != null) {
            if (isLandscape()) {
                maskView.setPreviewSize(size.width, size.height);
            } else {
                maskView.setPreviewSize(size.height, size.width);
            }
        }
    }

    @Override
    public void updateStatusBar(int statusBarColor) {
        Activity activity = getActivity();
        // -2 leaves the status bar color untouched.
        if (statusBarColor != -2 && activity != null) {
            activity.getWindow().setStatusBarColor(statusBarColor);
        }
    }

    @Override
    public void bindActivityEventListener(boolean isUnBind) {
        Activity activity = getActivity();
        // Unbinding passes null so the activity stops forwarding events. Hosts other than
        // OcrDetectActivity are skipped.
        if (activity instanceof OcrDetectActivity) {
            ((OcrDetectActivity) activity).setEventListener(isUnBind ? null : this);
        }
    }

    /**
     * The back key and the back view cancel the capture.
     */
    @Override
    public void onBackPressed() {
        // The page closes first, then the cancel goes out through OcrHelper, which the caller
        // receives as a UserCancelOcr event.
        finishActivity();
        OcrHelper.cancelOcr(getActivity());
    }
}

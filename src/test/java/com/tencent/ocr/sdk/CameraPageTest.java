/*
 * Robolectric tests of the camera page's setup and its exits: permission grants and denials, the
 * privacy dialog, the back key, a camera open failure, lost type or detection config, the flash
 * toggle, and custom UI in portrait and landscape. Each case starts the page through PageTestBase
 * and reads the outcome from results, the page's fields and the views it shows.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrGlobalConfig;
import com.tencent.ocr.sdk.component.ConfirmDialog;
import com.tencent.ocr.sdk.component.PermissionDialog;
import com.tencent.ocr.sdk.utils.DebugConfig;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

public class CameraPageTest extends PageTestBase {

    @Test
    public void grantedPageReachesThePreviewAndFeedsDetection() {
        startPage(true);
        assertNotNull(camera());
        assertTrue(fragment.isYtInitialized);
        // On a portrait page the preview rect is 480 wide and 640 tall, because setCurrentSize
        // swaps the camera's width and height.
        assertEquals(480, fragment.maskView.getPreViewRect().width());
        assertEquals(640, fragment.maskView.getPreViewRect().height());
        // One frame without a card already sets the hold-the-card tip.
        feed(cameraFrame(false), 1);
        assertEquals("Please hold the ID card inside the frame", fragment.maskView.maskTips);
        assertNotNull(findShown(fragment.tipsView, "Lay the card flat in good light, without glare"));
    }

    @Test
    public void deniedPermissionClosesWithPermissionError() {
        CustomConfigUi customUi = new CustomConfigUi();
        customUi.setShowCustomPermissionDialog(true);
        config.customUi = customUi;
        startPage(false);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof PermissionDialog && shown.isShowing());
        // A denial with the second flag true reports PermissionError and closes the page before
        // any camera holder exists.
        answerPermission(false, true);
        assertEquals("[failed OcrSdk.PermissionError OcrSdk.PermissionError]", results.toString());
        assertFalse(shown.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(fragment.cameraHolder);
    }

    @Test
    public void permissionDeniedForGoodAsksForTheSettingsAndAlbumOnlyModeStays() {
        startPage(false);
        // With the second flag false, the page reports PermissionError_GoSetting and stays open.
        answerPermission(false, false);
        assertEquals("[failed OcrSdk.PermissionError_GoSetting OcrSdk.PermissionError_GoSetting]", results.toString());
        assertFalse(activity.isFinishing());

        // results is empty again after setUpCaller, so the second page's outcome is read on its
        // own.
        setUpCaller();
        // In album-only mode a denial reports nothing and the page stays open.
        sdkConfig.setSupportOnlyAlbumMode(true);
        startPage(false);
        answerPermission(false, true);
        assertEquals("[]", results.toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void grantAfterAskingOpensTheCamera() {
        startPage(false);
        assertNull(fragment.cameraHolder);
        answerPermission(true, true);
        assertNotNull(camera());
    }

    @Test
    public void privacyCancelReportsTheUserCancel() {
        sdkConfig.setShowPrivacyPolicyDialog(true);
        startPage(true);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ConfirmDialog);
        // Cancelling the privacy dialog reports a user cancel and closes the page without opening
        // the camera.
        clickText(shown.getWindow().getDecorView(), "Cancel");
        assertEquals("[event OcrSdk.UserCancelOcr The user cancelled the recognition]", results.toString());
        assertTrue(activity.isFinishing());
        assertNull(fragment.cameraHolder);
    }

    @Test
    public void privacyConfirmIsRemembered() {
        sdkConfig.setShowPrivacyPolicyDialog(true);
        startPage(true);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertNotNull(camera());

        // Clearing the shadow's latest dialog shows that the second start opens no privacy dialog
        // at all, because the earlier OK carries over between pages.
        ShadowDialog.reset();
        startPage(true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(camera());
    }

    @Test
    public void backKeyCancelsTheCapture() {
        startPage(true);
        activity.onBackPressed();
        assertEquals("[event OcrSdk.UserCancelOcr The user cancelled the recognition]", results.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraOpenErrorReportsItsText() {
        // With only a front-facing camera registered, the page cannot open its camera and fails
        // with the camera text.
        Camera.CameraInfo frontOnly = new Camera.CameraInfo();
        frontOnly.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, frontOnly);
        startPage(true);
        assertEquals("[failed OcrSdk.InnerOcrError The camera could not be opened]", results.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lostTypeOrDetectionConfigClosesThePageWithAnError() throws Exception {
        // Reflection clears the global config's private context, then the detection JSON and the
        // type are nulled. The page reports "get youtu config is null" as AuthLicenseError and
        // closes.
        java.lang.reflect.Field sdkContext = OcrGlobalConfig.class.getDeclaredField("context");
        sdkContext.setAccessible(true);
        sdkContext.set(config, null);
        config.youTuConfigJson = null;
        config.ocrType = null;
        startPage(true);
        assertEquals("[failed OcrSdk.AuthLicenseError get youtu config is null]", results.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashButtonTogglesTheLightAndItsIcon() {
        startPage(true);
        // Each click flips the flash mode and swaps the button's drawable. After two clicks the
        // light is off again and isFlashOn is false.
        fragment.flashButton.performClick();
        assertEquals("on", camera().getParameters().getFlashMode());
        assertEquals(R.drawable.txy_ocr_light_on, shadowOf(fragment.flashButton.getBackground()).getCreatedFromResId());
        fragment.flashButton.performClick();
        assertEquals("off", camera().getParameters().getFlashMode());
        assertEquals(R.drawable.txy_ocr_light_off, shadowOf(fragment.flashButton.getBackground()).getCreatedFromResId());
        assertFalse(fragment.isFlashOn);
    }

    @Test
    public void customUiShowsOnThePage() {
        CustomConfigUi customUi = new CustomConfigUi();
        customUi.setCardFrameColor(0xFFFF0000);
        customUi.setShowTipsText("Hold still");
        customUi.setRemoveAlbum(true);
        customUi.setRemoveFlash(true);
        config.customUi = customUi;
        startPage(true);
        // The custom frame color and tip text reach the mask and tips views. The removed album and
        // flash buttons are GONE.
        assertEquals(0xFFFF0000, fragment.maskView.frameColor);
        assertNotNull(findShown(fragment.tipsView, "Hold still"));
        assertEquals(View.GONE, fragment.albumButton.getVisibility());
        assertEquals(View.GONE, fragment.flashButton.getVisibility());
    }

    @Test
    public void customUiSettersReachTheLandscapePageAndTheRemindDialog() {
        CustomConfigUi customUi = new CustomConfigUi();
        customUi.setLandscape(true);
        customUi.setRemindDialogText("No card found yet");
        customUi.setRemindDialogConfirmText("Shoot by hand");
        config.customUi = customUi;
        sdkConfig.setAutoTimeout(3000);
        sdkConfig.setOpenDebugLog(true);
        // openDebugLog turns on the shared DebugConfig switch.
        startPage(true);
        assertTrue(DebugConfig.DebugConfigHolder.instance.enabled);
        // Landscape keeps the camera's 640x480 sides, unswapped.
        assertEquals(640, fragment.maskView.getPreViewRect().width());
        assertEquals(480, fragment.maskView.getPreViewRect().height());
        // After the 3000 ms auto timeout, the mode dialog shows the custom remind texts.
        idle(3000);
        assertTrue(fragment.modeDialog.isShowing());
        View dialog = fragment.modeDialog.getWindow().getDecorView();
        assertNotNull(findShown(dialog, "No card found yet"));
        assertNotNull(findShown(dialog, "Shoot by hand"));
    }

    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xxhdpi")
    public void landscapePageKeepsTheTipAndTheButtonsOffTheFrameAndItsTexts() {
        CustomConfigUi customUi = new CustomConfigUi();
        customUi.setLandscape(true);
        customUi.setBottomTipsContext("Both sides, one after the other");
        config.customUi = customUi;
        // Mode 0 shows the take-picture button, so all four buttons are laid out here.
        sdkConfig.setModeType(0);
        startPage(true);
        float dp = activity.getResources().getDisplayMetrics().density;
        Rect frame = fragment.maskView.getCenterMarkRect();
        assertTrue(frame.width() > 0 && fragment.maskView.getWidth() > fragment.maskView.getHeight());
        // The tips view must end at least 36 dp above the frame's top.
        assertTrue(bounds(fragment.tipsView).bottom <= frame.top - 20 * dp - 16 * dp);
        // The bottom text's baseline sits 32 dp under the frame, and its band runs from 14 dp
        // above to 4 dp below that baseline. At xxhdpi, density 3, this is 96 px under the frame,
        // with the band from 42 px above to 12 px below.
        float bottomTextBaseline = frame.bottom + 32 * dp;
        Rect bottomTextBand = new Rect(0, (int) (bottomTextBaseline - 14 * dp), fragment.maskView.getWidth(),
                (int) (bottomTextBaseline + 4 * dp));
        for (View button : new View[]{fragment.backButton, fragment.albumButton, fragment.takePictureButton,
                fragment.flashButton}) {
            assertEquals(View.VISIBLE, button.getVisibility());
            // No button may overlap the card frame or the bottom text band.
            assertFalse(Rect.intersects(bounds(button), frame));
            assertFalse(Rect.intersects(bounds(button), bottomTextBand));
        }
    }

    /** Where the view lies over the mask view, in its pixels. */
    private Rect bounds(View view) {
        int[] at = new int[2];
        int[] mask = new int[2];
        view.getLocationInWindow(at);
        fragment.maskView.getLocationInWindow(mask);
        // Subtracting the mask view's window position puts the rect in the mask's own pixels, the
        // same space as getCenterMarkRect.
        int left = at[0] - mask[0];
        int top = at[1] - mask[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }
}

/*
 * Robolectric tests of images that are clipped before they reach the caller. They cover album
 * picks sent to the library's clip tool or to the system crop screen, and detected frames routed
 * to the clip tool when clipping is on, in single-side and double-side capture. Each test starts
 * the page through PageTestBase, answers the started activity by hand, and checks what lands in
 * results and bestImages.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.common.DouSideStateEntity;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.OcrType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class AlbumClipTest extends PageTestBase {

    private static void writeCardImage(File file, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Horizontal stripes in bands of four rows: rows 0-3 are dark 0x20 grey, rows 4-7
            // light 0xE0 grey, and so on.
            pixels[i] = (i / width) % 8 < 4 ? 0xFF202020 : 0xFFE0E0E0;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap decode(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Opens the clip tool that the page started and clicks one of its buttons. */
    private Activity clickInClipTool(String button) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), started.getComponent().getClassName());
        // Building the clip activity from the exact intent the page started carries over its
        // extras.
        Activity clip = Robolectric.buildActivity(ClipImageActivity.class, started).setup().get();
        clickText(clip.getWindow().getDecorView(), button);
        return clip;
    }

    private void pickFromAlbum(File image) {
        // The album button starts an activity for a result. It is answered with the file's Uri,
        // and idle(10) lets the work the page posts run.
        fragment.albumButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle(10);
    }

    @Test
    public void albumImageClippedInTheClipToolReachesTheCaller() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        writeCardImage(image, 800, 600);
        startPage(true);
        pickFromAlbum(image);
        assertTrue(clickInClipTool("OK").isFinishing());
        assertEquals("[best]", results.toString());
        Bitmap clipped = decode(bestImages.get(0));
        // The clipped image has the 85.6 by 54 mm ID card shape, a ratio near 1.585 within 0.02.
        // It is narrower than the 800 px source, so it was cut.
        assertEquals(85.6 / 54, (double) clipped.getWidth() / clipped.getHeight(), 0.02);
        assertTrue(clipped.getWidth() < 800);
    }

    @Test
    public void systemCropImageIsCompressedForTheCaller() throws Exception {
        sdkConfig.setOpenClipImage(true);
        sdkConfig.setUseSystemClip(true);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        writeCardImage(image, 1600, 1200);
        startPage(true);
        pickFromAlbum(image);
        // The crop returns 1032x760, and the caller gets exactly half each way, 516x380.
        answerCrop(1032, 760);
        assertEquals("[best]", results.toString());
        Bitmap compressed = decode(bestImages.get(0));
        assertEquals(516, compressed.getWidth());
        assertEquals(380, compressed.getHeight());
    }

    @Test
    public void albumImageWithoutSdkConfigIsCroppedForTheCaller() throws Exception {
        // With no sdkConfig and no camera permission granted up front, an album pick still reaches
        // the caller, by way of the system crop screen that answerCrop checks for.
        config.sdkConfig = null;
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        writeCardImage(image, 800, 600);
        startPage(false);
        pickFromAlbum(image);
        answerCrop(600, 380);
        assertEquals("[best]", results.toString());
    }

    /** Answers the system crop screen that the page started with a cropped card image of that size. */
    private void answerCrop(int width, int height) throws Exception {
        // The page names its output file in EXTRA_OUTPUT. The test writes the crop there and
        // returns RESULT_OK with an empty intent, so the page must read the image from that file.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeCardImage(new File(output.getPath()), width, height);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        idle(10);
    }

    @Test
    public void detectedImageGoesThroughTheClipToolWhenClipImageIsOn() {
        sdkConfig.setOpenClipImage(true);
        startPage(true);
        // Five card frames yield a best image in auto mode. With clipping on, nothing reaches the
        // caller until the clip tool answers.
        feed(cameraFrame(true), 5);
        assertEquals("[]", results.toString());
        clickInClipTool("OK");
        assertEquals("[best]", results.toString());
        assertEquals(85.6 / 54, (double) decode(bestImages.get(0)).getWidth() / decode(bestImages.get(0)).getHeight(), 0.02);
    }

    @Test
    public void clipCancelShowsTheToastAndThePageGoesOn() {
        sdkConfig.setOpenClipImage(true);
        startPage(true);
        feed(cameraFrame(true), 5);
        // The page is paused while the clip tool is in front. The cancel clears isClipWaiting, and
        // after resume the camera reopens and the next capture starts the clip tool again instead
        // of delivering.
        controller.pause();
        clickInClipTool("Cancel");
        assertEquals("Clipping cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.isClipWaiting);
        controller.resume();
        idle(10);
        assertNotNull(camera());
        feed(cameraFrame(true), 5);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("[]", results.toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void doubleSideCaptureWithTheClipToolDeliversBothClippedSides() {
        HashMap<String, String> sides = new HashMap<>();
        // Double-side capture with the back as the second side: the listener collects both images
        // in sides.
        config.doubleSideState = new DouSideStateEntity(new DoubleSideConfig(OcrType.IDCardOCR_BACK));
        config.doubleSideListener = sides::putAll;
        sdkConfig.setOpenClipImage(true);
        startPage(true);
        feed(cameraFrame(true), 5);
        clickInClipTool("OK");
        clickText(fragment.doubleSideDialog.getWindow().getDecorView(), "OK");
        // Advances the clock 600 ms after the side dialog's OK before the second side's frames are
        // fed.
        idle(600);
        feed(cameraFrame(true), 5);
        clickInClipTool("OK");
        assertEquals(2, sides.size());
        for (String side : sides.values()) {
            assertEquals(85.6 / 54, (double) decode(side).getWidth() / decode(side).getHeight(), 0.02);
        }
        // Both clipped sides go to the double-side listener only, so results stays empty.
        assertEquals("[]", results.toString());
    }
}

/*
 * Robolectric tests of how the page delivers a capture. They cover the automatic best image after
 * enough card frames, the gzip option, timeouts in the two auto modes, a manual shot, double-side
 * capture, and a sharp card being taken while the same card blurred is not. Outcomes are read from
 * results, bestImages, the double-side listener and the page's fields.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import com.tencent.ocr.sdk.common.DouSideStateEntity;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.OcrType;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public class CaptureTest extends PageTestBase {

    /** The page is portrait: the JPEG is the upright 480x640 frame, dark where the card is. */
    private static void assertCardJpeg(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.NO_WRAP);
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Portrait rotation turns the 640x480 camera frame into an upright 480x640 image.
        assertEquals(480, bitmap.getWidth());
        assertEquals(640, bitmap.getHeight());
    }

    @Test
    public void autoModeDeliversTheBestImageOfTheCardFrames() {
        startPage(true);
        // Four card frames deliver nothing, and the fifth delivers the best image. The caller's
        // callback is cleared from the global config afterwards.
        feed(cameraFrame(true), 4);
        assertEquals("[]", results.toString());
        feed(cameraFrame(true), 1);
        assertEquals("[best]", results.toString());
        assertCardJpeg(bestImages.get(0));
        assertNull(config.ocrCallback);
    }

    @Test
    public void gzipOptionDeliversTheGzipForm() throws Exception {
        sdkConfig.setOpenGzip(true);
        startPage(true);
        feed(cameraFrame(true), 5);
        assertEquals("[best]", results.toString());
        // The gzip option yields base64 of gzipped data whose text is itself the base64 JPEG. It
        // is unzipped and read as UTF-8 before the JPEG check.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(bestImages.get(0), Base64.NO_WRAP)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        assertCardJpeg(out.toString("UTF-8"));
    }

    @Test
    public void timeoutInModeTwoOffersManualMode() {
        sdkConfig.setAutoTimeout(3000);
        startPage(true);
        feed(cameraFrame(false), 2);
        idle(3000);
        // While the mode dialog shows, captureBlocked is set.
        assertTrue(fragment.captureBlocked);
        assertTrue(fragment.modeDialog.isShowing());
        clickText(fragment.modeDialog.getWindow().getDecorView(), "Manual mode");
        assertTrue(fragment.isManualMode);
        assertFalse(fragment.modeDialog.isShowing());
        assertEquals(View.VISIBLE, fragment.takePictureButton.getVisibility());
        // Choosing manual mode shows the take-picture button and a switched-mode tip, but delivers
        // nothing.
        assertEquals("Switched to manual mode: tap the button to take a picture", fragment.maskView.maskTips);
        assertEquals("[]", results.toString());
    }

    @Test
    public void timeoutCancelInModeTwoDetectsAgain() {
        sdkConfig.setAutoTimeout(3000);
        startPage(true);
        idle(3000);
        // Cancel keeps auto mode, and five card frames then still deliver.
        clickText(fragment.modeDialog.getWindow().getDecorView(), "Cancel");
        assertFalse(fragment.modeDialog.isShowing());
        assertFalse(fragment.isManualMode);
        feed(cameraFrame(true), 5);
        assertEquals("[best]", results.toString());
    }

    @Test
    public void timeoutInModeOneClosesWithTheTimeoutError() {
        // Mode 1 ends with AutoModeTimeOut and closes the page instead of offering manual mode.
        sdkConfig.setModeType(1);
        sdkConfig.setAutoTimeout(3000);
        startPage(true);
        idle(3000);
        assertEquals("[failed OcrSdk.AutoModeTimeOut Automatic recognition timed out]", results.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualShotSendsTheFrameAndClosesTheCamera() {
        sdkConfig.setModeType(0);
        startPage(true);
        assertEquals(View.VISIBLE, fragment.takePictureButton.getVisibility());
        // In mode 0, frames alone deliver nothing. After the tap, the next frame is sent and the
        // camera closes.
        feed(cameraFrame(true), 6);
        assertEquals("[]", results.toString());
        fragment.takePictureButton.performClick();
        feed(cameraFrame(true), 1);
        assertEquals("[best]", results.toString());
        assertCardJpeg(bestImages.get(0));
        assertTrue(fragment.cameraClosed);
        assertNull(camera());
    }

    @Test
    public void doubleSideCaptureDeliversBothSides() {
        HashMap<String, String> sides = new HashMap<>();
        config.doubleSideState = new DouSideStateEntity(new DoubleSideConfig(OcrType.IDCardOCR_BACK));
        config.doubleSideListener = sides::putAll;
        startPage(true);
        feed(cameraFrame(true), 5);
        // After the first side, the type switches to the back, the side dialog shows, and nothing
        // has been delivered yet.
        assertEquals(OcrType.IDCardOCR_BACK, config.ocrType);
        assertTrue(fragment.doubleSideDialog.isShowing());
        assertTrue(sides.isEmpty());
        clickText(fragment.doubleSideDialog.getWindow().getDecorView(), "OK");
        idle(600);
        assertFalse(fragment.doubleSideDialog.isShowing());
        feed(cameraFrame(true), 5);
        assertEquals(2, sides.size());
        // The listener's map names the sides onSuccessFirstImage and onSuccessSecondImage.
        assertCardJpeg(sides.get("onSuccessFirstImage"));
        assertCardJpeg(sides.get("onSuccessSecondImage"));
        assertEquals("[]", results.toString());
    }

    /** Upright 480x640: a crisp dark card with little print, an emblem block and three short text lines. */
    private static byte[] littlePrintCard() {
        byte[] upright = new byte[480 * 640];
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 480; x++) {
                // The card is 384x242 px from (48,199), a ratio near 1.587, close to 85.6/54. The
                // background is 200 and the card 40. The emblem and three 4 px text lines, at rows
                // 250, 280 and 310, are 230.
                boolean card = x >= 48 && x < 432 && y >= 199 && y < 441;
                boolean emblem = x >= 72 && x < 136 && y >= 230 && y < 294;
                boolean text = x >= 168 && x < 300 && y >= 250 && y < 326 && (y - 250) % 30 < 4;
                upright[y * 480 + x] = (byte) (!card ? 200 : emblem || text ? 230 : 40);
            }
        }
        return upright;
    }

    /** The image blurred by a 7x7 box, the edge pixels repeated. */
    private static byte[] boxBlur7(byte[] image) {
        byte[] blurred = new byte[image.length];
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 480; x++) {
                int sum = 0;
                for (int dy = -3; dy <= 3; dy++) {
                    for (int dx = -3; dx <= 3; dx++) {
                        // Coordinates past an edge are clamped to it. For example, on the card's
                        // left edge x=48, well inside the card vertically, the window's 7 columns
                        // hold 3 background columns at 200 and 4 card columns at 40, giving
                        // (600+160)*7/49 = 108.
                        sum += image[Math.min(639, Math.max(0, y + dy)) * 480 + Math.min(479, Math.max(0, x + dx))] & 0xFF;
                    }
                }
                blurred[y * 480 + x] = (byte) (sum / 49);
            }
        }
        return blurred;
    }

    @Test
    public void crispCardWithLittlePrintIsTakenAndTheSameCardBlurredIsNot() {
        byte[] card = littlePrintCard();
        startPage(true);
        // Eight blurred frames deliver nothing, yet five sharp frames of the same card deliver the
        // best image.
        feed(toCameraFrame(boxBlur7(card)), 8);
        assertEquals("[]", results.toString());
        feed(toCameraFrame(card), 5);
        assertEquals("[best]", results.toString());
    }
}

/*
 * Manual runner, not an assertion test. It reads a card image path and options from system
 * properties, starts the camera page with the permission granted, converts the image into NV21
 * frames as the camera would deliver them, and feeds those frames in. It then prints each callback
 * result and the mask tip, and saves a PNG of the window. Native graphics mode makes bitmaps
 * decode, scale and draw with real pixels.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import com.tencent.ocr.sdk.common.OcrType;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the camera page on a card image and prints what the caller got. Not a test (surefire skips the name); run:
 * mvn -B test -Dtest=StartCameraPage -Dsurefire.failIfNoSpecifiedTests=false -Dimage=card.png
 * [-Dtype=BankCardOCR] [-Dmode=2] [-Dframes=10] [-Dshot=target/camera-page.png]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCameraPage extends PageTestBase {

    @Test
    public void start() throws IOException {
        String image = System.getProperty("image");
        assertNotNull("give the card image: -Dimage=path/to/card.png", image);
        assertTrue("no such image file: " + image, Files.isRegularFile(Paths.get(image)));
        // The type property must name an OcrType constant exactly, otherwise valueOf throws.
        config.ocrType = OcrType.valueOf(System.getProperty("type", "IDCardOCR_FRONT"));
        sdkConfig.setModeType(Integer.parseInt(System.getProperty("mode", "2")));
        startPage(true);

        // decodeFile would close its stream through Robolectric's FileDescriptor interceptor, closed off on Java 17.
        byte[] bytes = Files.readAllBytes(Paths.get(image));
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull("cannot decode image: " + image, decoded);
        int[] argb = new int[480 * 640];
        // The image is scaled to the upright 480x640 portrait size; the row stride is 480.
        Bitmap.createScaledBitmap(decoded, 480, 640, true).getPixels(argb, 0, 480, 0, 0, 480, 640);
        // Laid into the camera frame as cameraFrame does: camera (cx, cy) = upright (479 - cy, cx).
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int cy = 0; cy < 480; cy++) {
            for (int cx = 0; cx < 640; cx++) {
                // Example: camera pixel (0, 0) reads upright column 479, row 0, the top-right
                // corner.
                int p = argb[cx * 480 + (479 - cy)];
                // Only the Y plane is filled, with Rec. 601 luma weights.
                double y = 0.299 * ((p >> 16) & 255) + 0.587 * ((p >> 8) & 255) + 0.114 * (p & 255);
                nv21[cy * 640 + cx] = (byte) Math.round(y);
            }
        }
        // The VU half (width × height / 2 bytes) is set to 128, which means no colour.
        java.util.Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        feed(nv21, Integer.parseInt(System.getProperty("frames", "10")));
        // Gives work posted by the page time to finish before the results are read.
        idle(500);

        // The callback adds a "best" entry and an image together, so this index walks bestImages
        // in step with the "best" entries.
        int best = 0;
        for (String result : results) {
            System.out.println(result.equals("best")
                    ? "best " + Base64.decode(bestImages.get(best++), Base64.DEFAULT).length + " bytes JPEG" : result);
        }
        System.out.println("tip: " + fragment.maskView.maskTips);

        View decor = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size, and createBitmap rejects zero
        // dimensions, so the view is measured and laid out at exactly 480x640.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 640);
        }
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        assertTrue("PNG compress failed", shot.compress(Bitmap.CompressFormat.PNG, 100, png));
        // Defaults to target/camera-page.png; the parent folders are created first.
        Path file = Paths.get(System.getProperty("shot", "target/camera-page.png")).toAbsolutePath();
        Files.createDirectories(file.getParent());
        Files.write(file, png.toByteArray());
        System.out.println("screenshot: " + file);
    }
}

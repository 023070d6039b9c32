// Small working replacement of an outside utility library, written from the project's callers.
package com.tencent.could.component.common.ai.utils;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/** JPEG compression of preview frames and bitmaps. Level 1 is normal quality, level 2 stronger. */
public final class ImageCompressUtils {
    private ImageCompressUtils() {
    }

    /** JPEG bytes of the whole NV21 image, or null when the image is missing or unusable. */
    public static byte[] doCompressYuvImage(YuvImage image, int level) {
        if (image == null || image.getYuvFormat() != ImageFormat.NV21) {
            return null;
        }
        try {
            int[] argb = nv21ToArgb(image.getYuvData(), image.getWidth(), image.getHeight(), image.getStrides());
            if (argb == null) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(argb, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            return compressBitmap(bitmap, level, 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * JPEG bytes at the level's quality. With {@code upperLimitKb > 0} the quality goes down in steps
     * of 10 (not below 10) while the result is larger than the limit. Null when compressing fails.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int level, int upperLimitKb) {
        if (bitmap == null) {
            return null;
        }
        int quality = level == 2 ? 70 : 90;
        long limit = upperLimitKb * 1024L;
        byte[] result = encode(bitmap, quality);
        while (result != null && upperLimitKb > 0 && result.length > limit && quality > 10) {
            quality = Math.max(10, quality - 10);
            result = encode(bitmap, quality);
        }
        return result;
    }

    private static byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            return null;
        }
        return out.toByteArray();
    }

    /** BT.601 NV21 (Y plane, then interleaved V/U at half resolution) to ARGB pixels. */
    private static int[] nv21ToArgb(byte[] data, int width, int height, int[] strides) {
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        int yStride = strides != null && strides.length > 0 ? strides[0] : width;
        int uvStride = strides != null && strides.length > 1 ? strides[1] : width;
        int uvStart = yStride * height;
        int uvRows = (height + 1) / 2;
        int lastU = uvStart + (uvRows - 1) * uvStride + ((width - 1) & ~1) + 1;
        if (yStride < width || uvStride < width || data.length <= lastU) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            int uvRow = uvStart + (j >> 1) * uvStride;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (data[j * yStride + i] & 0xff) - 16) * 1192;
                int v = (data[uvRow + (i & ~1)] & 0xff) - 128;
                int u = (data[uvRow + (i & ~1) + 1] & 0xff) - 128;
                int r = clamp((y + 1634 * v) >> 10);
                int g = clamp((y - 833 * v - 400 * u) >> 10);
                int b = clamp((y + 2066 * u) >> 10);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }
}

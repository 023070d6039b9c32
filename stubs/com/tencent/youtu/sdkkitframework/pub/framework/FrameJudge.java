// Small working stand-in of the outside card detector, written from the project's callers:
// the pure pixel judging of one NV21 frame (Y plane only, no Android classes).
package com.tencent.youtu.sdkkitframework.pub.framework;

import java.util.Arrays;

final class FrameJudge {

    static final String NO_CARD = "no_card";
    static final String ORIENTATION = "orientation";
    static final String BLUR = "blur";
    static final String CARD = "card";

    /** Sampling step in pixels for the cheap statistics. */
    static final int STEP = 4;
    /** Luminance distance from the border mean that marks a pixel as part of the card. */
    static final int CARD_DELTA = 40;

    private FrameJudge() {
    }

    /** Returns the tip code for the frame: no_card, orientation, blur or card. */
    static String judge(byte[] nv21, int width, int height, double minContrast, double lowerRatio,
            double upperRatio, int padding, double blurThreshold) {
        if (contrast(nv21, width, height) < minContrast) {
            return NO_CARD;
        }
        int[] box = cardBox(nv21, width, height, padding);
        if (box == null) {
            return NO_CARD;
        }
        int boxW = box[2] - box[0] + 1;
        int boxH = box[3] - box[1] + 1;
        double ratio = (double) boxW * boxH / expectedCardArea(width, height);
        if (ratio < lowerRatio || ratio > upperRatio) {
            return NO_CARD;
        }
        if (boxH > boxW) {
            return ORIENTATION;
        }
        if (sharpness(nv21, width, height, box) < blurThreshold) {
            return BLUR;
        }
        return CARD;
    }

    /** (p95 - p5) / 255 of the luminance sampled every STEP pixels in both directions. */
    static double contrast(byte[] y, int width, int height) {
        int[] hist = new int[256];
        int count = 0;
        for (int row = 0; row < height; row += STEP) {
            int base = row * width;
            for (int col = 0; col < width; col += STEP) {
                hist[y[base + col] & 0xFF]++;
                count++;
            }
        }
        if (count == 0) {
            return 0;
        }
        return (percentile(hist, count, 0.95) - percentile(hist, count, 0.05)) / 255.0;
    }

    private static int percentile(int[] hist, int count, double fraction) {
        long target = Math.max(1, (long) Math.ceil(count * fraction));
        long seen = 0;
        for (int v = 0; v < 256; v++) {
            seen += hist[v];
            if (seen >= target) {
                return v;
            }
        }
        return 255;
    }

    /**
     * Bounding box {left, top, right, bottom} (inclusive) of the sampled pixels inside the inset
     * rectangle whose luminance differs by more than CARD_DELTA from the mean of that rectangle's
     * outline; null when no pixel differs.
     */
    static int[] cardBox(byte[] y, int width, int height, int padding) {
        int inset = Math.max(0, Math.min(padding, Math.min(width, height) / 4));
        int left = inset;
        int top = inset;
        int right = width - 1 - inset;
        int bottom = height - 1 - inset;
        if (right < left || bottom < top) {
            return null;
        }
        long sum = 0;
        int n = 0;
        for (int col = left; col <= right; col += STEP) {
            sum += (y[top * width + col] & 0xFF) + (y[bottom * width + col] & 0xFF);
            n += 2;
        }
        for (int row = top; row <= bottom; row += STEP) {
            sum += (y[row * width + left] & 0xFF) + (y[row * width + right] & 0xFF);
            n += 2;
        }
        int borderMean = (int) (sum / n);
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = -1;
        int maxY = -1;
        for (int row = top; row <= bottom; row += STEP) {
            int base = row * width;
            for (int col = left; col <= right; col += STEP) {
                if (Math.abs((y[base + col] & 0xFF) - borderMean) > CARD_DELTA) {
                    minX = Math.min(minX, col);
                    maxX = Math.max(maxX, col);
                    minY = Math.min(minY, row);
                    maxY = Math.max(maxY, row);
                }
            }
        }
        return maxX < 0 ? null : new int[] {minX, minY, maxX, maxY};
    }

    /** Area of a centred box 80% of the frame width wide and 0.63 of that wide high (capped at the height). */
    static double expectedCardArea(int width, int height) {
        double w = width * 0.8;
        return w * Math.min(w * 0.63, height);
    }

    /**
     * Steepness of the card's strongest edges, which tells blur from little print: on every STEP-th row and
     * column of the box widened by STEP (so that the card's outline is inside), the largest step between
     * neighbouring pixels; the median of those over the contrast (max - min) of the same lines, capped at 1.
     * A step that crosses in one pixel scores about 1, the same step spread over n pixels by blur about 1/n.
     */
    static double sharpness(byte[] y, int width, int height, int[] box) {
        int left = Math.max(0, box[0] - STEP);
        int top = Math.max(0, box[1] - STEP);
        int right = Math.min(width - 1, box[2] + STEP);
        int bottom = Math.min(height - 1, box[3] + STEP);
        int[] strongest = new int[(bottom - top) / STEP + (right - left) / STEP + 2];
        int[] range = {255, 0};
        int lines = 0;
        for (int row = top; row <= bottom; row += STEP) {
            strongest[lines++] = strongestStep(y, row * width + left, 1, right - left + 1, range);
        }
        for (int col = left; col <= right; col += STEP) {
            strongest[lines++] = strongestStep(y, top * width + col, width, bottom - top + 1, range);
        }
        int contrast = range[1] - range[0];
        if (contrast <= 0) {
            return 0;
        }
        Arrays.sort(strongest, 0, lines);
        return Math.min(1.0, (double) strongest[lines / 2] / contrast);
    }

    /** Largest step between neighbours of count pixels from start, stride apart; widens range {min, max}. */
    private static int strongestStep(byte[] y, int start, int stride, int count, int[] range) {
        int strongest = 0;
        int previous = y[start] & 0xFF;
        for (int i = 0; i < count; i++) {
            int value = y[start + i * stride] & 0xFF;
            range[0] = Math.min(range[0], value);
            range[1] = Math.max(range[1], value);
            strongest = Math.max(strongest, Math.abs(value - previous));
            previous = value;
        }
        return strongest;
    }
}

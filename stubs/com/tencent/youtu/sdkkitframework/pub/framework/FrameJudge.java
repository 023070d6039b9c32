// Small working stand-in of the outside card detector, written from the project's callers:
// the pure pixel judging of one NV21 frame (Y plane only, no Android classes).
package com.tencent.youtu.sdkkitframework.pub.framework;

final class FrameJudge {

    static final String NO_CARD = "no_card";
    static final String ORIENTATION = "orientation";
    static final String BLUR = "blur";
    static final String CARD = "card";

    /** Sampling step in pixels for the cheap statistics. */
    static final int STEP = 4;
    /** Luminance distance from the border mean that marks a pixel as part of the card. */
    static final int CARD_DELTA = 40;
    /**
     * Sharpness = min(1, SHARPNESS_GAIN * (mean|dx| + mean|dy|) / 255): an average neighbour step
     * of 42.5 grey levels (dense crisp print) scores 1, a smooth gradient scores about 0.
     */
    static final double SHARPNESS_GAIN = 6.0;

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
        if (sharpness(nv21, width, box) < blurThreshold) {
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
     * Mean |dx| over every STEP-th row plus mean |dy| over every STEP-th column inside the box,
     * each difference taken between neighbouring pixels, scaled by SHARPNESS_GAIN / 255, capped at 1.
     */
    static double sharpness(byte[] y, int width, int[] box) {
        long sumX = 0;
        long nX = 0;
        for (int row = box[1]; row <= box[3]; row += STEP) {
            int base = row * width;
            for (int col = box[0]; col < box[2]; col++) {
                sumX += Math.abs((y[base + col + 1] & 0xFF) - (y[base + col] & 0xFF));
                nX++;
            }
        }
        long sumY = 0;
        long nY = 0;
        for (int col = box[0]; col <= box[2]; col += STEP) {
            for (int row = box[1]; row < box[3]; row++) {
                int i = row * width + col;
                sumY += Math.abs((y[i + width] & 0xFF) - (y[i] & 0xFF));
                nY++;
            }
        }
        double mean = (nX == 0 ? 0 : (double) sumX / nX) + (nY == 0 ? 0 : (double) sumY / nY);
        return Math.min(1.0, SHARPNESS_GAIN * mean / 255.0);
    }
}

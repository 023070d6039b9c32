/*
 * Holds detection thresholds in an object that cannot be changed once built. Values are set on a
 * Builder, and the private constructor copies them into final fields. Each build() call makes a
 * new object, so a builder can be reused, and later setter calls do not change objects already
 * built. The builder starts every value at 0 except the inner padding, which starts at 10.
 */
package com.tencent.ocr.sdk.common;

/**
 * Detection thresholds. A value of 0 (or a padding of 10) means "use the type's default".
 */
public class OcrStartupConfig {
    /**
     * Final fields: a built config never changes, so it can be shared.
     */
    private final float blurThreshold;
    private final int validCountThreshold;
    private final float targetAreaLowerRatio;
    private final float targetAreaUpperRatio;
    /**
     * Any value other than 10 overrides the type's default padding.
     */
    private final int edgeDetectInnerPadding;

    /**
     * Private, so the Builder is the only way to create an instance.
     */
    private OcrStartupConfig(Builder builder) {
        blurThreshold = builder.blurThreshold;
        validCountThreshold = builder.validCountThreshold;
        targetAreaLowerRatio = builder.targetAreaLowerRatio;
        targetAreaUpperRatio = builder.targetAreaUpperRatio;
        edgeDetectInnerPadding = builder.edgeDetectInnerPadding;
    }

    /**
     * Returns a fresh builder with the defaults each time.
     */
    public static Builder builder() {
        return new Builder();
    }

    public float getBlurThreshold() { return blurThreshold; }
    public int getValidCountThreshold() { return validCountThreshold; }
    public float getTargetAreaLowerRatio() { return targetAreaLowerRatio; }
    public float getTargetAreaUpperRatio() { return targetAreaUpperRatio; }
    public int getEdgeDetectInnerPadding() { return edgeDetectInnerPadding; }

    @Override
    public String toString() {
        // Lists every field, so a log line shows the exact values in use.
        return "OcrStartupConfig{blurThreshold=" + blurThreshold + ", validCountThreshold=" + validCountThreshold
                + ", targetAreaLowerRatio=" + targetAreaLowerRatio + ", targetAreaUpperRatio=" + targetAreaUpperRatio
                + ", edgeDetectInnerPadding=" + edgeDetectInnerPadding + "}";
    }

    public static class Builder {
        private float blurThreshold;
        private int validCountThreshold;
        private float targetAreaLowerRatio;
        private float targetAreaUpperRatio;
        /**
         * Starts at 10, the value meaning "use the type's default". Leaving it unset and setting
         * 10 explicitly therefore behave the same.
         */
        private int edgeDetectInnerPadding = 10;

        /**
         * Each setter returns the builder for chaining, as in
         * builder().setBlurThreshold(x).build().
         */
        public Builder setBlurThreshold(float blurThreshold) { this.blurThreshold = blurThreshold; return this; }
        public Builder setValidCountThreshold(int count) { this.validCountThreshold = count; return this; }
        /**
         * The builder does not compare the lower ratio with the upper one, nor check either
         * against a range.
         */
        public Builder setTargetAreaLowerRatio(float ratio) { this.targetAreaLowerRatio = ratio; return this; }
        public Builder setTargetAreaUpperRatio(float ratio) { this.targetAreaUpperRatio = ratio; return this; }
        public Builder setEdgeDetectInnerPadding(int padding) { this.edgeDetectInnerPadding = padding; return this; }

        /**
         * Copies the builder's current values. Later setter calls affect only configs built
         * afterwards.
         */
        public OcrStartupConfig build() {
            return new OcrStartupConfig(this);
        }
    }
}

package com.tencent.ocr.sdk.common;

/**
 * State of a double side capture: 0 not started, 1 first side, 2 second side. Keeps the image of each side.
 */
public class DouSideStateEntity {
    private final DoubleSideConfig doubleSideConfig;
    /**
     * Starts at 0. updateState stores any int without a range check.
     */
    private int currentState;
    private final String[] base64Images = new String[2];

    public DouSideStateEntity(DoubleSideConfig doubleSideConfig) {
        this.doubleSideConfig = doubleSideConfig;
    }

    public DoubleSideConfig getDoubleSideConfig() {
        return doubleSideConfig;
    }

    public void updateState(int state) {
        currentState = state;
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Stores the image of the side being captured now.
     */
    public void setBase64Image(String base64Image) {
        // In state 0, or any state other than 1 or 2, the image is dropped.
        if (currentState == 1 || currentState == 2) {
            // State 1 writes slot 0, and state 2 writes slot 1.
            base64Images[currentState - 1] = base64Image;
        }
    }

    /**
     * Side 1 or 2; "" when that side has no image.
     */
    public String getBase64Image(int side) {
        // Any other side number also gives "".
        String image = side == 1 || side == 2 ? base64Images[side - 1] : null;
        return image == null ? "" : image;
    }
}

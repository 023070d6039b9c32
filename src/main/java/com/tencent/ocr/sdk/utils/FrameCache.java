/*
 * A shared, synchronized buffer of the newest preview frames. Null frames are ignored, and clear
 * empties it.
 */
package com.tencent.ocr.sdk.utils;

import java.util.ArrayDeque;

/**
 * Keeps the latest preview frames (at most MAX_FRAMES) for the capture in progress.
 */
public class FrameCache {
    public static final int MAX_FRAMES = 3;
    private final ArrayDeque<byte[]> frames = new ArrayDeque<>();

    public static class FrameCacheHolder {
        public static final FrameCache instance = new FrameCache();
    }

    public synchronized void addFrameBytes(byte[] frame) {
        if (frame == null) {
            return;
        }
        // With MAX_FRAMES (3) already held, the fourth add evicts the oldest frame.
        if (frames.size() == MAX_FRAMES) {
            frames.removeFirst();
        }
        frames.addLast(frame);
    }

    public synchronized void clearFrameBytes() {
        frames.clear();
    }
}

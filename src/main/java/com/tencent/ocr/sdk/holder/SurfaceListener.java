/*
 * Ties a TextureView's surface lifecycle to one BaseFragment: the preview starts when the surface
 * appears, and the fragment's stored surface is cleared when it goes.
 */
package com.tencent.ocr.sdk.holder;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.tencent.ocr.sdk.fragment.BaseFragment;

/**
 * Starts the page's preview once its texture is there.
 */
public class SurfaceListener implements TextureView.SurfaceTextureListener {
    private final BaseFragment fragment;

    public SurfaceListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        fragment.startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clearing the field keeps the fragment from reusing the surface. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        fragment.surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

package com.tencent.ocr.sdk.component;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Camera overlay: dims everything outside a centred card frame, draws the frame, the tip above it,
 * the bottom tip below it and, while scanning, a line moving down inside the frame.
 */
public class CameraMaskView extends View {
    /** Width / height of the plain card's frame, the one the mask shows until a style is set. */
    public static final float CARD_ASPECT = 85.6f / 54f;
    /** Frame aspect (width / height) per card style; index 0 is the plain card. */
    private static final float[][] STYLE_ASPECTS = {
            {85.6f, 54f}, {85.6f, 54f}, {44f, 14f}, {5f, 1f}, {88f, 60f}, {88f, 60f}};

    public int frameColor = 0xFF2D7BE5;
    public String bottomTipsContext;
    public ValueAnimator scanAnimator;
    public boolean isScanAnimating;
    /** The tip now shown above the frame. */
    public String maskTips = "";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tipsLightColor = 0xFF2D7BE5;
    private int tipsState;
    private int maskViewType;
    private float aspect = CARD_ASPECT;
    private int previewWidth;
    private int previewHeight;
    private float scanFraction;

    public CameraMaskView(Context context) {
        this(context, null);
    }

    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            maskTips = tips;
            invalidate();
        }
    }

    /** Tip colour in the success state; -2 leaves it. */
    public void setMaskTipsLightColor(int color) {
        if (color != -2) {
            tipsLightColor = color;
            invalidate();
        }
    }

    /** 0: normal (white tip), 1: success (the light colour). */
    public void setTipsState(int state) {
        tipsState = state;
        invalidate();
    }

    /** Card type code from OcrHelper.getCardTypeCode: 1 id front (portrait box), 2 id back (emblem). */
    public void setMaskViewType(int cardTypeCode) {
        maskViewType = cardTypeCode;
        invalidate();
    }

    /** Sets the frame aspect from the style table; unknown styles use the plain card. */
    public void setCardStyle(Activity activity, int style) {
        float[] a = style > 0 && style < STYLE_ASPECTS.length ? STYLE_ASPECTS[style] : STYLE_ASPECTS[0];
        aspect = a[0] / a[1];
        invalidate();
    }

    /** The size of the frames that the page feeds detection; -2 leaves it. */
    public void setPreviewSize(int width, int height) {
        if (width != -2 && height != -2) {
            previewWidth = width;
            previewHeight = height;
        }
    }

    public Rect getPreViewRect() {
        if (previewWidth <= 0 || previewHeight <= 0) {
            return null;
        }
        return new Rect(0, 0, previewWidth, previewHeight);
    }

    /** The card frame in view coordinates; empty before layout. */
    public Rect getCenterMarkRect() {
        return cardFrame(getWidth(), getHeight(), aspect);
    }

    /** A centred frame of the aspect, 85% of the shorter side wide; empty for an empty area. */
    public static Rect cardFrame(int w, int h, float aspect) {
        if (w <= 0 || h <= 0) {
            return new Rect();
        }
        int frameW = (int) (Math.min(w, h) * 0.85f);
        int frameH = Math.min((int) (frameW / aspect), h);
        int left = (w - frameW) / 2;
        int top = (h - frameH) / 2;
        return new Rect(left, top, left + frameW, top + frameH);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scanAnimator == null) {
            scanAnimator = ValueAnimator.ofFloat(0f, 1f);
            scanAnimator.setDuration(2000);
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.addUpdateListener(animation -> {
                scanFraction = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        isScanAnimating = true;
        scanAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        isScanAnimating = false;
        if (scanAnimator != null) {
            scanAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect f = getCenterMarkRect();
        if (f.isEmpty()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, w, f.top, paint);
        canvas.drawRect(0, f.bottom, w, h, paint);
        canvas.drawRect(0, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, w, f.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(4));
        paint.setColor(frameColor);
        canvas.drawRect(f, paint);

        paint.setStrokeWidth(dp(2));
        paint.setColor(0x88FFFFFF);
        if (maskViewType == 1) {
            float bw = f.width() * 0.28f;
            float right = f.right - f.width() * 0.06f;
            float top = f.top + f.height() * 0.18f;
            canvas.drawRect(right - bw, top, right, top + bw * 1.25f, paint);
        } else if (maskViewType == 2) {
            float r = f.height() * 0.14f;
            canvas.drawCircle(f.left + f.width() * 0.06f + r, f.top + f.height() * 0.08f + r, r, paint);
        }

        if (isScanAnimating) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(frameColor);
            float y = f.top + f.height() * scanFraction;
            canvas.drawRect(f.left + dp(4), y - dp(1), f.right - dp(4), y + dp(1), paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(16));
        if (!TextUtils.isEmpty(maskTips)) {
            paint.setColor(tipsState == 1 ? tipsLightColor : Color.WHITE);
            canvas.drawText(maskTips, w / 2f, f.top - dp(20), paint);
        }
        if (!TextUtils.isEmpty(bottomTipsContext)) {
            paint.setTextSize(dp(14));
            paint.setColor(Color.WHITE);
            canvas.drawText(bottomTipsContext, w / 2f, f.bottom + dp(32), paint);
        }
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }
}

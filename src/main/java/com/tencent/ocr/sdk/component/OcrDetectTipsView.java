package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;

/** A detection tip: a small round icon and a text, optionally on a rounded dark background. */
public class OcrDetectTipsView extends LinearLayout {
    private final View iconView;
    private final TextView textView;

    public OcrDetectTipsView(Context context) {
        this(context, null);
    }

    public OcrDetectTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(12), dp(6), dp(12), dp(6));
        iconView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFF2D7BE5);
        iconView.setBackground(dot);
        LayoutParams iconLp = new LayoutParams(dp(8), dp(8));
        iconLp.rightMargin = dp(8);
        addView(iconView, iconLp);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(R.string.txy_ocr_tips_default);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setShowBackground(true);
    }

    public void setShowText(String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    public void setShowBackground(boolean show) {
        if (show) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0x66000000);
            bg.setCornerRadius(dp(16));
            setBackground(bg);
        } else {
            setBackground(null);
        }
    }

    public void setShowIcon(boolean show) {
        iconView.setVisibility(show ? VISIBLE : GONE);
    }

    /** -2 leaves the colour. */
    public void setShowTextColor(int color) {
        if (color != -2) {
            textView.setTextColor(color);
        }
    }

    /** Text size in sp; -2 (or any value not above 0) leaves it. */
    public void setShowTextSize(int sp) {
        if (sp > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}

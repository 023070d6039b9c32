package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;

/** Content of the loading dialog: a spinner and a text on a rounded dark box. */
public class LoadingView extends LinearLayout {
    private final TextView textView;

    public LoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = dp(20);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(10));
        box.setBackground(bg);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        box.addView(progressBar, new LayoutParams(dp(40), dp(40)));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(0, dp(12), 0, 0);
        textView.setText(R.string.txy_ocr_loading);
        box.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Null or empty leaves the default loading text. */
    public void setLoadingText(String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}

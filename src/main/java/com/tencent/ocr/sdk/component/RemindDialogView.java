package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;

/**
 * A white rounded dialog body: a title, a scrollable text and two buttons in a row (noPositive on
 * the left, positive on the right). Setters leave the view as it is for -2 or null/empty values.
 */
public class RemindDialogView extends LinearLayout {
    public TextView titleView;
    public TextView contextView;
    public TextView positiveView;
    public TextView noPositiveView;

    private final GradientDrawable background = new GradientDrawable();
    private int maxHeight;

    public RemindDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(dp(12));
        setBackground(background);
        setPadding(0, dp(20), 0, 0);

        titleView = text(context, 17, 0xFF222222);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(R.string.txy_ocr_tips);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contextView = text(context, 15, 0xFF333333);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(contextView);
        LayoutParams scrollLp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        scrollLp.topMargin = dp(12);
        scrollLp.bottomMargin = dp(20);
        addView(scroll, scrollLp);

        View divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f))));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        noPositiveView = text(context, 16, 0xFF999999);
        noPositiveView.setText(R.string.txy_ocr_cancel);
        positiveView = text(context, 16, 0xFF2D7BE5);
        positiveView.setText(R.string.txy_ocr_ok);
        for (TextView button : new TextView[] {noPositiveView, positiveView}) {
            button.setPadding(0, dp(14), 0, dp(14));
            button.setClickable(true);
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The view never measures taller than this (px); 0 or less means no limit. */
    public void setMaxHeight(int px) {
        maxHeight = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setButton(View.OnClickListener listener) {
        if (listener != null) {
            positiveView.setOnClickListener(listener);
        }
    }

    public void setCancelButton(View.OnClickListener listener) {
        if (listener != null) {
            noPositiveView.setOnClickListener(listener);
        }
    }

    /** True hides the left button; false leaves it as it is. */
    public void setIsOnlyOneButton(boolean isOnlyOneButton) {
        if (isOnlyOneButton) {
            noPositiveView.setVisibility(GONE);
        }
    }

    public void setCommonBgLayoutColor(int color) {
        if (color != -2) {
            background.setColor(color);
            invalidate();
        }
    }

    public void setContextText(String text) {
        if (!TextUtils.isEmpty(text)) {
            contextView.setText(text);
        }
    }

    public void setContextTextColor(int color) {
        if (color != -2) {
            contextView.setTextColor(color);
        }
    }

    /** Size in sp; -2 (or any value not above 0) leaves it. */
    public void setContextTextSize(int sp) {
        if (sp > 0) {
            contextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    public void setPositiveText(String text) {
        if (!TextUtils.isEmpty(text)) {
            positiveView.setText(text);
        }
    }

    public void setPositiveTextColor(int color) {
        if (color != -2) {
            positiveView.setTextColor(color);
        }
    }

    public void setNoPositiveText(String text) {
        if (!TextUtils.isEmpty(text)) {
            noPositiveView.setText(text);
        }
    }

    public void setNoPositiveTextColor(int color) {
        if (color != -2) {
            noPositiveView.setTextColor(color);
        }
    }

    public void setShowTitle(boolean show) {
        titleView.setVisibility(show ? VISIBLE : GONE);
    }

    private TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(20), 0, dp(20), 0);
        return view;
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}

package com.tencent.ocr.sdk.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;

/**
 * Explains a permission request near the top of the screen while the system asks for it. A null
 * or empty title or detail keeps the default camera permission text.
 */
public class PermissionDialog extends Dialog {

    public PermissionDialog(Activity activity, String title, String detail, boolean isCancelable) {
        super(activity, R.style.SDKDialog);
        setCancelable(isCancelable);
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density + 0.5f);
        LinearLayout layout = panel(activity, pad);

        TextView titleView = new TextView(activity);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF222222);
        titleView.setText(R.string.txy_permission_dialog_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        layout.addView(titleView);
        TextView detailView = new TextView(activity);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detailView.setTextColor(0xFF555555);
        detailView.setPadding(0, pad / 2, 0, 0);
        detailView.setText(R.string.txy_permission_dialog_detail);
        if (!TextUtils.isEmpty(detail)) {
            detailView.setText(detail);
        }
        layout.addView(detailView);
        setContentView(layout);

        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(activity.getResources().getDisplayMetrics().widthPixels - 2 * pad,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 3 * pad;
        window.setAttributes(lp);
    }

    /** A vertical white panel with rounded corners and the padding in px; the dialogs' content sits in it. */
    static LinearLayout panel(Context context, int pad) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
        layout.setBackground(bg);
        return layout;
    }
}

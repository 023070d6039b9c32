package com.tencent.ocr.sdk.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.tencent.ocr.sdk.base.R;

/**
 * Privacy notice shown before the camera opens. OK stores the confirm (so later pages skip the
 * dialog), dismisses and calls confirmOk(); Cancel dismisses and calls cancel().
 */
public class ConfirmDialog extends Dialog {
    private static final String PREFS = "txy_comp_privacy_confirm";
    private static final String KEY_CONFIRMED = "confirmed";

    public interface ConfirmCallback {
        void confirmOk();

        void cancel();
    }

    public ConfirmCallback confirmCallback;

    public ConfirmDialog(Activity activity, ConfirmCallback callback) {
        super(activity, R.style.SDKDialog);
        confirmCallback = callback;
        setCancelable(false);
        RemindDialogView view = new RemindDialogView(activity, null);
        view.titleView.setText(R.string.txy_comp_privacy_title);
        view.contextView.setText(R.string.txy_comp_privacy_text);
        view.setMaxHeight((int) (activity.getResources().getDisplayMetrics().heightPixels * 0.8f));
        view.setButton(v -> {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_CONFIRMED, true).apply();
            dismiss();
            if (confirmCallback != null) {
                confirmCallback.confirmOk();
            }
        });
        view.setCancelButton(v -> {
            dismiss();
            if (confirmCallback != null) {
                confirmCallback.cancel();
            }
        });
        setContentView(view);
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** True once the user has confirmed before; false for a null context. */
    public boolean checkIsConfirmed(Context context) {
        return context != null
                && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_CONFIRMED, false);
    }
}

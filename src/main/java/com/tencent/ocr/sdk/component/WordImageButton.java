package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that writes its content description over its image, so a plain placeholder still says what it
 * does; hidden with the button.
 */
public class WordImageButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (!TextUtils.isEmpty(word)) {
            float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(word.toString(), getWidth() / 2f, y, paint);
        }
    }
}

/*
 * onCreate takes the image bytes, either stored in ClipToolHolder or read from the intent's
 * content URI. It decodes them at a reduced size if they are too large and builds the view tree in
 * code: the image, a CameraMaskView overlay and a row with two buttons. A read or decode failure
 * goes to onError and ends the activity before any view is built. OK maps the mask's centre frame
 * from view coordinates into bitmap pixels and crops that part. It then compresses the crop as
 * JPEG at quality 90 and passes it on as a single-line Base64 string. The answered flag is shared
 * by the error, cancel and OK paths.
 */
package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.component.CameraMaskView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a picked image under a card-shaped frame and sends the part under the frame, as a JPEG in
 * Base64, to ClipToolHolder's clipListener. Cancel and back call onCancel(). Each path finishes the
 * activity and answers the listener at most once.
 */
public class ClipImageActivity extends Activity {
    /**
     * Example: an 8000x6000 image decodes with sample 2, giving 4000x3000.
     */
    private static final int MAX_SIDE = 4096;

    private ClipListener clipListener;
    private Bitmap bitmap;
    private ImageView imageView;
    private CameraMaskView maskView;
    /**
     * Set by whichever of error, cancel or OK comes first; later paths only finish the activity.
     */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ClipToolHolder holder = ClipToolHolder.InstanceHolder.instance;
        clipListener = holder.clipListener;
        String error = null;
        try {
            // A null URI becomes an IOException inside readUri. Null imageData skips decoding and
            // is reported as "could not be decoded".
            byte[] data = holder.isUriSource ? readUri(getIntent().getData()) : holder.imageData;
            bitmap = data == null ? null : decode(data);
            if (bitmap == null) {
                error = "the image could not be decoded";
            }
        } catch (IOException | SecurityException e) {
            error = "the image could not be read: " + e.getMessage();
        }
        if (error != null) {
            // Set so that no later back press or cancel answers the listener a second time.
            answered = true;
            if (clipListener != null) {
                clipListener.onError(error);
            }
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        // -1 is MATCH_PARENT, so the image and the mask share the root's coordinate space, which
        // cropRect relies on.
        root.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        maskView = new CameraMaskView(this);
        root.addView(maskView, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText(R.string.txy_ocr_cancel);
        cancel.setOnClickListener(v -> onCancelClicked());
        Button ok = new Button(this);
        ok.setText(R.string.txy_ocr_ok);
        ok.setOnClickListener(v -> onOkClicked());
        // A width of 0 with weight 1 splits the row evenly between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, -2, 1f));
        root.addView(buttons, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        setContentView(root);
        // The frame only shows where the crop goes: no scan line here.
        maskView.post(() -> {
            maskView.isScanAnimating = false;
            maskView.scanAnimator.cancel();
        });
    }

    @Override
    public void onBackPressed() {
        onCancelClicked();
    }

    /**
     * Always finishes, but notifies the listener only if no other path has answered yet.
     */
    private void onCancelClicked() {
        if (!answered) {
            answered = true;
            if (clipListener != null) {
                clipListener.onCancel();
            }
        }
        finish();
    }

    private void onOkClicked() {
        if (answered) {
            return;
        }
        // Set before the work so that any later tap or back press cannot answer again.
        answered = true;
        if (clipListener != null) {
            clipListener.showLoading();
        }
        Rect crop = cropRect();
        // cropRect always returns a non-empty rectangle inside the bitmap, which createBitmap
        // needs.
        Bitmap clipped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP gives one line with no line breaks.
        String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        if (clipListener != null) {
            clipListener.onSuccess(base64);
        }
        finish();
    }

    /** The bitmap part under the frame; the centred card box if the view has no size yet. */
    private Rect cropRect() {
        // Also serves as the fallback crop when neither mapping succeeds.
        Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int w = imageView.getWidth();
        int h = imageView.getHeight();
        // Before layout the view sizes are 0 and no image matrix applies yet, so the card box
        // fallback is used.
        if (w > 0 && h > 0) {
            Matrix inverse = new Matrix();
            // A matrix with zero scale cannot be inverted, and then the fallback is used.
            if (imageView.getImageMatrix().invert(inverse)) {
                RectF frame = new RectF(maskView.getCenterMarkRect());
                // The image matrix works inside the padded content area, so the view padding is
                // taken off before mapping. Example: a 2000x1000 bitmap fitted into a 1000x1000
                // view has scale 0.5 and a top offset of 250. The frame (100,350,900,650) then
                // maps to bitmap pixels (200,200,1800,800).
                frame.offset(-imageView.getPaddingLeft(), -imageView.getPaddingTop());
                inverse.mapRect(frame);
                Rect mapped = new Rect();
                frame.round(mapped);
                // intersect clips the rectangle to the bitmap, and returns false when the frame
                // lies wholly outside it.
                if (mapped.intersect(bounds) && mapped.width() > 0 && mapped.height() > 0) {
                    return mapped;
                }
            }
        }
        Rect box = CameraMaskView.cardFrame(bounds.width(), bounds.height(), CameraMaskView.CARD_ASPECT);
        // If the card box is empty or outside the bitmap, the whole bitmap is used.
        return box.intersect(bounds) && !box.isEmpty() ? box : bounds;
    }

    private byte[] readUri(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no image uri");
        }
        // try-with-resources closes the stream on every path, including when a read throws.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Decodes with a power-of-two sample size so that no side exceeds MAX_SIDE. */
    private static Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Integer division. Example: 10000/2 = 5000 is over the limit and 10000/4 = 2500 is not,
        // so the sample is 4. When the bounds decode fails, outWidth and outHeight are -1 and the
        // loop does not run. The second decode then returns null, which onCreate reports.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

// Small working replacement of an outside utility library, written from the project's callers.
package com.tencent.could.component.common.ai.clipphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.tencent.could.component.common.ai.utils.ImageCompressUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the system album, optionally crops it with the system crop screen, and
 * hands it back as base64 JPEG (or only as the picked uri). The activity must forward its
 * results to {@link #onActivityResult}; decoding runs on the calling thread.
 */
public class ClipPhotoHolder {
    private static final int REQUEST_PICK = 4101;
    private static final int REQUEST_CROP = 4102;

    private ClipPhotoEventListener listener;
    private boolean isClip;
    private boolean returnOnlyUri;
    private int upperLimitKb;
    private int compressLevel = 1;
    private Point compressSize = new Point(516, 380);
    private File cropFile;

    public ClipPhotoHolder() {
    }

    public void setClipPhotoEventListener(ClipPhotoEventListener listener) {
        this.listener = listener;
    }

    public void startSelectAlbum(Activity activity, boolean isClip) {
        startSelectAlbum(activity, isClip, 0);
    }

    /** Opens the album picker; {@code upperLimitKb <= 0} means no size limit for the result. */
    public void startSelectAlbum(Activity activity, boolean isClip, int upperLimitKb) {
        if (activity == null) {
            fail("start select album: activity is null");
            return;
        }
        this.isClip = isClip;
        this.upperLimitKb = upperLimitKb;
        if (listener != null) {
            listener.onSelectStart(activity);
        }
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(pick, REQUEST_PICK);
        } catch (RuntimeException e) {
            fail("cannot open the album: " + e.getMessage());
        }
    }

    /** 1 is normal JPEG quality, 2 stronger compression; other values mean 1. */
    public void setCompressLevel(int level) {
        compressLevel = level == 2 ? 2 : 1;
    }

    /** The size the image is scaled down towards (never below it); null keeps the current one. */
    public void setCompressImageSize(Point minSize) {
        if (minSize != null && minSize.x > 0 && minSize.y > 0) {
            compressSize = new Point(minSize);
        }
    }

    /** Read when the picker answers, so it may be set after startSelectAlbum. */
    public void setReturnOnlyUri(boolean returnOnlyUri) {
        this.returnOnlyUri = returnOnlyUri;
    }

    /** Handles the picker's and the crop screen's results; other request codes are ignored. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CROP) {
            return;
        }
        File cropped = requestCode == REQUEST_CROP ? takeCropFile() : null;
        if (resultCode != Activity.RESULT_OK) {
            deleteFile(cropped);
            fail("selection not completed, result code " + resultCode);
            return;
        }
        if (activity == null) {
            deleteFile(cropped);
            fail("activity is null");
            return;
        }
        if (requestCode == REQUEST_CROP) {
            if (cropped == null || !cropped.isFile() || cropped.length() == 0) {
                deleteFile(cropped);
                fail("crop gave no image");
                return;
            }
            deliverImage(activity, Uri.fromFile(cropped));
            deleteFile(cropped);
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            fail("no image selected");
        } else if (returnOnlyUri) {
            if (listener != null) {
                listener.onSelectSucc(null, uri);
            }
        } else if (isClip) {
            startCrop(activity, uri);
        } else {
            deliverImage(activity, uri);
        }
    }

    /** Drops the listener and any pending crop file. */
    public void release() {
        listener = null;
        deleteFile(takeCropFile());
    }

    private void startCrop(Activity activity, Uri uri) {
        File out;
        try {
            out = File.createTempFile("clip_", ".jpg", activity.getCacheDir());
        } catch (IOException | RuntimeException e) {
            fail("cannot create the crop file: " + e.getMessage());
            return;
        }
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(uri, "image/*");
        crop.putExtra("crop", "true");
        crop.putExtra("aspectX", 856);
        crop.putExtra("aspectY", 540);
        crop.putExtra("return-data", false);
        crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        deleteFile(takeCropFile());
        cropFile = out;
        try {
            activity.startActivityForResult(crop, REQUEST_CROP);
        } catch (RuntimeException e) {
            deleteFile(takeCropFile());
            fail("cannot open the crop screen: " + e.getMessage());
        }
    }

    private void deliverImage(Activity activity, Uri uri) {
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            fail("cannot read image " + uri + ": " + e.getMessage());
            return;
        }
        if (bitmap == null) {
            fail("cannot decode image " + uri);
            return;
        }
        byte[] jpeg = ImageCompressUtils.compressBitmap(scaleDown(bitmap), compressLevel, upperLimitKb);
        if (jpeg == null) {
            fail("cannot compress image " + uri);
            return;
        }
        if (listener != null) {
            listener.onSelectSucc(Base64.encodeToString(jpeg, Base64.NO_WRAP));
        }
    }

    /** Scales down (never up) so that the image stays at least the compress size. */
    private Bitmap scaleDown(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.max(compressSize.x / (float) w, compressSize.y / (float) h);
        if (scale >= 1f) {
            return bitmap;
        }
        int newW = Math.max(1, Math.round(w * scale));
        int newH = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(bitmap, newW, newH, true);
    }

    private File takeCropFile() {
        File file = cropFile;
        cropFile = null;
        return file;
    }

    private static void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }

    private void fail(String msg) {
        if (listener != null) {
            listener.onSelectFail(msg);
        }
    }
}

// Small working replacement of an outside utility library, written from the project's callers.
package com.tencent.could.component.common.ai.clipphoto;

import android.app.Activity;
import android.net.Uri;

/** Results of a {@link ClipPhotoHolder} album selection. */
public interface ClipPhotoEventListener {
    void onSelectFail(String errorMsg);

    /** The picked (and maybe cropped) image as base64 of its JPEG bytes, without line breaks. */
    void onSelectSucc(String base64Image);

    /** Sent with a null image when only the picked uri was asked for. */
    void onSelectSucc(String base64Image, Uri uri);

    void onSelectStart(Activity activity);
}

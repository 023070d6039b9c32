// Small working replacement of an outside utility library, written from the project's callers.
package com.tencent.could.component.common.ai.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/** Gzip helper. */
public final class GZipUtils {
    private GZipUtils() {
    }

    /** Returns the gzip stream of the UTF-8 bytes of {@code text}. */
    public static byte[] compress(String text) throws IOException {
        if (text == null) {
            throw new IOException("text is null");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}

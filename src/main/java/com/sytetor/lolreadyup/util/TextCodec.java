/*
 * Turns bytes into Base64 text with Android's Base64 codec; the decoding method exists only to
 * throw, so text can be made but never read back through it.
 */
package com.sytetor.lolreadyup.util;

import android.util.Base64;

/**
 * Text encoding used by ReversingCodec. Only the encoding direction exists: by project rule the
 * app's hidden strings are not decoded, so decode refuses.
 */
public class TextCodec {

    /**
     * Base64 text of the bytes, on one line.
     */
    public static String encode(byte[] bytes) {
        // NO_WRAP leaves out the line breaks that the default flags would add.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Always throws: decoding is not provided.
     */
    public static byte[] decode(String text) {
        throw new UnsupportedOperationException("TextCodec does not decode");
    }
}

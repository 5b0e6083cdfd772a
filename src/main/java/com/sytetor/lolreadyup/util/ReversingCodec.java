/*
 * Wraps TextCodec so stored text is its encoded form written backwards; encode and decode only
 * forward to the Reversed pair.
 */
package com.sytetor.lolreadyup.util;

// Encodes a string and reverses the encoded text; decoding undoes both steps.
public class ReversingCodec {
    public static String encode(String password) {
        return encodeReversed(password);
    }

    public static String decode(String password) {
        return decodeReversed(password);
    }

    public static String decodeReversed(String passwordReversed) {
        StringBuffer password = new StringBuffer(passwordReversed);
        password = password.reverse();
        String passwordUnreversedDecoded = "";
        // Any decoding or UTF-8 failure is swallowed and yields the empty string; a null argument
        // still throws before this block.
        try {
           byte[] byteArray = TextCodec.decode(password.toString());
        	passwordUnreversedDecoded = new String(byteArray, "UTF-8");
        } catch(Exception e) {}; // ignore invalid pass

        return passwordUnreversedDecoded;
    }

    /**
     * Reversal applies to the encoded characters, so decodeReversed must reverse before decoding.
     */
    public static String encodeReversed(String password) {

        String passwordEncoded = TextCodec.encode(password.getBytes());
        StringBuffer passwordReversed = new StringBuffer(passwordEncoded).reverse();

        return passwordReversed.toString();
    }
}

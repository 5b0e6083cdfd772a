/*
 * Streams an input through an MD5 digest in 1024-byte chunks and returns lowercase hex; also joins
 * a path and file name.
 */
package com.sytetor.lolreadyup.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String computeMd5Hex(InputStream in) throws IOException, NoSuchAlgorithmException {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        byte[] buffer = new byte[1024];

        MessageDigest digest = MessageDigest.getInstance("MD5");
        int numRead = 0;

        // Reads until read returns -1 and never closes the stream, so closing stays with the
        // caller.
        while(true) {
            numRead = in.read(buffer);

            if (numRead == -1)
                break;

            digest.update(buffer, 0, numRead);
        }

        byte[] md5sum = digest.digest();
        StringBuilder sb = new StringBuilder(32);

        // Two hex digits per byte, high nibble first, so the result is always 32 characters; byte
        // -1 masks to 15 on both nibbles, giving "ff".
        for (byte b : md5sum) {
            int high = (b >> 4) & 0x0F;
            sb.append(hexArray[high]);
            int low = b & 0x0F;
            sb.append(hexArray[low]);
        }

        return sb.toString();
    }

    public static String joinPath(String path, String fileName) {
        return path + "/" + fileName;
    }
}

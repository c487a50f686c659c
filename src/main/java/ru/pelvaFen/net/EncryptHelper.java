/*
 * Turns text into one line of Base64 over its UTF-8 bytes, so the result is plain ASCII; "hi"
 * becomes "aGk=".
 */
package ru.pelvaFen.net;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encoding of the "api" field of the favorites sync: standard Base64, without line breaks, of the
 * UTF-8 JSON text. The server decodes it the same way.
 */
public class EncryptHelper {

    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}

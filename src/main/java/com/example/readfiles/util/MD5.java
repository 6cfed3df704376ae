/*
 * Hashes text with Guava's MD5; the deprecation warning of Hashing.md5() is suppressed on the
 * method alone.
 */
package com.example.readfiles.util;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

public class MD5 {
    /**
     * The MD5 of the text (UTF-8) as 32 lower-case hex digits.
     */
    @SuppressWarnings("deprecation")
    public static String md52(String text) {
        return Hashing.md5().hashString(text, StandardCharsets.UTF_8).toString();
    }
}

/*
 * Turns a string into UTF-8 Base64 text with no padding or line breaks.
 */
package com.garnolia.GarnoliaApp.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Utility for parameter encoding.
 */
public class ParamUtil {
    public static String encodeParameter(String s) {
        String encodedString = "";
        try {
            encodedString = Base64.encodeToString(s.getBytes("UTF-8"), Base64.DEFAULT);
            // Base64.DEFAULT pads with '=' and wraps long output in newlines, so both are removed
            // here.
            encodedString = encodedString.replaceAll("[=,\n]", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Empty if UTF-8 encoding failed.
        return encodedString;
    }
}

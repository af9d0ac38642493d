package com.solrolio.lvorderreceiver.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Parses a JSON reply into a model class.
 */
public class GsonUtil {

    /**
     * Returns null when the text is empty or does not parse into the class.
     */
    public static <T> T fromJson(String text, Class<T> cls) {
        try {
            // JsonSyntaxException, thrown for malformed text or a type mismatch, is a
            // JsonParseException, so it lands in the catch.
            return new Gson().fromJson(text, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}

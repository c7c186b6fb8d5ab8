package com.nativex.common;

public class Utilities {
    private Utilities() {
    }

    /**
     * @return True for null and for "".
     */
    public static boolean stringIsEmpty(String value) {
        // A string of spaces is not empty here.
        return value == null || value.isEmpty();
    }
}

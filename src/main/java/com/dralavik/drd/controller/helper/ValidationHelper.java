/*
 * Accepts a password only if it is non-empty, at least eight characters long and covers at least
 * three of four character categories.
 */
package com.dralavik.drd.controller.helper;

import android.text.TextUtils;

public class ValidationHelper {

    public static final int PASSWORD_MIN_CHARACTERS = 8;
    public static final int PASSWORD_MIN_CATEGORIES = 3;

    public static boolean validatePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return password.length() >= PASSWORD_MIN_CHARACTERS && validatePasswordCategories(password);
    }

    /**
     * The categories are uppercase, lowercase, a digit, and a character other than an ASCII
     * letter, digit or space. Example: "abcdefg1" scores 2 and fails, while "Abcdefg1" scores 3
     * and passes. An accented letter such as "é" changes under case conversion and also fails the
     * last pattern, so it can count twice.
     */
    private static boolean validatePasswordCategories(String password) {
        int nbCategories = 0;

        if (!password.equals(password.toLowerCase())) {
            nbCategories++;
        }
        if (!password.equals(password.toUpperCase())) {
            nbCategories++;
        }
        if (password.matches(".*\\d+.*")) {
            nbCategories++;
        }
        if (!password.matches("[A-Za-z0-9 ]*")) {
            nbCategories++;
        }

        return nbCategories >= PASSWORD_MIN_CATEGORIES;
    }
}

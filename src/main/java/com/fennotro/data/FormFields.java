package com.fennotro.data;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import java.util.Map;

/**
 * Form helpers of the app's screens: a field's trimmed text, its length and checks, field text
 * into intent extras and into encrypted request parameters, a boolean intent extra, and an input
 * connection to a field.
 */
public final class FormFields {
    private FormFields() {
    }

    /** The field's text, trimmed. */
    public static String trimmedText(TextView view) {
        return view.getText().toString().trim();
    }

    /** The length of the field's trimmed text. */
    public static int trimmedLength(TextView view) {
        return view.getText().toString().trim().length();
    }

    /** Whether the field's trimmed text equals the text. */
    public static boolean trimmedTextEquals(TextView view, String text) {
        return view.getText().toString().trim().equals(text);
    }

    /** Whether the field's trimmed text is a mobile number ({@link AppUtils#isValidMobile}). */
    public static boolean isValidMobile(TextView view) {
        return AppUtils.isValidMobile(view.getText().toString().trim());
    }

    /** Puts the field's trimmed text into the intent under the key. */
    public static void putTrimmedExtra(TextView view, Intent intent, String key) {
        intent.putExtra(key, view.getText().toString().trim());
    }

    /** Puts the field's trimmed text, encrypted, into the request parameters under the key. */
    public static void putEncryptedText(TextView view, Map<String, String> params, String key) {
        params.put(key, AppUtils.encrypt(view.getText().toString().trim()));
    }

    /** Puts both values, encrypted, into the request parameters. */
    public static void putEncrypted(String value, Map<String, String> params, String key, String secondValue, String secondKey) {
        params.put(key, AppUtils.encrypt(value));
        params.put(secondKey, AppUtils.encrypt(secondValue));
    }

    /** Puts a value and a number, both encrypted, into the request parameters. */
    public static void putEncrypted(String value, Map<String, String> params, String key, int number, String numberKey) {
        params.put(key, AppUtils.encrypt(value));
        params.put(numberKey, AppUtils.encrypt(String.valueOf(number)));
    }

    /** The intent's boolean extra. */
    public static boolean booleanExtra(Intent intent, String key, boolean defaultValue) {
        return intent.getBooleanExtra(key, defaultValue);
    }

    /** An input connection to the field, for the app's own keyboard. */
    public static InputConnection openInputConnection(TextView view) {
        return view.onCreateInputConnection(new EditorInfo());
    }
}

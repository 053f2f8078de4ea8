package com.fennotro.data;

/** A lightweight value object that represents an AES key in {@code 16/24/32}-chars format. */
public final class AesKey {

    /** Hexadecimal digits. */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public final String value;

    // Constructor
    public AesKey(String keyAsString) {
        this.value = keyAsString;
    }

    @Override
    public final String toString() {
        return value;
    }

    /**
     * Converts a byte array to a hex string.
     *
     * @param bytes the input byte array.
     * @return a hex string representation of the byte array.
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking maps negative bytes into 0..255, e.g. -1 becomes 255 and prints as "FF".
            // Output is uppercase, two chars per byte.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Checks if the AES key length is valid.
     *
     * @param key the key string to check.
     * @return true if the key size is valid, false otherwise.
     */
    public static boolean isValidKeyLength(final String key) {
        // Counts chars, not bytes; only 16, 24 or 32 pass, and a null key throws.
        return key.length() == 16 || key.length() == 24 || key.length() == 32;
    }
}

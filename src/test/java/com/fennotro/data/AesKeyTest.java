package com.fennotro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AesKeyTest {

    @Test
    public void onlyKeysOfSixteenTwentyFourOrThirtyTwoCharsAreValid() {
        assertTrue(AesKey.isValidKeyLength("0123456789abcdef"));
        assertTrue(AesKey.isValidKeyLength("0123456789abcdef01234567"));
        assertTrue(AesKey.isValidKeyLength("0123456789abcdef0123456789abcdef"));
        assertFalse(AesKey.isValidKeyLength("0123456789abcde"));
        assertFalse(AesKey.isValidKeyLength(""));
    }

    @Test
    public void hexIsUppercaseTwoDigitsPerByteWithNegativeBytesMasked() {
        assertEquals("00FF7F80", AesKey.toHex(new byte[] {0, -1, 127, -128}));
    }
}

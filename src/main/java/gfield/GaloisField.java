/*
 * Modular arithmetic over the integers 0 to 928, using lookup tables of powers and logarithms. The
 * single instance is built at class load.
 */
package gfield;

import androidx.appcompat.widget.z;

public final class GaloisField {
    public static final GaloisField INSTANCE = new GaloisField();
    public final int[] expTable = new int[929];
    public final int[] logTable = new int[929];
    public final z onePoly;
    public final z zeroPoly;

    public GaloisField() {
        // Powers of 3 modulo 929 and their discrete logarithms
        int value = 1;
        for (int i = 0; i < 929; i++) {
            this.expTable[i] = value;
            value = (value * 3) % 929;
        }
        // Stops at 927 because expTable[928] wraps back to 1, which would overwrite logTable[1] =
        // 0. logTable[0] is never set, so 0 is guarded in both methods.
        for (int i = 0; i < 928; i++) {
            this.logTable[this.expTable[i]] = i;
        }
        this.zeroPoly = new z(this, new int[]{0});
        this.onePoly = new z(this, new int[]{1});
    }

    public final int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // Uses 3^928 = 1, so the inverse is exp[928 - log a]. Example: log 3 = 1 gives
        // expTable[927] = 310, and 3 × 310 = 930 ≡ 1.
        return this.expTable[(929 - this.logTable[a]) - 1];
    }

    public final int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        int[] logs = this.logTable;
        // Adds the logarithms modulo 928. Example: multiply(3, 3) is expTable[1 + 1] = 9.
        return this.expTable[(logs[a] + logs[b]) % (929 - 1)];
    }
}

package com.fennotro.data;

public final class RequestCodes {
    /**
     * These are boxed Integers. == works for 23, 72 and 73, inside the cached -128 to 127 range,
     * but not for 201 and above. Compare with equals.
     */
    public static final Integer requestCode23 = 23;
    public static final Integer requestCode72 = 72;
    public static final Integer requestCode73 = 73;
    public static final Integer requestCode201 = 201;
    public static final Integer requestCode202 = 202;
    public static final Integer requestCode216 = 216;
    public static final Integer requestCode217 = 217;
    public static final Integer requestCode271 = 271;
    public static final Integer requestCode272 = 272;
    public static final Integer requestCode273 = 273;
    public static final Integer requestCode277 = 277;
    /** The code of this app's money-transfer access, searched for in the home reply's access_code list. */
    public static final Integer accessCode = 201;
}

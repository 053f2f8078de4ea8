/*
 * Replacement for the AppIntro library's R class (com.github.AppIntro:AppIntro; not served here): the app looks up two
 * views by AppIntro's id names; those ids are the app's own ids of the same names, in the app's layouts.
 */
package com.github.appintro;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int text2 = com.fennotro.bvmpe.R.id.text2;
        public static final int scrollView = com.fennotro.bvmpe.R.id.scrollView;

        private id() {
        }
    }
}

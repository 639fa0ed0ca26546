// Stand-in for com.github.appintro.R, the resource ids of the AppIntro library
// (com.github.AppIntro:AppIntro), which Maven Central does not serve. Only the ids the app looks
// up. AppIntroBase builds its views in code and gives them these ids; they lie in a range (0x7e)
// that neither aapt2 nor View.generateViewId() hands out, so they clash with no other id.
package com.github.appintro;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int next = 0x7e0f0001;
        public static final int skip = 0x7e0f0002;
    }
}

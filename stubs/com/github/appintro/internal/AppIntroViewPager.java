// Stand-in for com.github.appintro.internal.AppIntroViewPager (AppIntro library), which Maven
// Central does not serve: the pager that AppIntroBase shows its slides in.
package com.github.appintro.internal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class AppIntroViewPager extends ViewPager {
    public AppIntroViewPager(Context context) {
        super(context);
    }

    public AppIntroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package androidx.leanback.widget;

import android.view.View;

public interface l_2
{
    View s(int position, View placeholder);
}

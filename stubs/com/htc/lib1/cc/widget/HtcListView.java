// Stand-in for the HTC UI SDK's HtcListView (com.htc.lib1.cc.widget): a ListView whose item
// animations can be switched off.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HtcListView extends ListView {

    public HtcListView(Context context) {
        super(context);
    }

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the list's layout animation on or off; the type selects no other animation here. */
    public void enableAnimation(int type, boolean enable) {
        if (!enable) {
            setLayoutAnimation(null);
        }
    }
}

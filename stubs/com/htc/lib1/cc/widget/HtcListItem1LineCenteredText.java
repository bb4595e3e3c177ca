// Stand-in for the HTC UI SDK's HtcListItem1LineCenteredText (com.htc.lib1.cc.widget): the centred text of a one-line list row.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtcListItem1LineCenteredText extends TextView {

    public HtcListItem1LineCenteredText(Context context) {
        super(context);
    }

    public HtcListItem1LineCenteredText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

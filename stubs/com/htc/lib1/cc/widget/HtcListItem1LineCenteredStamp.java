// Stand-in for the HTC UI SDK's HtcListItem1LineCenteredStamp (com.htc.lib1.cc.widget): the stamp (a count beside the text) of a one-line list row.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtcListItem1LineCenteredStamp extends TextView {

    public HtcListItem1LineCenteredStamp(Context context) {
        super(context);
    }

    public HtcListItem1LineCenteredStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

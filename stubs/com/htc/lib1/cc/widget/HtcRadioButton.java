// Stand-in for the HTC UI SDK's HtcRadioButton (com.htc.lib1.cc.widget): the framework radio button.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class HtcRadioButton extends RadioButton {

    public HtcRadioButton(Context context) {
        super(context);
    }

    public HtcRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

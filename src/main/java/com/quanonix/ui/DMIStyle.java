/*
 * Static helpers that apply shared styling to list views and dialog buttons using the context in
 * c, which must be assigned before either helper runs.
 */
package com.quanonix.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanonix.R;

public class DMIStyle {
    public static Context c; //context.

    public static void format_listview(ListView lv) {
        // The zero-height, non-focusable header adds a divider above the first row; list click
        // positions then count this header as position 0.
        TextView x = new TextView(c);
        x.setHeight(0);
        x.setFocusable(false);
        lv.setHeaderDividersEnabled(true);
        lv.addHeaderView(x);
    }

    public static void format_diag_button(Button b) {
        // A null button is skipped. Otherwise it gets the hover background, a fixed width of 399
        // pixels and the button text style.
        if(b != null){
            b.setBackgroundResource(R.drawable.diag_img_hover);
            b.setWidth(399);
            b.setTextAppearance(c, R.style.Sty_Diag_Btn_Text);
        }
    }
}

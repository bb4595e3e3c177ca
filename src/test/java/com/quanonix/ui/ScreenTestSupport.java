package com.quanonix.ui;

import android.app.Activity;
import android.widget.TextView;

import com.quanonix.R;
import com.quanonix.service.DMIBTDevice;
import com.quanonix.service.DMIPhone;

import java.util.HashMap;

/** Shared set-up of the screen tests: the phone the flow hands on and the footer's labels. */
final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /** A phone as pairing leaves it: named, with a phonebook module in the given state. */
    static DMIPhone phone(String name, int status, int written) {
        DMIPhone phone = new DMIPhone();
        phone.btDevice = new DMIBTDevice(null, name, "00:11:22:33:44:55");
        phone.processType = "communication";
        DMIPhone.DMIPhoneModule contacts = new DMIPhone.DMIPhoneModule(0);
        contacts.enabled = true;
        contacts.status = status;
        contacts.writeCount = written;
        phone.modules.add(contacts);
        return phone;
    }

    /** Starts the flow's shared memory afresh, as a new launch does. */
    static HashMap memory() {
        BaseActivity.innerMemory = new HashMap();
        BaseActivity.hasActivityParam = false;
        BaseActivity.closeApp = false;
        return BaseActivity.innerMemory;
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == android.view.View.VISIBLE && view.isShown() ? view.getText().toString() : null;
    }

    static String title(ViewController activity) {
        return activity.titleView.getText().toString();
    }

    static String footer(Activity activity) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.footer_button_back, R.id.footer_button_mid, R.id.footer_button_next}) {
            String t = text(activity, id);
            if (t != null) {
                s.append('[').append(t).append(']');
            }
        }
        return s.toString();
    }
}

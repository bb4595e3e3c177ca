package com.quanonix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.quanonix.R;
import com.quanonix.service.DMIPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: the report shows what was copied, or which data failed, and opens its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ViewReportTest {
    @Test
    public void reportShowsCountsOrFailuresAndItsDialog() {
        DMIPhone phone = ScreenTestSupport.phone("Old Nokia", 1, 5);
        DMIPhone.DMIPhoneModule calendar = new DMIPhone.DMIPhoneModule(1);
        calendar.enabled = true;
        calendar.status = 1;
        phone.modules.add(calendar);
        ScreenTestSupport.memory().put("phone_info", phone);
        ActivityController<ViewReport> controller = Robolectric.buildActivity(ViewReport.class, new Intent()).setup();
        ViewReport report = controller.get();

        assertEquals("Summary", ScreenTestSupport.title(report));
        assertEquals("Your data was transferred from Old Nokia.", ScreenTestSupport.text(report, R.id.TextViewTips1));
        assertEquals("contacts", ScreenTestSupport.text(report, R.id.itemtext));
        assertEquals("5", ScreenTestSupport.text(report, R.id.itemstamp));
        assertEquals("To transfer the Contacts and Calendar again, run Transfer data once more.",
                ScreenTestSupport.text(report, R.id.TextViewTips2));
        assertEquals("[Done]", ScreenTestSupport.footer(report));

        report.Dlg_pbap_dedup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Duplicate contacts", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());

        controller.pause().stop().destroy();
        ScreenTestSupport.memory().put("phone_info", ScreenTestSupport.phone("Old Nokia", 3, 0));
        ViewReport failed = Robolectric.buildActivity(ViewReport.class, new Intent()).setup().get();
        assertEquals("Some data could not be transferred: Contacts.", ScreenTestSupport.text(failed, R.id.TextViewTips1));
    }
}

package com.quanonix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.quanonix.R;
import com.quanonix.service.DMIPhone;
import com.quanonix.service.DMIRWService;
import com.quanonix.transfer.OldPhoneBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Job 4: the transfer screen lists the chosen data, hands the phone to the transfer service, asks
 * before cancelling, and opens the report when the service reports the run done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldPhoneBridge.Adapter.class, OldPhoneBridge.Device.class})
public class ViewReadWriteDataTest {
    @Test
    public void transferShowsItsRowsAndEndsInTheReport() throws Exception {
        OldPhoneBridge.startServer();
        ScreenTestSupport.bluetoothOn();
        DMIPhone phone = ScreenTestSupport.phone("Old Android", 3, 0);
        phone.processType = "android";
        phone.btDevice.device = ScreenTestSupport.oldPhone(phone.btDevice.address, "Old Android");
        HashMap memory = ScreenTestSupport.memory();
        memory.put("phone_info", phone);
        memory.put("selectedMods", new ArrayList<>(phone.modules));
        memory.put("opHistory", new NestedIntMap());
        ScreenTestSupport.serveBinding(DMIRWService.class);
        ViewReadWriteData screen = Robolectric.buildActivity(ViewReadWriteData.class, new Intent()).setup().get();

        assertEquals("Transferring data", ScreenTestSupport.title(screen));
        assertEquals("[Cancel]", ScreenTestSupport.footer(screen));
        ListView rows = screen.findViewById(R.id.ListViewSelect);
        assertEquals("Contacts", ((HashMap) rows.getAdapter().getItem(0)).get("string"));
        // the row is drawn in progress, then its module fails and the same row view is drawn again
        View row = rows.getAdapter().getView(0, null, rows);
        screen.updateModuleResult((Integer) ((HashMap) rows.getAdapter().getItem(0)).get("id"), false);
        row = rows.getAdapter().getView(0, row, rows);
        HtcListItem2LineText line = row.findViewById(R.id.text1);
        assertEquals(View.VISIBLE, line.getChildAt(1).getVisibility());
        screen.Dlg_cancel_RW();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Stop transferring data? The data copied so far stays on this phone.",
                Shadows.shadowOf(dialog).getMessage().toString());

        Intent report = null;
        for (int i = 0; i < 100 && report == null; i++) {
            ScreenTestSupport.settle();
            report = Shadows.shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(ViewReport.class.getName(), report.getComponent().getClassName());
        assertTrue(BaseActivity.resultOk);
    }
}

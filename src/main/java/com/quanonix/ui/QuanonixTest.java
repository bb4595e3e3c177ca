/*
 * Diagnostic screen that reports the app version, run count, phonebook, calendar and SMS counts,
 * and whether an operation history file exists. Three buttons each wipe one data store and then
 * rebuild the report. Next moves to ViewImportData, and back moves to ViewAppFinish, both through
 * CBtnListener's reflective view change.
 */
package com.quanonix.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanonix.R;
import com.quanonix.pim.G2Calendar;
import com.quanonix.pim.G2Phonebook;
import com.quanonix.pim.G2Sms;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class QuanonixTest extends GeneralViewCtrl {
    String m_version = "8.0.0.16";
    TextView m_top = null;
    {
        // This runs after GeneralViewCtrl's initializer, so this test layout replaces the main
        // one.
        m_layoutID = R.layout.layout_test_ui;
        ViewName = "[DMI status]";
    }

    /**
     * Accepts any arguments, so this screen needs no input.
     */
    @Override
    Boolean set_in_arg(Object[] args) {
        return true;
    }

    /**
     * Each clean_* helper deletes an entire store through the content resolver or app file
     * storage, with no confirmation.
     */
    void clean_pb(){
        G2Phonebook.DeleteAllContacts(m_parentWindow.getContentResolver());
    }
    void clean_cal(){
        G2Calendar.DeleteAllEvents(m_parentWindow.getContentResolver());
    }
    void clean_sms(){
        G2Sms.DeleteAllSms(m_parentWindow.getContentResolver());
    }
    void clean_op_his(){
        m_parentWindow.deleteFile("op_history.txt");
    }


    /**
     * Rebuilds the whole report from scratch on every call, so it reflects the stores right after
     * a deletion. For example, a stored run_count of 3 shows "You have run DMI 3 times". A missing
     * key reads as 0.
     */
    void create_and_show_report(){
           SharedPreferences mPrefs = m_parentWindow.getSharedPreferences("dmi_cfg",
                   Context.MODE_PRIVATE);
           Integer runcount = mPrefs.getInt("run_count", 0);
           String runStaut = String.format("You have run DMI %d times", runcount);

           Integer pbCount = G2Phonebook.InquireContactNumbers(m_parentWindow.getContentResolver());
           Integer calCount = G2Calendar.getEventCounts(m_parentWindow.getContentResolver());
           Integer smsCount = G2Sms.getSmsCount(m_parentWindow.getContentResolver());
           String dbStatus = String.format("DB: pb:%d, cal:%d, sms:%d", pbCount, calCount, smsCount);

           DataStructures.SerialHashMap opHistory = null;
           Boolean bHasOpHis = false;
           FileInputStream fis = null;
           ObjectInputStream ois = null;
           try {
               fis = m_parentWindow.openFileInput("op_history.txt");
               // A missing file or a failed read is only logged, leaving bHasOpHis false and
               // opHistory null.
               ois = new ObjectInputStream(fis);
               opHistory = (DataStructures.SerialHashMap) ois.readObject();
               bHasOpHis = true;
           } catch (Exception e) {
               Log.e(ViewName, "op history load failed");
           } finally {
               try {
                   // Closing the ObjectInputStream also closes fis, so fis is closed directly only
                   // when the object stream was never created.
                   if (ois != null) ois.close();
                   else if (fis != null) fis.close();
               } catch (IOException e) {
                   Log.e(ViewName, "op history close failed");
               }
           }

           // History entries go to the log at error level rather than to the screen, which is why
           // the text points to DDMS.
           if(opHistory != null){
               Set<Map.Entry<String, String>> set = opHistory.entrySet();
               for(Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();){
                    Map.Entry entry = it.next();
                    Log.e(ViewName, entry.getKey() + ":" + entry.getValue());
               }
           }

        m_text1.setText(new StringBuilder()
            .append("VERSION:").append(m_version).append("\n")
            .append(runStaut).append("\n")
            .append(dbStatus).append("\n")
            .append("Has Operation History(?): ").append(bHasOpHis.toString()).append("\n")
            .append(bHasOpHis ? "see operation history in DDMS\n" : "").toString());
    }

    /**
     * Wires the buttons and shows the first report, relying on init_ctrl having filled m_ibtnNext
     * and m_text1.
     */
    @Override
    Boolean set_view() {

        NotificationManager mNotificationMan = (NotificationManager) m_parentWindow.getSystemService(Context.NOTIFICATION_SERVICE);

        ImageButton a1 = (ImageButton) m_parentWindow.findViewById(R.id.IB1);
        ImageButton a2 = (ImageButton) m_parentWindow.findViewById(R.id.IB2);

        a1.setBackgroundResource(R.drawable.oobe_progress_radio_on);
        a2.setBackgroundResource(R.drawable.oobe_progress_radio_on);

        Button m_btnDPB = (Button) m_parentWindow.findViewById(R.id.Button01);
        Button m_btnDCAL = (Button) m_parentWindow.findViewById(R.id.Button02);
        Button m_btnDSMS = (Button) m_parentWindow.findViewById(R.id.Button03);

        m_top = (TextView) m_parentWindow.findViewById(R.id.TextView01);

        // CBtnListener loads the target class by name and builds it with its public no-argument
        // constructor, so renaming ViewImportData breaks this silently apart from a printed trace.
        m_ibtnNext.setOnClickListener(new CBtnListener("com.quanonix.ui.ViewImportData"));
        m_btnDPB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clean_pb();

                create_and_show_report();
            }
        });
        m_btnDCAL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clean_cal();

                create_and_show_report();
            }
        });
        m_btnDSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clean_sms();

                create_and_show_report();
            }
        });

        create_and_show_report();

        return true;
    }

    /**
     * Reuses CBtnListener to move to ViewAppFinish. A null view is fine because its onClick never
     * reads the view.
     */
    @Override
    void on_back_key() {
        CBtnListener t_CBtnListener = new CBtnListener("com.quanonix.ui.ViewAppFinish");
        t_CBtnListener.onClick(null);
    }
}

/*
 * Lets the user pick which imported data modules to wipe from this phone, then deletes them on a
 * worker thread. set_in_arg pulls the imported-module list and phone record from shared memory.
 * set_view fills a multiple-choice list with the imported module names and shows a notice naming
 * the phone's Bluetooth device. Next either skips ahead when nothing is checked, or asks for
 * confirmation and starts DeleteWorker. DeleteWorker matches the checked names against the phone's
 * supported modules, clears each match through the content resolver, and then posts the switch to
 * ViewSelectDataType back to m_Handler.
 */
package com.quanonix.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanonix.R;
import com.quanonix.pim.G2Calendar;
import com.quanonix.pim.G2Phonebook;
import com.quanonix.pim.G2Sms;
import com.quanonix.service.DMIPhone;
import com.quanonix.service.DMIPhone.DMIPhoneModule;

import java.util.ArrayList;

public class ViewClearData extends GeneralViewCtrl
{
        /**
         * Shared by the Back button and on_back_key, so both return to ViewSelectYourPhone.
         */
        CBtnListener                            m_btnBackPress         = new CBtnListener("com.quanonix.ui.ViewSelectYourPhone");
        ArrayList <DMIPhoneModule>              m_importedMod          = null;
        DMIPhone                                m_phone                = null;
        CMultiCheckHandle                       m_delModSelector       = new CMultiCheckHandle();
        /**
         * Created with no looper argument, so it posts to the looper of the thread that builds
         * this view. DeleteWorker uses it to show the next view off the worker thread.
         */
        Handler                                 m_Handler              = new Handler();
        ProgressDialog                          m_pdDeling             = new ProgressDialog(m_parentWindow);
        
        public ViewClearData()
        {
                ViewName = "[Clear data on this phone]";
                m_layoutID = R.layout.layout_listview_ui;
        }
        
        @Override
        Boolean set_in_arg(Object[] args)
        {
                // All three keys must exist. opHistory is only checked, never read. On false,
                // m_importedMod and m_phone stay null.
                Boolean ret = true;
                
                if (!has_mem("importedMod"))
                {
                        ret = false;
                }
                else if (!has_mem("opHistory"))
                {
                        ret = false;
                }
                else if (!has_mem("phone_info"))
                {
                        ret = false;
                }
                else
                {
                        m_importedMod = (ArrayList <DMIPhoneModule>)get_mem("importedMod");
                        m_phone = (DMIPhone)get_mem("phone_info");
                }
                return ret;
        }
        
        @Override
        Boolean set_view()
        {
                Log.d(ViewName, "set_view()");
                
                m_selectView.setVisibility(ListView.VISIBLE);
                m_selectView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                set_step(4);
                
                m_title.setText(get_resource_string(R.string.UI_TITLE_CLEAR_DATA_ON_THIS_PHONE));
                
                ArrayList <String> moduleNames = new ArrayList <String>();
                // Only modules from m_importedMod are offered, and list positions follow its
                // order.
                for (int i = 0; i < m_importedMod.size(); i++)
                {
                        moduleNames.add(m_importedMod.get(i).get_moduleName());
                }
                
                ArrayAdapter <String> adapter = new ArrayAdapter <String>(m_parentWindow, R.layout.listitem_checkbox_del, moduleNames);
                DMIStyle.format_listview(m_selectView);
                m_selectView.setAdapter(adapter);
                m_selectView.setOnItemClickListener(m_delModSelector);
                
                m_ibtnBack.setOnClickListener(m_btnBackPress);
                m_ibtnNext.setOnClickListener(new CDelStartListener());
                // Keeps the device awake while this view is up; cleanup releases it.
                m_parentWindow.m_wakelock.acquire();
                
                DialogManager.reg_dialog(m_pdDeling);
                
                String msg = String.format(get_resource_string(R.string.UI_MSGBOX_TEXT_CLEAR_DATA), m_phone.m_bt.m_name);
                
                DialogManager.Builder bulider = new DialogManager.Builder(m_parentWindow);
                // Informational only: its OK button just logs, and nothing waits on it.
                bulider.setTitle(get_resource_string(R.string.app_name)).setMessage(msg).setCancelable(false).setPositiveButton(
                get_resource_string(R.string.UI_MSGBOX_BTN_OK), new DialogInterface.OnClickListener()
                {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                                Log.e(ViewName, "[ok] clicked");
                        }
                }).show();
                
                return true;
        }
        
        @Override
        void on_back_key()
        {
                m_btnBackPress.onClick(null);
        }
        
        @Override
        void cleanup()
        {
                m_parentWindow.m_wakelock.release();
        }
        
        class CDelStartListener implements View.OnClickListener
        {
                public void onClick(View view)
                {
                        // With nothing checked there is no confirmation and no deletion; the flow
                        // goes straight on to ViewSelectDataType.
                        if (m_delModSelector.m_selectedItems.m_list.size() == 0)
                        {
                                Log.i(ViewName, "nothing to delete");
                                new ViewSelectDataType().show();
                        }
                        else
                        {
                                new DialogManager.Builder(m_parentWindow)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(get_resource_string(R.string.UI_MSGBOX_TITLE_DELETE))
                                .setMessage(get_resource_string(R.string.UI_MSGBOX_TEXT_CLEAR_DATA_CONFIRM))
                                .setNegativeButton(get_resource_string(R.string.UI_MSGBOX_BTN_CANCEL), new DialogInterface.OnClickListener()
                                {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                                Log.e(ViewName, "[cancel] clicked");
                                                // Cancelling leaves this view for
                                                // ViewSelectYourPhone instead of staying on the
                                                // list.
                                                new ViewSelectYourPhone().show();
                                        }
                                })
                                .setPositiveButton(get_resource_string(R.string.UI_MSGBOX_BTN_OK), new DialogInterface.OnClickListener()
                                {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                                Log.e(ViewName, "[ok] clicked");
                                                m_pdDeling.setMessage(get_resource_string(R.string.UI_ALERT_MSG_CLEARING_DATA));
                                                m_pdDeling.show();
                                                // Set after show(), so the dialog is cancelable only
                                                // for the moment between the two calls.
                                                m_pdDeling.setCancelable(false);
                                                // The content-resolver deletes run on this thread,
                                                // not on the thread that handles the click.
                                                new DeleteWorker().start();
                                        }
                                }).show();
                        }
                }
        }
        
        class DeleteWorker extends Thread
        {
                @Override
                public void run()
                {
                        DMIPhoneModule pmod = null;
                        // Selection is tracked by module name, so the worker matches modules by
                        // name rather than by list position.
                        ListData delMods = m_delModSelector.m_selectedItems;
                        
                        // Walks m_supportMods, not m_importedMod, so any supported module whose
                        // name was checked is cleared. For example, if only the entry with module
                        // index 2 was checked, only DeleteAllSms runs.
                        for (int i = 0; i < m_phone.m_supportMods.size(); i++)
                        {
                                pmod = m_phone.m_supportMods.get(i);
                                if (delMods.contains(pmod.get_moduleName()))
                                {
                                        Log.d(ViewName, "clear: " + pmod.get_moduleName());
                                        // module index: 0 contacts, 1 calendar events, 2 sms
                                        switch (pmod.m_moduleIndex)
                                        {
                                                case 0:
                                                                G2Phonebook.DeleteAllContacts(m_parentWindow.getContentResolver());
                                                                break;
                                
                                                case 1:
                                                                G2Calendar.DeleteAllEvents(m_parentWindow.getContentResolver());
                                                                break;
                                
                                                case 2:
                                                                G2Sms.DeleteAllSms(m_parentWindow.getContentResolver());
                                                                break;
                                
                                                default:
                                                        // Other indices have no delete call but still fall
                                                        // through to the flag reset below.
                                                        break;
                                        }
                                        // Marked as not imported once its data is cleared, or once
                                        // it is skipped by the default case.
                                        pmod.m_bImported = false;
                                }
                        }
                        
                        m_pdDeling.dismiss();
                        // Posted through m_Handler so the next view is shown on the handler's
                        // thread instead of this worker thread.
                        m_Handler.post(new Runnable()
                        {
                                @Override
                                public void run()
                                {
                                        new ViewSelectDataType().show();
                                }
                        });
                }
        }
        
}

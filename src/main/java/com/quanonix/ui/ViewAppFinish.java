/*
 * Final step of the flow: reads the init status and phone record that earlier views left in shared
 * memory, and sets the activity result from whether any phone module failed. It then either
 * finishes the activity at once or asks the service to close Bluetooth, finishing only when
 * ViewProcessor receives message 107. set_in_arg must run before set_view, because set_view
 * branches on m_initStatus.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Message;
import android.util.Log;

import com.quanonix.R;
import com.quanonix.service.DMIPhone;

public class ViewAppFinish extends GeneralViewCtrl
{
        /**
         * Defaults to true, so when no btInitStatus entry exists set_view finishes the activity
         * without closing Bluetooth.
         */
        Boolean                     m_initStatus   = true;
        ProgressDialog              m_pdWait       = new ProgressDialog(m_parentWindow);
        DMIPhone                    m_phone        = null;
        
        public ViewAppFinish()
        {
                ViewName    = "[dmi finish]";
                m_layoutID  = 0;
        }
        
        @Override
        Boolean set_in_arg(Object[] args)
        {
                Log.d(ViewName, "set_in_arg()");
                DialogManager.reg_dialog(m_pdWait);
                
                if (true == has_mem("btInitStatus"))
                {
                        m_initStatus = (Boolean)get_mem("btInitStatus");
                }
                
                if (true == has_mem("phone_info"))
                {
                        m_phone = (DMIPhone)get_mem("phone_info");
                }
                
                // A missing phone record counts as success; only a non-empty failed-module list
                // yields RESULT_CANCELED.
                if (m_phone != null && m_phone.get_failed_mods().size() != 0)
                {
                        m_parentWindow.setResult(Activity.RESULT_CANCELED);
                }
                else
                {
                        m_parentWindow.setResult(Activity.RESULT_OK);
                }
                
                return true;
        }

        @Override
        Boolean set_view()
        {
                Log.d(ViewName, "set_view()");
                
                m_pdWait.setMessage(get_resource_string(R.string.UI_ALERT_MSG_CLOSE_BT));
                m_pdWait.setCancelable(false);
                // Installed before dmi_bt_close_bt is called, so handler messages that follow the
                // close request reach ViewProcessor.
                m_parentWindow.m_gHandler.set_processor(new ViewProcessor());
                
                // if BT is not closed during init stage, exit the dmi directly.
                if (!m_initStatus)
                {
                        DMIUI.DMIsrv.dmi_bt_close_bt();
                }
                else
                {
                        m_parentWindow.finish();
                }
                return true;
        }

        class ViewProcessor implements UIProcessor
        {
                public void handleMsg(Message msg)
                {
                        Log.d(ViewName, "coming msg: " + msg.what);
                        switch(msg.what)
                        {
                                // 106 only shows the wait dialog and the activity stays open; 107
                                // dismisses it and finishes. Other codes are logged and otherwise
                                // ignored.
                                case 106:
                                        m_pdWait.show();
                                        break;
                                        
                                case 107:
                                        m_pdWait.dismiss();
                                        m_parentWindow.finish();
                                        break;
                                        
                        }
                }
        }
        


}

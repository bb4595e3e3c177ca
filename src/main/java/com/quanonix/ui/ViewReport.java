/*
 * Shows the summary screen: a tip saying either that all modules succeeded or which ones failed,
 * one row with its written count per module of type 0, an optional second tip, and a Done button.
 * registerFinishReceiver relies on checkParams having set phone and failedModules; it then builds
 * the first tip, calls createModInfo for the rows and second tip, and shows or invokes dialogs.
 * Done and the back key share the PbapDedupButton listener created in checkParams.
 */
package com.quanonix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.quanonix.service.DMIPhone;
import com.quanonix.service.DMIPhone.DMIPhoneModule;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredStamp;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;

import java.util.ArrayList;
import java.util.Objects;

public class ViewReport extends FooterViewController {

    public static String moduleNames[] = {"contacts,", "calendar,", "SMS,", "bookmark,",
            "photo,", "music,", "task,", "settings,", "alarm," };

    /**
     * Shared by the Done button and the back key.
     */
    PbapDedupButton doneListener = null;

    DMIPhone phone = null;

    /**
     * Filled from phone.getModuleTitles. An empty list selects the success tip; otherwise the
     * names are joined into the error tip.
     */
    ArrayList failedModules = new ArrayList();

    LinearLayout descriptionFrame = null;
    LinearLayout reportModList = null;

    LayoutInflater inflater = null ;


    public ViewReport() {
        tag = "[report]";
        activityClassName = this.getClass().getName();
        receiverEnabled = false;
    }

    void Dlg_pbap_dedup() {
        Logger.debug(tag, "enter Dlg_pbap_dedup");

        // Back, Cancel and OK each get their own listener. The dialog is registered under its
        // method name, as in the transfer screen.
        new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_pbap_dedup", activityParam)
                .setOnCancelListener(new ReportBackListener(this))
                .setTitle(R.string.UI_MSGBOX_TITLE_PBAP_DEDUP_1)
                .setMessage(R.string.UI_MSGBOX_TEXT_PBAP_DEDUP_1)
                .setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL, new ReportCancelListener(this))
                .setPositiveButton(R.string.UI_MSGBOX_BTN_OK,  new DedupOkListener(this)).show();

        Logger.debug(tag, "exit Dlg_pbap_dedup");
    }

    @Override
    Boolean registerFinishReceiver(){

        Logger.info(tag, "set_view()");

        this.setFooterMode(1);

        String tip1 = "";

        descriptionFrame = this.findViewById(R.id.descriptionFrame);

        String service= Context.LAYOUT_INFLATER_SERVICE;
        inflater = (LayoutInflater)getSystemService(service);


        reportModList = this.findViewById(R.id.reportModList);

        // Step 5, one past the step 4 set by the transfer screen.
        this.setStepProgress(5);

        setButtonText(secondaryButton, R.string.UI_BTN_Done, R.drawable.icon_btn_done_dark);

        primaryButton.setVisibility(View.GONE);

        //no error
        if (this.failedModules.size() == 0) {
            titleView.setText(R.string.UI_TITLE_SUMMARY);
            tip1 = getResources().getString(R.string.UI_TIP_REPORT_SUCCESS_1, phone.btDevice.name);
        } else { //has error
            titleView.setText(R.string.UI_TITLE_SUMMARY);
            String moduleString = "";
            int count = failedModules.size();

            // Names are joined with commas and the last one is added after the localized "and".
            // For example, [A, B] gives "A <and> B", because no comma is added when i equals count
            // - 2. [A, B, C] gives "A,B <and> C".
            if (count == 1) {
                moduleString = (String) failedModules.get(0);
            } else {
                for (int i = 0; i < (count - 1); i++) {
                    moduleString += (String) failedModules.get(i);
                    if(i != (count - 2)) {
                        moduleString += ",";
                    }
                }
                moduleString = String.format("%s %s %s", moduleString, this.getResString(R.string.UI_TEXT_AND),
                        (String) failedModules.get(count - 1));
            }
            tip1 = getResources().getString(R.string.UI_TIP_REPORT_ERROR_1, moduleString);
        }

        // Adds the module rows and sets or hides tipView2 before the dialogs run.
        createModInfo();

        // A restored activity that already has registered dialogs shows them again; a fresh one
        // with registered dialogs invokes the dialog methods.
        if (dialogManager.count() > 0) {
            if(hasActivityParam){
                dialogManager.showAll();
            }else{
                invokeDialogMethods();
            }

        } else {
            // With no dialogs registered, Done is disabled whenever Dlg_close_bt is among the
            // dialog methods.
            if (this.containsDialogMethod("Dlg_close_bt")) {
                this.secondaryButton.setEnabled(false);
            }
        }

        // Checked again after the branch above, so the dialog methods run whenever no dialog is
        // registered at this point.
        if(dialogManager.count() == 0){
            invokeDialogMethods();
        }

        tipView1.setText(tip1);
        LinearLayout.LayoutParams  param = (LinearLayout.LayoutParams)tipView1.getLayoutParams();
        // The horizontal margins reuse the Image_paddingTop dimension, and the bottom margin is
        // kept.
        int paddingLeftRight = (int)getResources().getDimension(R.dimen.Image_paddingTop);
        param.setMargins(paddingLeftRight, 0, paddingLeftRight, param.bottomMargin);
        tipView1.setLayoutParams(param);
        tipView1.setPadding(0, (int)getResources().getDimension(R.dimen.spacing_2), 0, tipView1.getPaddingBottom());


        this.secondaryButton.setOnClickListener(this.doneListener);
        Logger.debug(tag, "exit set_view");
        return true;
    }

    @Override
    Boolean checkParams(Object ... args) {

        Logger.debug(tag, "enter function set_in_arg");

        // Created before the phone_info check, so back still has a listener even when the check
        // fails.
        doneListener = new PbapDedupButton(this, this, "com.quanonix.ui.ViewAppFinish");

        if (hasParam("phone_info") == false) {
            Logger.error(tag, "cannot find phone_info");
            return false;
        }

        phone = (DMIPhone) getParam("phone_info");

        // The result decides between the success and error tips, and also whether tipView2 is
        // shown.
        failedModules = phone.getModuleTitles(this);

        Logger.error(tag, "failed modules:" + failedModules.toString());

        Logger.debug(tag, "oped modules" + phone.getModuleStates().toString());

        return true;
    }

    /**
     * Returns the title string, followed by " <and> " when num is 2, so the caller can append a
     * second title. For example, num 2 with the phonebook title gives "<phonebook> <and> ", which
     * createModInfo completes with the calendar title.
     */
    String getTip(int title, int num) {
        Logger.debug(tag, "enter getTip2");
        String mod = "";
        mod += this.getResString(title);
        if (num == 2) {
            mod += " ";
            mod += getString(R.string.UI_TEXT_AND);
            mod += " ";
        }
        Logger.debug(tag, "exit getTip2");
        return mod;
    }

    /**
     * Adds one row with a module title and its written count.
     * @param writeCount
     * @param titleText
     */
    void addReportModItem(Integer writeCount, String titleText) {
        Logger.debug(tag, "enter add_report_mod_item");

        // The first row turns on the list background and makes the list visible; later rows set
        // them again without effect.
        descriptionFrame.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_list_item_background));
        reportModList.setVisibility(View.VISIBLE);
        // The view is inflated with reportModList as parent for layout parameters but not
        // attached, and addView below attaches it.
        View view = inflater.inflate(R.layout.listitem_one_line_text_stamp, reportModList, false);

        HtcListItem1LineCenteredText bdText = (HtcListItem1LineCenteredText)view.findViewById(R.id.itemtext);
        bdText.setText(titleText);

        HtcListItem1LineCenteredStamp bdStamp = (HtcListItem1LineCenteredStamp)view.findViewById(R.id.itemstamp);
        bdStamp.setText(writeCount.toString());

        // The top divider is shown only on the first row, while every row gets its bottom divider.
        if (reportModList.getChildCount() == 0) {
            ImageView m_divider = (ImageView)view.findViewById(R.id.dividerTop);
            if (m_divider != null) {
                m_divider.setVisibility(View.VISIBLE);
            }
        }

        reportModList.addView(view);
        ImageView m_divider2 = (ImageView)view.findViewById(R.id.dividerBottom);
        if (m_divider2 != null) {
            m_divider2.setVisibility(View.VISIBLE);
        }

        Logger.debug(tag, "exit add_report_mod_item");
    }


    @Override
    //process back key
    void onBackKey() {
        Logger.debug(tag, "enter on_back_key");
        // Back does the same as Done; with no listener the activity closes with closeApp set.
        if (null == this.doneListener) {
            Logger.error(tag, "on_back_key,m_btnDonePress is null");
            closeApp = true;
            finish();
        } else {
            this.doneListener.onClick(null);
        }

        Logger.debug(tag, "exit on_back_key");
    }

    void exitTransferApp() {
        Logger.debug(tag, "enter exitTransferApp");

        AppFinisher.getInstance().finishApp(this);

        Logger.debug(tag, "exit exitTransferApp");
    }

    void createModInfo(){
        Logger.debug(tag, "enter create_mod_info");
        boolean bHasAccountData = true;
        String tip2 = "";

        // Account data is assumed present unless bHasAccountData is passed.
        if (hasParam("bHasAccountData")) {
            bHasAccountData = (Boolean)getParam("bHasAccountData");
        }
        Logger.debug(tag, String.format("bHasAccountData:%s", bHasAccountData));

        // With account data, pbap_index counts modules of type 0 and 1, and only type 0 sets
        // has_reltab. For example, types 0 and 1 give 2, so tip2 becomes the phonebook title, "
        // <and> ", then the calendar title. Type 0 alone gives 1 and only the phonebook title.
        boolean has_reltab = false;
        int pbap_index = 0;
        //show tip information
        for (int i=0; i<this.phone.modules.size(); i++) {
            DMIPhoneModule mod = this.phone.modules.get(i);
            Logger.info(tag, String.format("%s:writen count(%s)", mod.getDisplayName(this), mod.writeCount));
            if ((0 == (mod.moduleType)) && (bHasAccountData)) {
                pbap_index += 1;
                has_reltab = true;
            } else if ((1 == (mod.moduleType)) && (bHasAccountData)) {
                pbap_index +=1;
            }

            // Only type 0 modules get a report row, whether or not account data exists.
            if (0 == (mod.moduleType)) {
                addReportModItem(mod.writeCount, getResString(mod.getTitleResId()));
            }
        }

        if (has_reltab) {
            int contactIndex = pbap_index - 1;
            tip2 += getTip(R.string.UI_MOD_PHONEBOOK, pbap_index);
            if (pbap_index == 2) tip2 += getResString(R.string.UI_MOD_CALENDAR);
        }

        // The second tip is shown only when it has text and no module failed; otherwise the view
        // is hidden.
        if ((tip2.length() > 0) && (this.failedModules.size() == 0)) {
            tipView2.setText(String.format(getString(R.string.UI_TIP_REPORT_TIP2), tip2));
        } else {
            tipView2.setVisibility(View.GONE);
        }


        Logger.debug(tag, "exit create_mod_info");

    }


}

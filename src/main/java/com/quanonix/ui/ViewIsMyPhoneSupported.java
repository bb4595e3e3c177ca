/*
 * Second wizard step, acting on the maker and model the user picked. loadView runs checkParams
 * first, which reads the chosen index and the model list from innerMemory, stores selPhoneModel,
 * sets the two "Others" flags and builds selectModelNav. initWidgets then takes one of several
 * paths. An unlisted brand gets the not-in-list tip. An unlisted model ends with Done to
 * ViewAppFinish unless its maker's type is pbap, and a listed model moves on at once.
 */
package com.quanonix.ui;

import java.util.ArrayList;
import java.util.HashMap;

import android.view.View;

import com.quanonix.R;
import com.quanonix.log.Logger;
import org.w3c.dom.Document;

public class ViewIsMyPhoneSupported extends FooterViewController {
    String phoneMaker = "";
    String selectedModel = "";
    Document phoneTipXml = null;
    /**
     * Compared with both the maker and the model to detect the not-in-list choices.
     */
    final String otherLabel = "Others";

    ButtonClickListener selectModelNav = null;
    HashMap makerExtTypes = null;

     Boolean brandNotInList = false;
     Boolean modelNotInList = false;

     /**
      * Set in the constructor, so log lines carry this screen's tag from the start.
      */
     public ViewIsMyPhoneSupported() {
        tag = "[is my phone supported]";
        activityClassName = this.getClass().getName();
     }

    @Override
    Boolean initWidgets() {

        Logger.info(tag, "set_view()");

        setStepProgress(2);
        tipView2.setVisibility(View.GONE);
        // phone model selector handler
        primaryButton.setOnClickListener(selectModelNav);

        ButtonClickListener bcTemp = new ButtonClickListener(this, "");
        secondaryButton.setOnClickListener(bcTemp);

        if (brandNotInList) {
            Logger.info(tag, "brand not in list");
            titleView.setText(R.string.OTHER_PHONE_BRAND_MODEL);

            String str = String.format(getResString(R.string.UI_TIP_IsMyOldPhone_NotInList), "");
            // The maker is formatted as empty, which can leave a double space, and this collapses
            // it: "a %s b" becomes "a  b", then "a b".
            str = str.replaceAll("  ", " ");
            tipView1.setText(str);
        } else if (modelNotInList) {
            // The model counts as unsupported when the maker has no makerExtTypes entry or its
            // entry isn't "pbap", ignoring case; "PBAP" counts as supported.
            if (false == makerExtTypes.containsKey(phoneMaker) ||
                (false == ((String)makerExtTypes.get(phoneMaker)).equalsIgnoreCase("pbap"))) {
                Logger.info(tag, "brand in list, model not in list, not support pbap");

                // done
                setButtonText(secondaryButton, R.string.UI_BTN_Done, R.drawable.icon_btn_done_dark);
                // Replaces the earlier listener, so Done leads to ViewAppFinish.
                secondaryButton.setOnClickListener(new ButtonClickListener(this, "com.quanonix.ui.ViewAppFinish"));
                titleView.setText(String.format(getResString(R.string.UI_TITLE_IsMyOldPhone_OtherModel), phoneMaker));
                tipView1.setText(String.format(getResString(R.string.UI_TITLE_TIPS_UNSUPPORTED), phoneMaker));
            } else {
                Logger.info(tag, "brand in list, model not in list, support pbap");
                titleView.setText(String.format(getResString(R.string.UI_TITLE_IsMyOldPhone_OtherModel), phoneMaker));
                tipView1.setText(String.format(getResString(R.string.UI_TIP_IsMyOldPhone_NotInList), phoneMaker));
            }
        }
        else {
            Logger.info(tag, "brand in list, model in list");
            // Maker and model are both listed, so the screen clicks the secondary button itself at
            // once.
            bcTemp.onClick(secondaryButton);
        }
        return true;
    }

    @Override
    Boolean checkParams(Object[] params) {
        // All four keys must be present, or loadView finishes the app; phonetipxml is read below
        // without a check and may be null.
        if (hasParam("phoneModelSelector") == false) {
            return false;
        }
        if (hasParam("phoneModels") == false) {
            return false;
        }
        if (hasParam("selPhoneMaker") == false) {
            return false;
        }
        if (hasParam("makerExtType") == false) {
            return false;
        }
        Integer selected = (Integer) getParam("phoneModelSelector");
        ArrayList modelList = (ArrayList) getParam("phoneModels");
        // A negative index also fails the check.
        if (selected < 0) {
            return false;
        }
        selectedModel = (String) modelList.get(selected);
        // Stored for later use; ViewNotSupportedModel reads selPhoneModel.
        putParam("selPhoneModel", selectedModel);
        Logger.debug(tag, String.format("model:%d,%d", modelList.size(), selected));

        phoneMaker = (String) getParam("selPhoneMaker");
        phoneTipXml = (Document) getParam("phonetipxml");
        makerExtTypes = (HashMap) getParam("makerExtType");
        brandNotInList = otherLabel.equals(phoneMaker);
        modelNotInList = otherLabel.equals(selectedModel);
        Logger.info(tag, "coming arg:(phone maker:)" + phoneMaker + " (phone model:)" + selectedModel);

        selectModelNav = new ButtonClickListener(this, "com.quanonix.ui.ViewSelectModel");
        return true;
    }


    @Override
    void onBackKey() {
        // This is null only if checkParams returned before building it; the app is then flagged to
        // close and this activity finishes. Otherwise back returns to ViewSelectModel.
        if (null == selectModelNav) {
            Logger.error(tag, "on_back_key,m_btnBackPress is null");
            closeApp = true;
            finish();
        } else {
            selectModelNav.onClick(null);
        }
    }

}

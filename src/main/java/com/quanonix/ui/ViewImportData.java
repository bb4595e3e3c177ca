/*
 * First wizard step, at 20% progress. initWidgets fits the layout to the orientation, sets the
 * title, tips and images, deals with held dialogs, and points the secondary button at
 * ViewSelectManufacturer. The first back press goes to ViewAppFinish, and a rotation rebuilds the
 * whole view through loadView.
 */
package com.quanonix.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanonix.R;
import com.quanonix.log.Logger;

public class ViewImportData extends FooterViewController {

    boolean backKeyPressed = false;

    @Override
    Boolean initWidgets() {
        tag = "[import data]";
        Logger.info(tag, "set_view()");
        setFooterMode(1);

        LinearLayout lineMain = (LinearLayout) findViewById(R.id.LinearLayoutMain);

        if (lineMain != null) {
            // In landscape the main block fills its parent, and the text block loses its top and
            // bottom padding but keeps left and right.
            int orientation = getOrientation();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lineMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                LinearLayout middle = (LinearLayout) findViewById(R.id.LinearLayoutText);
                if (middle != null) {
                    middle.setPadding(middle.getPaddingLeft(), 0, middle.getPaddingRight(), 0);
                }
            }
        }

        // change the title
        titleView.setText(R.string.app_name);

        ImageView centerImage = (ImageView) findViewById(R.id.CenterImage);
        if (centerImage != null) {
            centerImage.setVisibility(View.VISIBLE);
        }
        LinearLayout divLine = (LinearLayout) findViewById(R.id.Lineardiv);
        if (divLine != null) {
            divLine.setVisibility(View.VISIBLE);
        }


        // Held dialogs are re-shown only when hasActivityParam is set; with none held, a
        // Dlg_close_bt dialog method disables the secondary button.
        if (dialogManager.count() > 0) {
            if (hasActivityParam == true) {
                dialogManager.showAll();
            }
        } else if (containsDialogMethod("Dlg_close_bt")) {
            secondaryButton.setEnabled(false);
        }

        setStepProgress(1);
        tipView1.setText(R.string.UI_TIP_ImDa_35);
        tipView2.setText(R.string.UI_TIP_ImDa_2);
        // Left and right use Content_Padding_LR, top uses Text_Padding_Top, and bottom is 0.
        tipView2.setPadding((int) getResources().getDimension(R.dimen.Content_Padding_LR),
                (int) getResources().getDimension(R.dimen.Text_Padding_Top),
                (int) getResources().getDimension(R.dimen.Content_Padding_LR), 0);

        ButtonClickListener MyhandleButton = new ButtonClickListener(this, "com.quanonix.ui.ViewSelectManufacturer");
        secondaryButton.setOnClickListener(MyhandleButton);

        // log the version
        try{
            // Logs this app's versionName; a NameNotFoundException is printed and the setup
            // carries on.
            PackageInfo pInfo = this.getPackageManager().
                    getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            Logger.info(tag, version);
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return true;
    }

    @Override
    Boolean checkParams(Object[] params) {
        // Needs no inputs, so loadView never takes its finish branch for this screen.
        return true;
    }


    @Override
    void onBackKey() {


        // The flag is kept in activityParam, which is saved with the instance state, so only the
        // first back press navigates, even after recreation.
        backKeyPressed = activityParam.getBoolean("bBackKey", false);
        if (backKeyPressed == false) {
            backKeyPressed = true;
            activityParam.putBoolean("bBackKey", backKeyPressed);
            ButtonClickListener MyhandleButton = new ButtonClickListener(this, "com.quanonix.ui.ViewAppFinish");
            // Calling onClick directly navigates without a clicked view.
            MyhandleButton.onClick(null);
        }

    }

    @Override
    void onOrientationChanged() {
        // Rebuilding sets the layout again and reruns initWidgets, so the landscape tweaks match
        // the new orientation.
        loadView();
    }

}

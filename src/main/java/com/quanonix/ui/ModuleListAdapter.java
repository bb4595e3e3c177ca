/*
 * Adapter that renders the per-module rows of ViewReadWriteData from a list of maps. Each row's
 * image value is compared with the owner's in-progress, failed and done values to choose which
 * status widgets show. The row whose id equals the static ViewReadWriteData.moduleId also shows a
 * progress bar with the static wroteCount and progress, which MessageHandler updates. Rows are
 * display-only, because isEnabled returns false for every position.
 */
package com.quanonix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem1LineTextProgressBar;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

import java.util.List;
import java.util.Map;

class ModuleListAdapter extends BaseAdapter {
    /**
     * Map keys read from each row, by index: 0 is the text, 1 the error text, 2 the status image
     * value and 3 the id. The id lookup below uses the literal key.
     */
    private String[] keys = new String[]{"string", "err_status", "image", "id"};
    private int layoutId = 0;
    final ViewReadWriteData owner;
    private List items;
    private LayoutInflater inflater;

    public ModuleListAdapter(ViewReadWriteData owner, List items, int layout) {
        this.owner = owner;
        this.items = items;
        this.layoutId = layout;
        this.inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval;
        // Only a null convertView is inflated; a recycled row keeps its widgets and is
        // reconfigured below.
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutId, parent, false);
        }
        Map data = (Map) this.items.get(position);
        // A null map gives the list a null view for that position.
        if (data == null) {
            retval = null;
        } else {
            HtcListItem1LineTextProgressBar htcListItem = (HtcListItem1LineTextProgressBar) convertView.findViewById(R.id.item_1line_progress_rw);
            ProgressBar progressBar = htcListItem.getProgressBar();
            HtcListItem2LineText listItem2Line = (HtcListItem2LineText) convertView.findViewById(R.id.text1);
            HtcCheckBox checkBox = (HtcCheckBox) convertView.findViewById(R.id.checkbox_status);
            ImageView image = (ImageView) convertView.findViewById(R.id.IVCheckboxStatus);
            Object objStatus = data.get(this.keys[2]);
            // The status value must be an Integer. In progress hides the checkbox, the second line
            // and the icon. Failed shows the error icon with the second line. Done shows a checked
            // box. Any other value is only logged, and the widgets keep their previous state.
            if (((Integer) objStatus).intValue() == this.owner.imageInProgress) {
                checkBox.setVisibility(View.GONE);
                listItem2Line.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
            } else if (((Integer) objStatus).intValue() == this.owner.imageFailed) {
                listItem2Line.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                image.setImageResource(R.drawable.mark_error);
            } else if (((Integer) objStatus).intValue() == this.owner.imageDone) {
                listItem2Line.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
            } else {
                Logger.error(this.owner.tag, String.format("error value:%s", objStatus.toString()));
            }
            // Only the row matching the static moduleId gets the bar. Its max is 100, so progress
            // is a percentage: for example, progress 40 fills 40 of 100.
            if (((Integer) data.get("id")).intValue() == ViewReadWriteData.moduleId) {
                progressBar.setVisibility(View.VISIBLE);
                htcListItem.setStampText(ViewReadWriteData.wroteCount);
                progressBar.setMax(100);
                progressBar.setProgress(ViewReadWriteData.progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            Object objString = data.get(this.keys[0]);
            // A missing text shows as empty in both line widgets.
            String string = objString == null ? "" : objString.toString();
            if (string == null) {
                string = "";
            }
            htcListItem.setPrimaryText(string);
            listItem2Line.setPrimaryText(string);
            Object errStatus = data.get(this.keys[1]);
            // Absent or empty error text hides the second line's secondary text; otherwise that
            // text is shown.
            if (errStatus == null || errStatus.toString().length() == 0) {
                listItem2Line.setSecondaryTextVisibility(View.GONE);
            } else {
                listItem2Line.setSecondaryTextVisibility(View.VISIBLE);
                listItem2Line.setSecondaryText(errStatus.toString());
            }
            retval = convertView;
        }
        return retval;
    }
}

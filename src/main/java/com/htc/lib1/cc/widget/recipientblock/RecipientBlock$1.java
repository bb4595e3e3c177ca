/*
 * Image button that, on every visibility change, resizes the owning block's mImageButton. It gets
 * the full action-button width when visible and zero width otherwise, so a hidden button takes no
 * horizontal room.
 */
package com.htc.lib1.cc.widget.recipientblock;

import android.content.Context;
import android.view.View;

import com.htc.lib1.cc.widget.HtcImageButton;

class RecipientBlock$1 extends HtcImageButton {
    final RecipientBlock recipientBlock;

    RecipientBlock$1(RecipientBlock recipientBlock, Context context) {
        super(context);
        this.recipientBlock = recipientBlock;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A visibility of 0 is View.VISIBLE; INVISIBLE and GONE both collapse the width to 0.
        this.recipientBlock.mImageButton.getLayoutParams().width = visibility == 0 ? ResUtils.getInputFieldActionButtonWidth(getContext()) : 0;
    }
}

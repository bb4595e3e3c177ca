/*
 * Subclass of ViewHowToEnableBT whose constructor only sets tag to "DMIUI".
 */
package com.quanonix.ui;

public class DMIUI extends ViewHowToEnableBT {  

    public DMIUI() {
		super();
		tag = "DMIUI";
	}
}

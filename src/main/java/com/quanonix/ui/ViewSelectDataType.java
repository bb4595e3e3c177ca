package com.quanonix.ui;

import java.util.ArrayList;

/**
 * Selection state of the data-type screen. The current flow goes from pairing straight to the
 * transfer, so only this static state is kept; PairingMessageHandler resets it for each new phone.
 */
public class ViewSelectDataType {
	static ArrayList dataTypes = null;
	static ArrayList accountItems = null;
	static ArrayList phoneItems = null;
	static int selectionPb = 0;
	static int selectionCal = 0;
	static int selectIndex = 0;
	static ArrayList accounts = new ArrayList();
	static ArrayList googleAccounts = new ArrayList();
	static ArrayList exchangeAccounts = new ArrayList();
	static SelectionList selectedItems = null;
}

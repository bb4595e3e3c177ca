package com.quanonix;

import android.content.Intent;
import android.os.Message;

import com.quanonix.log.Logger;
import com.quanonix.pim.CPimMgr;
import com.quanonix.publicobj.Item;
import com.quanonix.publicobj.ItemArray;
import com.quanonix.publicobj.TaskParameter;

/**
 * Static, so it is shared by every instance; the constructor resets it to zero, and each write
 * that does not return 20004 increments it and sends it to uiHandler as arg1 of message 413.
 */
public class WriteThread extends BaseThread implements HANDLEMSG {
	private final String TAG = "WriteThread";
	protected ItemArray itemArray = null;
	public static int iWrittenCount = 0;
	public boolean mismatch = false;
	private CPimMgr pimManager = null;
	/**
	 * Only handleMessage sets this, on message 104 with arg1 0. run() then makes one last pass,
	 * and it skips the rollback only when this is true and ThreadErrorCode is 0.
	 */
	private Boolean bLastPacket = false;

	public WriteThread(TaskParameter tParam, ItemArray itemArray) {
		this.itemArray = itemArray;
		this.itemArray.Reset();
		contentType = tParam.contentType;
		context = tParam.context;
		pimManager = new CPimMgr(context.getContentResolver(),
				context.getResources(), contentType);
		bLastPacket = false;

		bExitThread = false;
		uiHandler = tParam.uiHandler;
		ThreadErrorCode = 0;

		// Registers this object so that messages delivered to writeHandler reach handleMessage.
		writeHandler.SetInterface(this);
		mismatch = false;
		iWrittenCount = 0;
	}

	public void SetCancelFlag(int nFlag) {
		super.SetCancelFlag(nFlag);
		// Across this class, a CancelFlag of 0 is treated as a cancel. Error code 4 is recorded
		// and bPopupCancel is cleared so run() stops waiting on it.
		if (CancelFlag == 0) {
			ThreadErrorCode = 4;
			bPopupCancel = false;
		}
	}
	
	synchronized public void psClientSyncBegin() {
		// broadcast psClient sync begin
		if (contentType == 0) {
			Intent intent = new Intent("psclient.intent.action.sync_begin");
			context.sendBroadcast(intent);
		}
	}

	synchronized public void psClientSyncEnd() {
		// broadcast psClient sync end
		if (contentType == 0) {
			Intent intent = new Intent("psclient.intent.action.sync_end");
			context.sendBroadcast(intent);
		}
	}

	public void Quit() {

		itemArray.Reset();
		Logger.d(TAG, "ExitThread exit Quit.");
		bExitThread = true;
		bLastPacket = false;
		super.Quit();
	}

	private synchronized void SetLastFlag(Boolean bFlag) {
		bLastPacket = bFlag;
	}

	private synchronized Boolean GetLastFlag() {
		return bLastPacket;
	}

	public synchronized void handleMessage(Message msg) {
		switch (msg.what) {
		case 104:
			// An arg1 of 0 marks normal parser completion. Any other value is stored as the error
			// code and ends the loop in run().
			if (msg.arg1 == 0) {
				Logger.d(TAG, "Parser over message recved.");
				SetLastFlag(true);
			} else {
				ThreadErrorCode = msg.arg1;
				bExitThread = true;
				Logger.d(TAG, "Parser failed message recved.");
			}
			break;
		}
	}

	public int doWriteData() {
		int count = 0;
		int i, ret = 0;
		count = itemArray.GetItemCount();

		Item objItem;

		// Walks from the last index down so that RemoveItem(i) never shifts an index still to be
		// visited. For example, with 3 items, indices 2, 1 and 0 are written and removed in that
		// order.
		for (i = count - 1; i >= 0; i--) {
			if (CancelFlag == 0 || bExitThread) {
				ret = 0;
				break;
			}
			objItem = itemArray.GetItemAt(i);

			Logger.i(TAG, "begin to write...");

			ret = pimManager.addNewOnePim(contentType, objItem, false);


			// mismatch is set once and never cleared here, so only the first 20034 is logged.
			if (ret == 20034 && !mismatch) {
				Logger.e(TAG, "*****FOUND MISMATCH,ret = " + ret);
				mismatch = true;
			}
			ASSERT(ret, 3);
			

			itemArray.RemoveItem(i);
			if (ret != 20004) {
				iWrittenCount++;
				uiHandler.sendMessage(uiHandler.obtainMessage(413, iWrittenCount, 0));
			}

			// A result of 20019 ends the batch at once, after its item is already removed. The
			// value is returned so run() can record it as the error code.
			if (ret == 20019)
				break;

		}
		return ret;
	}

	public void ClearWrittenData() {
		pimManager.DeleteData(contentType);

	}

	public void run() {
		Thread_isRunning = true;
		psClientSyncBegin();
		try {
			while (!bExitThread) {
				if (bPopupCancel) {

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					continue;
				}
				int Ret = doWriteData();
				if (Ret == 20019) {
					ThreadErrorCode = 20019;
					break;
				}

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (CancelFlag == 0) {
					ThreadErrorCode = 4;
					Logger.d(TAG, "Cancel exit Write thread.");
					break;
				}

				// Once the last-packet flag is seen, one more pass writes items queued before it
				// was set. A call with a null item and true then ends the writes in CPimMgr.
				if (GetLastFlag()) {
					Logger.d(TAG, "Last Flag exit Write thread.");
					Ret = doWriteData();
					pimManager.addNewOnePim(contentType, null, true);
					ThreadErrorCode = 0;
					bExitThread = true;
				}

				if (Ret == 20019) {
					ThreadErrorCode = 20019;
					break;
				}

				// Holds between passes while bPopupCancel is set; SetCancelFlag clears it when
				// cancelling.
				while (bPopupCancel) {

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "Write data Exception");
			ThreadErrorCode = 3;
		}

		// Cancellation overrides any earlier error code, including the 3 set by an exception.
		if (CancelFlag == 0) {
			ThreadErrorCode = 4;
			Logger.d(TAG, "end  Write thread.");
		}
		
		uiHandler.sendMessage(uiHandler.obtainMessage(406, 100, 0));

		Logger.d(TAG, "ExitThread exit Write thread.");

		// Roll back what was written unless the whole transfer completed without error
		if (0 != ThreadErrorCode || !GetLastFlag()) {
			ClearWrittenData();
		}

		psClientSyncEnd();
		writeHandler.Quit();
		Thread_isRunning = false;

	}

}

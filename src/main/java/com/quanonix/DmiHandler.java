/*
 * Runs a transfer as a sequence of modules, each one a SyncSession that init builds from the
 * phone's enabled modules. runTasks runs directly or, through runAsync, on a DmiRunThread. It
 * calls doOneTask for each module. doOneTask clears stale records and starts a writer, a parser
 * and a reader whose class is chosen by reflection, then blocks in sendModuleResult until all
 * three are inactive and reports the outcome. Progress and results go out as integer messages on
 * the handler. abort, pauseTransfer and cancelThreads act only through shared flags that the
 * running threads and runTasks read. init must run first, since it sets the context, handler and
 * sessions.
 */
package com.quanonix;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.quanonix.cache.ItemCache;
import com.quanonix.calendar.ProviderUtils;
import com.quanonix.data.FieldSetList;
import com.quanonix.data.SyncSession;
import com.quanonix.data.TransferConfig;
import com.quanonix.log.Logger;
import com.quanonix.log.ModuleNames;
import com.quanonix.serializer.ConfigLoader;
import com.quanonix.serializer.PhoneSetting;
import com.quanonix.service.DMIMsgParam;
import com.quanonix.service.DMIPhone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;

// Drives the read, parse and write threads for each configured module.
public class DmiHandler {
	private final String tag = "DmiHandler";

	Handler handler;
	ReadThread reader = null;
	ParseThread parser = null;
	SyncWriteThread writer = null;
	/**
	 * Indexed by module type 0-8; doOneTask skips a module whose slot is null.
	 */
	SyncSession tasks[] = new SyncSession[9];
	int moduleCount = 0;// module count
	int completedCount = 0; // module count finished
	boolean cancelled = false; // user cancelled?
	public static boolean isNewVersion = false;

	/**
	 * Shared by every writer and parser that startThreads builds.
	 */
	public static FieldSetList config = new FieldSetList();
	/**
	 * Set in doOneTask when completedCount reaches moduleCount, and reset by runTasks.
	 */
	public static boolean allTasksDone = false;
	Context context = null;
	String phoneKey;

	/**
	 * Runs one module on the calling thread. It does only the cleanup when the module has no
	 * session or a worker from an earlier module is still active.
	 */
	void doOneTask(int module) {
		Logger.info(tag, "enter function doOneTask, module id = " + module);
		// Clearing here and again at the end means each module starts and ends with an empty item
		// cache and no saved items.
		ItemCache.items.clear();
		SyncWriteThread.clearSavedItems(context);
		// Runs even when the module is skipped, so leftover records are removed either way.
		clearRecords(module);
		if ((tasks[module] != null) && (busyThreadCode() == 0)) {
			completedCount++;
			// A module is counted when it starts, not when it succeeds; e.g. with moduleCount 3,
			// the third started module sets allTasksDone.
			allTasksDone = (completedCount == moduleCount);
			
			handler.sendMessage(handler.obtainMessage(401, module, 0));
			handler.sendMessage(handler.obtainMessage(406, 0, 0));
			
			
			long nSystime = System.currentTimeMillis();

			// startThreads returns as soon as the threads are started; the waiting happens in
			// sendModuleResult.
			startThreads(tasks[module]);
			Logger.log("Write " + ModuleNames.names[module] + " Task ");
			
			// send sync module result: success/fail
			sendModuleResult(module);
			handler.sendMessage(handler.obtainMessage(410));
			Logger.log(ModuleNames.names[module] + " time "
					+ String.valueOf(System.currentTimeMillis() - nSystime));
			// notify when the writer found a data mismatch
			if (module == 0 && writer.mismatchFound) {
				handler.sendMessage(handler.obtainMessage(408));
			}
		}
		ItemCache.items.clear();
		SyncWriteThread.clearSavedItems(context);
		Logger.info(tag, "exit function doOneTask, module id = " + module);
	}

	/**
	 * Polls every 100 ms until no worker is active and ReadThread.progressFlag is false, then
	 * reports the module in message 402 (arg1 is the module, arg2 is
	 * SyncWriteThread.lastWriteCount). abort clears progressFlag, which ends the second wait.
	 */
	private void sendModuleResult(int module) {
		while (busyThreadCode() != 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		while (ReadThread.progressFlag) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// A cancelled module sends 407 in place of 402.
		if (cancelled) {
			handler.sendMessage(handler.obtainMessage(407));			
			return;
		}
		DMIMsgParam p = new DMIMsgParam();
		// Success needs every worker result at 0 and lastStatus still -1; e.g. all results at 0
		// after a cancelThreads call, which sets lastStatus to 0, are reported as a failure.
		if (getErrorCode() == 0
				&& BaseThread.lastStatus == -1) {
			// version 41 expects a DMIMsgParam instead of an Integer
			if (41 == context.getResources()
					.getInteger(R.integer.dmihandler_ver)) {
				p.type = 1;
				handler.sendMessage(handler.obtainMessage(
						402, module,
						SyncWriteThread.lastWriteCount, p));
			} else {
				// Other versions send the outcome as an Integer object: 1 for success, 0 for
				// failure.
				handler.sendMessage(handler.obtainMessage(
						402, module,
						SyncWriteThread.lastWriteCount, 1));
			}
		} else {
			if (41 == context.getResources()
					.getInteger(R.integer.dmihandler_ver)) {
				p.type = 0;
				handler.sendMessage(handler.obtainMessage(
						402, module,
						SyncWriteThread.lastWriteCount, p));
			} else {
				handler.sendMessage(handler.obtainMessage(
						402, module,
						SyncWriteThread.lastWriteCount, 0));
			}
		}
	}

	/**
	 * Looks up one setting type for phoneKey and applies it to every configured session.
	 */
	private void applySettings() {
		PhoneSetting.SettingType settingType = ConfigLoader.findSettingType(context,
				phoneKey);
		for (int i = 0; i < 9; i++) {
			if (tasks[i] != null) {
				tasks[i].applySettings(settingType);
			}
		}
	}

	/**
	 * Returns 1, 2 or 3 for the first of reader, parser and writer that is still active, or 0 when
	 * none is; a null thread counts as idle.
	 */
	private int busyThreadCode() {
		if ((reader != null) && reader.active) {
			return 1;
		} else if ((parser != null) && parser.active) {
			return 2;
		} else if ((writer != null) && writer.active) {
			return 3;
		}
		return 0;
	}

	public void runAsync() {
		new DmiRunThread(this).start();
	}

	/**
	 * Runs modules 0, 1, 2, 3 and 6 in that order and stops after the current module once
	 * cancelled is set. It then deletes the data files and sends 407 on cancel, 405 otherwise.
	 * Sessions that init builds for other module types are not run here.
	 */
	public void runTasks() {
		applySettings();
		allTasksDone = false;
		// Module 0 runs before the loop, so a cancel during it skips the loop entirely.
		doOneTask(0);
		// The body runs at most once; the final break ends it, and the loop only gives the early
		// breaks a target.
		while (!cancelled) {
			doOneTask(1);
			if (cancelled)
				break;
			doOneTask(2);
			if (cancelled)
				break;

			// A failed module 2 whose reader class is SyncML12ReadThread runs once more with its
			// session state advanced.
			if (getErrorCode() != 0
					&& BaseThread.lastStatus == -1) {
				if (tasks[2] != null
						&& tasks[2].componentSettings.className
								.equalsIgnoreCase("com.quanonix.SyncML12ReadThread")) {
					tasks[2].state++;
					completedCount--; // the retry repeats a module already counted
					doOneTask(2);
				}
				if (cancelled)
					break;
			}

			doOneTask(3);
			if (cancelled)
				break;

			doOneTask(6);
			if (cancelled)
				break;
			break;
		}
		// Runs on both the cancel path and the normal path, after the last module has finished.
		clearDataFiles();

		if (cancelled) {
			handler.sendMessage(handler.obtainMessage(407));
		} else {
			handler.sendMessage(handler.obtainMessage(405));
		}

	}

	/**
	 * Stores the context and handler, and resets the counters, the cancel flag and the session
	 * table. It then creates a session for each module that is enabled and has status 3.
	 */
	public void init(DMIPhone phoneAttr, Context android_context, Handler h) {
		context = android_context;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					"com.quanonix", 0);
			int curVersion = pi.versionCode;
			// isNewVersion is static and keeps its earlier value if the package lookup fails.
			isNewVersion = (curVersion > 5000) ? true : false;
			Logger.info(tag, "TransferData Version is " + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		handler = h;
		// The same TransferConfig object goes to every session. serviceName and packageName are
		// reassigned for each module, while deviceUuids gets one entry per module type.
		TransferConfig c = new TransferConfig();
		c.device = phoneAttr.btDevice.address;
		c.handler = h;
		c.context = context;
		c.deviceName = phoneAttr.configInfo;
		phoneKey = phoneAttr.processType;
		moduleCount = 0; // reset to 0
		tasks = new SyncSession[9]; // drop sessions from an earlier init
		completedCount = 0; // reset to 0
		cancelled = false; // an abort ends only its own run
		for (int i = 0; i < phoneAttr.modules.size(); i++) {
			// moduleType indexes tasks, so it must lie in 0-8.
			DMIPhone.DMIPhoneModule m = phoneAttr.modules
					.get(i);
			if (m.enabled && (m.status == 3)) {
				Logger.debug(tag, "add module: " + m.moduleType);
				moduleCount++;
				c.deviceUuids[m.moduleType] = m.mode;
				c.serviceName = m.summary;
				c.packageName = m.name;
				tasks[m.moduleType] = new SyncSession(m.moduleType,
						ModuleNames.names[m.moduleType], c);
			}
		}
	}

	/**
	 * Also redirects the current workers, so their messages reach the new handler mid-module.
	 */
	public void setHandler(Handler newHandler) {
		handler = newHandler;
		if (reader != null) {
			reader.handler = newHandler;
		}
		if (parser != null) {
			parser.handler = newHandler;
		}
		if (writer != null) {
			writer.handler = newHandler;
		}
	}

	/**
	 * paused is static, so it affects every BaseThread at once.
	 */
	public void pauseTransfer() {
		BaseThread.paused = true;
	}

	public void resumeTransfer() {
		BaseThread.paused = false;
	}

	public void disableReader() {
		if (reader != null) {
			reader.waitingForUi = false;
		}
	}

	/**
	 * Sets the shared lastStatus to 0 through whichever workers exist, which makes
	 * sendModuleResult report the current module as failed; the threads themselves keep running.
	 */
	public void cancelThreads() {
		Logger.trace(tag, " " + (reader == null));
		if (reader != null) {
			reader.setLastStatus(0);
		}

		if (parser != null) {
			parser.setLastStatus(0);
		}

		if (writer != null) {
			writer.setLastStatus(0);
		}
	}

	/**
	 * Returns the first non-zero result in the order reader, parser, writer. It returns 0 only
	 * when all three exist with result 0, and 1 otherwise; e.g. reader and parser at 0 with writer
	 * null gives 1.
	 */
	public int getErrorCode() {
		if ((reader != null) && (reader.resultCode != 0)) {
			Logger.trace(tag, "read error: " + reader.resultCode);
			return reader.resultCode;
		} else if ((parser != null)
				&& (parser.resultCode != 0)) {
			Logger.trace(tag, "Parser error: " + parser.resultCode);
			return parser.resultCode;
		} else if ((writer != null)
				&& (writer.resultCode != 0)) {
			Logger.trace(tag, "write error: " + writer.resultCode);
			return writer.resultCode;
		} else if (((reader != null) && (reader.resultCode == 0))
				&& (parser != null && (parser.resultCode == 0))
				&& (writer != null && (writer.resultCode == 0))) {
			// if reader, parser and writer are all success, return success
			Logger.trace(tag, "all success ");
			return 0;
		}
		return 1;
	}

	/**
	 * Sends 410, marks the reader and this handler as cancelled, and clears progressFlag so a
	 * waiting sendModuleResult can finish.
	 */
	public void abort() {
		handler.sendMessage(handler.obtainMessage(410));
		disableReader();
		if (reader != null) {
			reader.cancelled = true;
		}
		cancelled = true;
		ReadThread.progressFlag = false;
	}

	// creates the read thread named by the session's settings
	void startReader(SyncSession x) {
		try {
			// The class must be a ReadThread with a public constructor that takes a SyncSession;
			// any failure is logged, and cancelThreads then marks the module failed.
			Constructor cr = Class.forName(x.componentSettings.className)
					.getConstructor(new Class[] { SyncSession.class });
			reader = (ReadThread) cr.newInstance(x);
			Logger.trace(tag, reader.toString());
			reader.start();
		} catch (Exception ex) {
			Logger.error(tag, "ERROR: Cause:");
			ex.printStackTrace();
			cancelThreads();
		}
	}

	/**
	 * Resets lastStatus to -1 so that a cancel in an earlier module does not fail this one; the
	 * writer and parser start before the reader.
	 */
	void startThreads(SyncSession x) {
		BaseThread.lastStatus = -1;
		writer = new SyncWriteThread(x, config);
		Logger.trace(tag, writer.toString());
		writer.start();
		parser = new ParseThread(x, config);
		Logger.trace(tag, parser.toString());
		parser.start();
		startReader(x);
	}

	public DmiHandler() {
	}

	/**
	 * Deletes content-provider rows whose URIs were listed one per line in the module's file,
	 * sending message 416 with arg1 0 before and arg1 1 after. It returns early when this app's
	 * versionCode exceeds 6000; if the package lookup fails, that is logged and deletion goes
	 * ahead.
	 */
	private void clearRecords(int tmp) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				if (pi.versionCode > 6000) {
					Logger.info(tag, "version code > 6000.");
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// delete the records listed in the module's file from an earlier run
		Logger.debug(tag, "CheckAndDelete in: " + tmp);
		// E.g. module 2 reads the file named "2" in the directory that getDir("local") returns.
		File file = new File(context.getDir("local",
				Context.MODE_PRIVATE), String.valueOf(tmp));
		if (file.exists() && (file.length() != 0)) {
			handler.sendMessage(handler.obtainMessage(416, 0, 0));
			ContentResolver cr = null;
			BufferedReader brr = null;
			int counter = 0;
			try {
				cr = context.getContentResolver();
				brr = new BufferedReader(new FileReader(file));
				Logger.debug(tag, "clear data begin.");
				for (String line = brr.readLine(); line != null; line = brr
						.readLine()) {
					counter++;
					// Blank lines are skipped; a row that fails to delete is logged and the rest
					// still run.
					if (line.length() > 0) {
						try {
							ProviderUtils.delete(
									cr, Uri.parse(line), null, null);
							Logger.debug(tag, "del: " + counter);
						} catch (Exception ex) {
							Logger.warn(tag, "clear data exception");
							ex.printStackTrace();
						}
					}
				}
				Logger.debug(tag, "clear data end.");
				// The file is removed only after every line has been read; an exception while
				// reading leaves it in place.
				if (file.delete()) {
					Logger.debug(tag, "" + tmp + " delete successful.");
				}
			} catch (Exception ex) {
				Logger.warn(tag, "CheckAndDelete exception");
				ex.printStackTrace();
			} finally {
				if (null != brr)
					try {
						brr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			handler.sendMessage(handler.obtainMessage(416, 1, 0));
		} else {
			Logger.debug(tag, "" + tmp + " no record or 0 length");
		}

	}

	/**
	 * Deletes every entry in the "local" directory, including the record files that clearRecords
	 * reads. A failed delete is logged for each file, and a null listing ends in the catch.
	 */
	private void clearDataFiles() {
		Logger.debug(tag, "ClearDataFile in");
		try {
			File dataPath = context.getDir("local", Context.MODE_PRIVATE);
			if (dataPath != null && dataPath.exists()) {
				File[] files = dataPath.listFiles();
				int count = files.length;
				Logger.debug(tag, "file count: " + count);
				for (File file : files) {
					if (file.delete()) {
						Logger.debug(tag, "deleted: " + file.getName());
					} else {
						Logger.debug(tag, "delete failed: " + file.getName());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Logger.debug(tag, "ClearDataFile out");
	}
}

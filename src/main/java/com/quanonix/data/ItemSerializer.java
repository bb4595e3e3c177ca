package com.quanonix.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import com.quanonix.log.Logger;

/**
 * Keeps records in the app's private files named "fditem_...", so that the parser does not hold
 * every record in memory until the writer has stored it.
 */
public class ItemSerializer {

	private static final String PREFIX = "fditem_";

	/** Returns the file name, or "" when the record could not be written. */
	public static String writeFieldSet(Context context, FieldSet set) {
		try {
			File file = File.createTempFile(PREFIX, "", context.getFilesDir());
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(set);
			} finally {
				out.close();
			}
			return file.getName();
		} catch (Exception e) {
			Logger.logException("ItemSerializer", "writeFieldSet failed", e);
			return "";
		}
	}

	/** Returns null when the file is missing or holds no record. */
	public static FieldSet readFieldSet(Context context, String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
			try {
				return (FieldSet) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.logException("ItemSerializer", "readFieldSet failed: " + name, e);
			return null;
		}
	}

	/** The whole file as UTF-8 text, or null when it cannot be read. */
	public static String readString(Context context, String name) {
		try {
			FileInputStream in = context.openFileInput(name);
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.logException("ItemSerializer", "readString failed: " + name, e);
			return null;
		}
	}

	public static void deleteItemFile(Context context, String name) {
		context.deleteFile(name);
	}
}

package com.quanonix.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quanonix.DmiTransport;
import com.quanonix.data.FieldSet;
import com.quanonix.data.FieldSetList;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads what an old Android phone sends. Its FdbtService sends each item as one JSON object,
 * which may arrive in several pieces; each whole object becomes one FieldSet carrying the JSON
 * text under the key the storage handler of the module reads (tasks 5500, all others 10000).
 */
public class androidParser implements DmiTransport {
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private int jsonKey = 10000;

	/**
	 * Decodes an image, sampled down by powers of two while it stays at least reqWidth x
	 * reqHeight. Returns null when the data is no image.
	 */
	public static Bitmap decodeBitmap(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	@Override
	public int openFile(Context context, int mode, String filename) {
		jsonKey = (mode == 6) ? 5500 : 10000;
		pending.reset();
		return 0;
	}

	@Override
	public int connect(int irdaId, String serviceName, FieldSetList session, FieldSetList settings) {
		byte[] bytes = serviceName.getBytes(StandardCharsets.UTF_8);
		return sendData(irdaId, bytes, bytes.length, session, settings);
	}

	/** Adds the piece; once the pieces so far make a whole JSON object, it becomes a FieldSet. */
	@Override
	public int sendData(int flags, byte[] asciiComp, int maxSize, FieldSetList session, FieldSetList obexFields) {
		if (asciiComp != null) {
			pending.write(asciiComp, 0, maxSize);
		}
		String text = new String(pending.toByteArray(), StandardCharsets.UTF_8);
		try {
			new JSONObject(text);
		} catch (JSONException e) {
			return 0; // not whole yet
		}
		FieldSet item = new FieldSet();
		item.addStringField(jsonKey, text);
		session.addSet(item);
		pending.reset();
		return 0;
	}

	/** A piece left over at the end never made a whole item: it is dropped. */
	@Override
	public void disconnect(FieldSetList session) {
		pending.reset();
	}
}

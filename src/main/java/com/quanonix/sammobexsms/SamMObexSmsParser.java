/*
 * Turns a stream of byte buffers, delivered over many sendData calls, into message field sets.
 * openFile clears all session state. A 23-byte begin marker starts a session, recording an index
 * and a sequence value. Data buffers are then scanned as tagged fields, with any incomplete tail
 * kept in pendingBytes and prepended to the next buffer. A closing field adds the current FieldSet
 * to fsList and counts it. A matching end marker returns 0 only when that count equals the
 * sequence value and no partial message or leftover bytes remain.
 */
package com.quanonix.sammobexsms;

import android.content.Context;

import com.quanonix.DmiTransport;
import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.data.FieldSetList;
import com.quanonix.log.Logger;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SamMObexSmsParser implements DmiTransport {

	/**
	 * Stays -1 until a begin marker sets it; each finished message is stamped with it.
	 */
	private int sessionIndex = -1;
	/**
	 * Compared with segmentCount when the end marker arrives.
	 */
	private long sessionSeq = 0;
	/**
	 * Messages closed and added to fsList since the last begin marker.
	 */
	private long segmentCount = 0;
	private FieldSet currentMessage = null;

	/**
	 * Tail of the previous buffer that was too short to parse, joined to the front of the next
	 * buffer.
	 */
	private byte[] pendingBytes = null;

	/**
	 * Copies bytes from start up to but not including end; start 10 and end 14 keep 4 bytes.
	 */
	private void storePending(byte[] bytes, int start, int end) {
		int len = end - start;
		pendingBytes = new byte[len];
		System.arraycopy(bytes, start, pendingBytes, 0, len);
	}

	@Override
	public int connect(int tid, String dmtId, FieldSetList errors, 
			FieldSetList statistics) {
		return 1;
	}

	@Override
	public void disconnect(FieldSetList statistics) {

	}

	@Override
	public int openFile(Context context, int fileId, String fileName) {
		// Clears the session so markers, counts and leftover bytes from an earlier file cannot
		// carry over.
		sessionIndex = -1;
		sessionSeq = 0;
		segmentCount = 0;
		currentMessage = null;
		pendingBytes = null;
		return 0;
	}

	@Override
	public int sendData(int fid, byte[] data, int dataSize, FieldSetList fsList,
			FieldSetList statistics) {
		Logger.trace("SamMObexSmsParser","enter function parse");
		// A dataSize outside 0..data.length would make the copies and bounds checks below read
		// past the array.
		if (data == null || dataSize < 0 || dataSize > data.length) {
			Logger.info("SamMObexSmsParser","exit function parse, return is 1");
			return 1;
		}

		// A marker is exactly 23 bytes, framed by 0xfd at both ends; bytes 1 to 16 hold the tag,
		// byte 17 the index and bytes 18 to 21 the sequence. A framed buffer with any other tag
		// falls through to field parsing.
		if (data.length == 23 && data[0] == (byte) 0xfd
				&& data[22] == (byte) 0xfd) {
			String tagBeg = new String(data, 1, 16);
			if ("FDSAMMOBEXSMSBEG".equals(tagBeg)) {
				// The index byte is read unsigned and 0x90 is subtracted, so 0x93 gives 3.
				sessionIndex = (0xff & data[17]) - 0x90;
				// Each byte is masked after shifting so a negative byte's sign extension cannot
				// spill into higher bits; bytes 00 00 01 02 give 258.
				sessionSeq = (0xff000000L & ((long) data[18] << 24))
						| (0xff0000 & ((long) data[19] << 16))
						| (0xff00 & ((long) data[20] << 8))
						| (0xff & (long) data[21]);
				segmentCount = 0;
				currentMessage = new FieldSet();
				pendingBytes = null;
				return 0;
			} else if ("FDSAMMOBEXSMSEND".equals(tagBeg)) {
				// Results: index or sequence mismatch gives 1; a count that differs from the
				// sequence, or a partly filled message, gives 10002; leftover pending bytes give
				// 1; otherwise 0.
				int endIndex = (0xff & data[17]) - 0x90;
				long endSeq = (0xff000000L & ((long) data[18] << 24))
						| (0xff0000 & ((long) data[19] << 16))
						| (0xff00 & ((long) data[20] << 8))
						| (0xff & (long) data[21]);
				// the end marker must match the begin marker and every counted message must be complete
				return (endIndex == sessionIndex && endSeq == sessionSeq)
				? ((sessionSeq == segmentCount && currentMessage
						.countItems() <= 0) ? (pendingBytes != null ? 1
								: 0)
						: 10002)
				: 1;
			}
		}

		// prepend the bytes left over from the previous call
		if (pendingBytes != null) {
			// Three pending bytes and a dataSize of 10 make a 13-byte buffer; only the first
			// dataSize bytes of data are copied.
			int totalSize = pendingBytes.length + dataSize;
			byte[] bytes = new byte[totalSize];
			System.arraycopy(pendingBytes, 0, bytes, 0, pendingBytes.length);
			System.arraycopy(data, 0, bytes, pendingBytes.length, dataSize);
			pendingBytes = null;

			data = bytes;
			dataSize = totalSize;
		}

		int pos = 0;
		// Each pass tries the fields in a fixed order and skips any whose tag does not match.
		// Before each field, if fewer bytes remain than its fixed header needs, the rest is saved
		// as pending and the call returns 0 to wait for more data.
		while (pos < dataSize) {
			int loopStart = pos;
			if (pos + 5 <= dataSize) {
				if ((data[pos + 0] == (byte) 0x81 && data[pos + 1] == (byte) 0x2
						&& data[pos + 2] == (byte) 0x2 && data[pos + 3] == (byte) 0x18 && data[pos + 4] == (byte) 0x01)
						|| (data[pos + 0] == (byte) 0x81 && data[pos + 1] == (byte) 0x2
								&& data[pos + 2] == (byte) 0x2
								&& data[pos + 3] == (byte) 0x18 && data[pos + 4] == (byte) 0x02)) {
					pos += 5;
				}
			} else {
				storePending(data, pos, dataSize);
				return 0;
			}

			if (!(pos + 8 <= dataSize))  {
				storePending(data, pos, dataSize);
				return 0;
			}

			if (data[pos + 0] == (byte) 0x81 && data[pos + 1] == (byte) 0x8
					&& data[pos + 2] == (byte) 0x2 && data[pos + 3] == (byte) 0x1) {
				pos += 8;
			}

			if (!(pos + 8 <= dataSize))  {
				storePending(data, pos, dataSize);
				return 0;
			}

			if (data[pos + 0] == (byte) 0x81 && data[pos + 1] == (byte) 0x1
					&& data[pos + 2] == (byte) 0x2
					&& (data[pos + 3] == (byte) 0x21)) {
				// The byte at offset 7 counts the bytes after offset 8, so the field spans 8 + len
				// bytes. With len 8, the text is 5 bytes starting at offset 10, then one more byte
				// is skipped, and pos advances 10 + 5 + 1 = 16.
				int len = data[pos + 7] & 0xff;
				// keep the field for the next call if it is not complete yet
				if (!(pos + 7 + len + 1 <= dataSize))  {
					storePending(data, pos, dataSize);
					return 0;
				}
				len -= 3;
				pos += 10;
				try {
					String mobex = new String(data, pos, len, "UTF-8");
					// Empty text adds no field but still advances pos.
					if (mobex.length() > 0) {
						currentMessage.addStringField(7, mobex);
					}
					pos += (len + 1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return 10009;
				}
			}

			if (!(pos + 8 <= dataSize))  {
				storePending(data, pos, dataSize);
				return 0;
			}

			if (data[pos + 0] == (byte) 0x81 && data[pos + 1] == (byte) 0x8
					&& data[pos + 2] == (byte) 0x2 && data[pos + 3] == (byte) 0x22) {
				pos += 8;
			}

			if (!(pos + 8 <= dataSize))  {
				storePending(data, pos, dataSize);
				return 0;
			}

			if (data[pos + 0] == (byte) 0x81 && data[pos + 1] == (byte) 0x1
					&& data[pos + 2] == (byte) 0x2
					&& (data[pos + 3] == (byte) 0x05
					|| data[pos + 3] == (byte) 0x06)) {
				int len = data[pos + 7] & 0xff;
				if (!(pos + 7 + len + 1 <= dataSize))  {
					storePending(data, pos, dataSize);
					return 0;
				}
				len -= 3;
				pos += 10;
				try {
					String mobex = new String(data, pos, len, "UTF-8");
					if (mobex.length() > 0) {
						// The address becomes a parent field with an empty value and one child
						// that holds the text.
						Field addrField = new Field();
						addrField.setTypeAndValue(3, "");
						Field addrValue = new Field();
						addrValue.setTypeAndValue(3, mobex);
						addrField.addChild(addrValue);
						currentMessage.addField(addrField);
					}
					pos += (len + 1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return 10009;
				}
			}

			if (!(pos + 8 <= dataSize))  {
				storePending(data, pos, dataSize);
				return 0;
			}

			if (data[pos + 0] == (byte) 0x81 && data[pos + 1] == (byte) 0x8
					&& data[pos + 2] == (byte) 0x2
					&& data[pos + 3] == (byte) 0x9) {
				// Four big-endian bytes give a seconds count. It is turned into milliseconds,
				// shifted by the fixed offset and formatted in the default time zone. yyyy-MM-dd
				// HH:mm:ss then becomes yyyyMMddTHHmmss.
				long timelong =
						(0xff000000L & ((long) data[pos + 4] << 24))
								| (0xff0000 & ((long) data[pos + 5] << 16))
								| (0xff00 & ((long) data[pos + 6] << 8))
								| (0xff & (long) data[pos + 7]);
				timelong *= 1000;
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				date.setTime(timelong + (-2209017600000L));
				String deflateTime = df.format(date);
				deflateTime = deflateTime.replace("-", "");
				deflateTime = deflateTime.replace(":", "");
				deflateTime = deflateTime.replace(" ", "T");
				currentMessage.addStringField(5, deflateTime);
				pos += 8;
			}

			// The closing field needs only 5 bytes, unlike the 8 checked for the fields above.
			if (!(pos + 5 <= dataSize)) {
				storePending(data, pos, dataSize);
				return 0;
			}

			// this field closes the current message
			if (data[pos + 0] == (byte) 0x81 && data[pos + 1] == (byte) 0x2
					&& data[pos + 2] == (byte) 0x7f
					&& data[pos + 3] == (byte) 0x4) {
				pos += 5;
						
				// Each finished message is stamped and queued, and a fresh FieldSet takes the next
				// message's fields.
				currentMessage.addIntField(2, sessionIndex);
				currentMessage.addIntField(1, 0);
				fsList.addSet(currentMessage);
				currentMessage = new FieldSet();
				segmentCount++;
			}

			// no recognized field at this position
			if (pos == loopStart) {
				// If no field matched, pos did not move, so without this return the loop would
				// spin forever; the unparsed rest of the buffer is not kept.
				Logger.info("SamMObexSmsParser","exit function parse, return is 1");
				return 1;
			}
		}
		// Reached only when the fields consumed the buffer exactly, leaving nothing pending.
		Logger.info("SamMObexSmsParser","exit function parse, return is 0");
		return 0;
	}

}

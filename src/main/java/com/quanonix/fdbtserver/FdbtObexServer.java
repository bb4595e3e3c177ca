/*
 * Serves OBEX requests for one connected client as a subclass of m, whose overridden a, b, c and d
 * methods are the request callbacks. The connect callback waits for user permission, checks a
 * fixed 16-byte target header and posts session messages to the service handler. The first get
 * maps the request type to an app type, creates an ItemProvider, sends the item count as an
 * application parameter and then sends the provider's data as a JSON body. A later get on the same
 * session reuses that provider and sends only the body; disconnect clears it. The static aborted
 * flag, set by the two-argument a callback, stops a body transfer between chunks.
 */
package com.quanonix.fdbtserver;

import a.a.l;
import a.a.m;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quanonix.calendar.ItemProvider;
import com.quanonix.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONObject;

public class FdbtObexServer extends m {
	private boolean connected = false;
	/**
	 * Only an empty result passes the setpath check, so this stays empty.
	 */
	private String currentPath = "";
	/**
	 * The target header in a connect request must equal these bytes exactly. The accepted value is
	 * echoed back under header 0x4a.
	 */
	public static final byte[] uuidBytes = new byte[] { 0x66, 0x75, 0x74,
			0x75, 0x72, 0x65, 0x64, 0x69, 0x61, 0x6c, 0x2e, 0x20, 0x6f, 0x62,
			0x65, 0x78 };
	private Handler handler = null;
	private ItemProvider itemProvider = null;
	private Context context;
	private FdbtService service;
	/**
	 * Static, so shared by all instances. It is cleared at the start of each get and again when
	 * sendBody stops on it.
	 */
	public static boolean aborted = false;

	public FdbtObexServer(Handler handler, Context context, FdbtService service) {
		super();
		this.handler = handler;
		this.context = context;
		this.service = service;
	}

	/** Sends the item count to the client as application parameter 0x08. */
	private final int sendItemCount(int itemCount, a.a.d reply,
			a.a.h op) {
		a.a.a_2 appParams = new a.a.a_2();
		byte[] data = new byte[2];
		// Big-endian two-byte split: 300 gives 1 and 44. A count of 65536 or more keeps only its
		// low 16 bits.
		data[0] = (byte) ((itemCount / 256) & 0xff);
		data[1] = (byte) ((itemCount % 256) & 0xff);
		appParams.a((byte) 0x08, (byte) 2, data);
		// Sent at once through op, before any body. The method returns -1 when sent and 208 when
		// sending throws.
		reply.a(0x4C, appParams.a());
		try {
			op.a(reply);
		} catch (IOException e) {
			e.printStackTrace();
			return 208;
		}

		Logger.info("FdbtObexServer", "Send back Phonebook size only, without body info! Size= "
				+ itemCount);
		return -1;
	}

	/**
	 * Returns 198 when there is no provider, and 160 without sending anything when the count is
	 * zero. Otherwise it posts the count as message 5005, sends it as a header, then sends the
	 * provider's JSON as the body.
	 */
	private final int pullItems(a.a.d reply,
			a.a.h op, String appName, String appType) {
		int count = 0;
		JSONObject json = new JSONObject();
		if (itemProvider == null) {
			return 198;
		}
		count = itemProvider.getSource().getItemCount();
		if (count == 0) {
			Logger.debug("FdbtObexServer", "PhonebookSize is 0, return.");
		} else {
			if (handler != null) {
				Message msg = Message.obtain(handler);
				msg.what = 5005;
				msg.arg1 = count;
				msg.sendToTarget();
				Logger.info("FdbtObexServer",
						"pullItems(): msg MSG_ITEM_COUNT =" + count + " sent out.");
			}
			if (sendItemCount(count,reply,op) == 208) {
				return 208;
			}
			// Only a 0 result with a non-empty object sends a body. Any other outcome still
			// returns 160, after the count has already gone out.
			int ret = itemProvider.getSource().init(json);
			if (0 == ret) {
				if (json != null && json.length() > 0) {
					String jsonStr = json.toString();
					Logger.detail("FdbtObexServer", jsonStr);
					return sendBody(op, jsonStr);
				}
			}

		}
		return 160;
	}

	/**
	 * Writes the string's bytes in chunks no larger than op.f(): 1000 bytes with f() of 400 go out
	 * as 400, 400, 200. A write error stops with 208. If aborted is set, it sets a_3 on the
	 * operation and clears the flag. The opened stream is closed on every later path, and a failed
	 * close also gives 208.
	 */
	private final int sendBody(a.a.h op, String json) {
		int ret = 160;
		if (null != json) {
			byte[] fullData = json.getBytes();
			int fullSize = fullData.length;
			Logger.info("FdbtObexServer", "Send Data: len=" + fullSize);

			OutputStream outputStream = null;
			try {
				outputStream = op.d();
			} catch (IOException e) {
				Logger.error("FdbtObexServer", "open outputstrem failed"+e.toString());
				return 208;
			}
			int readed = 0;
			int outputBufferSize = op.f();
			Logger.debug("FdbtObexServer", "outputBufferSize = " + outputBufferSize);
			while (readed != fullSize) {
				if(aborted){
					((l) op).a_3 = true;
					aborted = false;
					break;
				}
				int writeLen = 0;
				if (fullSize - readed < outputBufferSize) {
					writeLen = fullSize - readed;
				} else {
					writeLen = outputBufferSize;
				}
				try {
					outputStream.write(fullData, readed, writeLen);
					readed += writeLen;
				} catch (IOException e) {
					Logger.error("FdbtObexServer", "write outputstrem failed"+e.toString());
					ret = 208;
					break;
				}
			}
			Logger.debug("FdbtObexServer", "Send Data complete!");
			if(!closeStreams(outputStream,null)){
				ret = 208;
			}
		} else {
			Logger.warn("FdbtObexServer", "json string is null!");
			ret = 160;
		}

		return ret;
	}

	/**
	 * Logs a fixed set of header ids. The first read that throws ends the dump with an error log.
	 */
	public static final void dumpHeaders(a.a.d headerSet) {
		Logger.verbose("FdbtObexServer", "Dumping HeaderSet " + headerSet.toString());
		try {
			Logger.verbose("FdbtObexServer", "COUNT : " + headerSet.a(0xc0));
			Logger.verbose("FdbtObexServer", "NAME : " + headerSet.a(0x01));
			Logger.verbose("FdbtObexServer", "TYPE : " + headerSet.a(0x42));
			Logger.verbose("FdbtObexServer", "LENGTH : " + headerSet.a(195));
			Logger.verbose("FdbtObexServer", "TIME_ISO_8601 : " + headerSet.a(0x44));
			Logger.verbose("FdbtObexServer", "TIME_4_BYTE : " + headerSet.a(196));
			Logger.verbose("FdbtObexServer", "DESCRIPTION : " + headerSet.a(0x05));
			Logger.verbose("FdbtObexServer", "TARGET : " + headerSet.a(0x46));
			Logger.verbose("FdbtObexServer", "HTTP : " + headerSet.a(0x47));
			Logger.verbose("FdbtObexServer", "WHO : " + headerSet.a(0x4a));
			Logger.verbose("FdbtObexServer", "OBJECT_CLASS : " + headerSet.a(0x4f));
			Logger.verbose("FdbtObexServer",
					"APPLICATION_PARAMETER : " + headerSet.a(0x4c));
		} catch (IOException e) {
			Logger.severe("FdbtObexServer", "dump HeaderSet error " + e);
		}
	}
	/**
	 * Closes whichever arguments are non-null, trying both even when the first fails. Returns
	 * false if any close threw.
	 */
	public static boolean closeStreams(OutputStream fos,
			a.a.h op) {
		boolean success = true;
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				Logger.error("FdbtObexServer", "outputStream close failed"+e.toString());
				success = false;
			}
		}

		if (op != null) {
			try {
				op.e();
			} catch (IOException e) {
				Logger.error("FdbtObexServer", "operation close failed"+e.toString());
				success = false;
			}
		}

		return success;
	}

	private final boolean isEmptyPath(final String path) {
		if (path.length() == 0)
			return true;
		return false;
	}

	/**
	 * Only raises the shared aborted flag, which sendBody checks before each chunk, and returns
	 * 160.
	 */
	@Override
	public int a(a.a.d request, a.a.d reply) {
		aborted = true;
		return 160;
	}

	/**
	 * Backup drops the last path segment, a null name resets to root, and any other name is
	 * appended after a slash. A non-empty result is refused with 195 when create is set and 196
	 * otherwise. For example, name "a" from root gives "/a" and returns 196, so only a move to the
	 * root succeeds.
	 */
	@Override
	public int a(a.a.d request, a.a.d reply,
			boolean backup, boolean create) {
		String pathTemp = currentPath;

		String name = null;
		try {
			name = (String) request.a(0x1);
		} catch (IOException e) {
			Logger.error("FdbtObexServer", "Get name header fail");
			return 208;
		}
		Logger.info("FdbtObexServer", "backup=" + backup + " create=" + create + " name="
				+ name);
		if (backup) {
			if (pathTemp.length() != 0) {
				int index = pathTemp.lastIndexOf("/");
				pathTemp = pathTemp.substring(0, index);
			}
		} else {
			if (name == null)
				pathTemp = "";
			else
				pathTemp += "/" + name;
		}

		if ((pathTemp.length() != 0) && (!isEmptyPath(pathTemp))) {
			if (create) {
				Logger.warn("FdbtObexServer", "path create is forbidden!");
				return 195;
			} else {
				Logger.warn("FdbtObexServer", "path is not legal");
				return 196;
			}
		}
		currentPath = pathTemp;
		Logger.debug("FdbtObexServer", "after setPath, mCurrentPath ==  " + currentPath);
		return 160;
	}

	/**
	 * With a provider already present, it re-sends only its JSON: 192 if init fails, 160 for an
	 * empty object. Otherwise it reads the type and name headers and delegates to pullItems.
	 */
	@Override
	public int a(a.a.h op) {
		aborted = false;
		int ret = 0;
		a.a.d reply = new a.a.d();
		if(itemProvider!=null){
				JSONObject databaseJson = new JSONObject();
				ret = itemProvider.getSource().init(databaseJson);
				if (0 == ret) {
					if (databaseJson != null && databaseJson.length() > 0) {

						String jsonStr = databaseJson.toString();
						Logger.detail("FdbtObexServer", jsonStr);
						ret = sendBody(op, jsonStr);
					} else {
						ret = 160;
					}
				} else {
					ret = 192;
				}
		}else {
			RequestParams appParamValue = new RequestParams(this);
			a.a.d request;
			String type;
			String name;
			try {
				request = op.c();
				type = (String) request.a(0x42);
				name = (String) request.a(1);

			} catch (IOException e) {
				Logger.error("FdbtObexServer", "request headers error");
				return 208;
			}

			dumpHeaders(request);
			Logger.info("FdbtObexServer", "OnGet type is " + type + "; name is " + name);

			if (type == null) {
				return 198;
			}
			boolean bNeedTag = false;
			// The provider is created only when the name header is null, empty or exactly
			// "text/x-json". With any other name itemProvider stays null and pullItems answers
			// 198.
			if (TextUtils.isEmpty(name) || (!TextUtils.isEmpty(name) && name.equals("text/x-json"))) {
				bNeedTag = true;
			}
			if (bNeedTag) {
				if (type.equals("x-bt/phonebook")) {
					appParamValue.appType = 0;
				} else if (type.equals("x-bt/calendar")) {
					appParamValue.appType = 1;
				} else if (type.equals("x-bt/task")) {
					appParamValue.appType = 6;
				} else if (type.equals("x-bt/bookmark")) {
					appParamValue.appType = 3;
				} else if (type.equals("x-bt/sms")) {
					appParamValue.appType = 2;
				} else if (type.equals("x-bt/alarm")) {
					appParamValue.appType = 8;
				} else if (type.equals("x-bt/settings")) {
					appParamValue.appType = 7;
				} else if (type.equals("x-bt/info")) {
					appParamValue.appType = 1000;
				} else {
					Logger.warn("FdbtObexServer", "mCurrentpath is not valid path!!!");
					return 198;
				}

				if (itemProvider == null) {
					itemProvider = new ItemProvider(context,
							appParamValue.appType);
					itemProvider.getSource().getFlags();
				}

				Logger.debug("FdbtObexServer", "onGet(): appParamValue.needTag=" + appParamValue.appType);
			}

			// The same type list as the mapping above. It rejects unknown types that skipped the
			// mapping because of their name.
			if (type.equals("x-bt/phonebook") || type.equals("x-bt/calendar") || type.equals("x-bt/task")
					|| type.equals("x-bt/bookmark") || type.equals("x-bt/sms") || type.equals("x-bt/alarm")
					|| type.equals("x-bt/settings") || type.equals("x-bt/info")
					) {
				return pullItems(reply, op, name, type);
			} else {
				Logger.warn("FdbtObexServer", "unknown type request!!!");
				return 198;
			}
		}
		return ret;
	}

	/**
	 * Posts message 5000, on which ServiceHandler stops the OBEX server session.
	 */
	@Override
	public void a() {
		if (handler != null) {
			Message msg = Message.obtain(handler);
			msg.what = 5000;
			msg.sendToTarget();
			Logger.info("FdbtObexServer",
					"onClose(): msg MSG_SERVERSESSION_CLOSE sent out.");
		}
	}

	/**
	 * Posts 5004 first, which stops the service's timeout, then blocks in waitForPermission; a
	 * refusal returns 208. A description containing "Last Module" sets the service's static
	 * mCloseRequested. The request's 0x46 value is echoed as 0x4a and any 0x4a value as 0x46,
	 * swapping the two. Success posts 5001 and returns 160.
	 */
	@Override
	public int b(a.a.d request, a.a.d reply) {
		dumpHeaders(request);
		if (this.handler != null) {
			Message msg = Message.obtain(this.handler);
			msg.what = 5004;
			msg.sendToTarget();
			Logger.info("FdbtObexServer",
					"onConnect(): msg MSG_SESSION_CONNECTED sent out.");
		}
		if(!service.waitForPermission()){
			Logger.error("FdbtObexServer", "user denied permission request");
			return 208;
		}
		try {
			String description = (String) request.a(0x05);
			if (description != null && description.indexOf("Last Module") != -1) {
				FdbtService.mCloseRequested = true;
			}
			byte[] uuid = (byte[]) request.a(0x46);
			if (uuid == null) {
				return 198;
			}
			Logger.info("FdbtObexServer", "onConnect(): uuid=" + Arrays.toString(uuid));

			if (uuid.length != 16) {
				Logger.notice("FdbtObexServer", "Wrong UUID length");
				return 198;
			}

			for (int i = 0; i < 16; i++) {
				if (uuid[i] != uuidBytes[i]) {
					Logger.warn("FdbtObexServer", "Wrong UUID");
					return 198;
				}
			}

			reply.a(0x4a, uuid);

			byte[] remote = (byte[]) request.a(0x4a);
			if (remote != null) {
				Logger.detail("FdbtObexServer", "onConnect(): remote=" + Arrays.toString(remote));
				reply.a(0x46, remote);
			}
		} catch (IOException e) {
			Logger.error("FdbtObexServer", e.toString());
			return 208;
		}

		Logger.debug("FdbtObexServer", "onConnect(): uuid is ok, will send out MSG_SESSION_ESTABLISHED msg.");
		Message msg = Message.obtain(handler);
		msg.what = 5001;
		msg.sendToTarget();
		return 160;
	}

	/**
	 * Answers every call with 192 without reading the operation.
	 */
	@Override
	public int b(a.a.h op) {
		return 192;
	}

	/**
	 * Reads the provider's version before dropping it, so the next get goes through the header
	 * path again. Sets the reply code to 160 and posts 5002.
	 */
	@Override
	public void c(a.a.d request, a.a.d reply) {
		Logger.detail("FdbtObexServer", "onDisconnect(): enter");
		dumpHeaders(request);
		if (itemProvider != null) {
			itemProvider.getSource().getVersion();
		}
		itemProvider = null;
		reply.e = 160;
		if (this.handler != null) {
			Message msg = Message.obtain(this.handler);
			msg.what = 5002;
			msg.sendToTarget();
			Logger.debug("FdbtObexServer",
					"onDisconnect(): msg MSG_SESSION_DISCONNECTED sent out.");
		}
	}

	/**
	 * Only logs both header sets and returns 160.
	 */
	@Override
	public int d(a.a.d request, a.a.d reply) {
		dumpHeaders(request);
		dumpHeaders(reply);
		return 160;
	}
}

package com.quanonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quanonix.bluetooth.OldPhone;
import com.quanonix.bluetooth.ResponseChecker;
import com.quanonix.bluetooth.MotSamPhone;
import com.quanonix.data.SyncSession;
import com.quanonix.data.TransferConfig;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Motorola and Samsung SyncML readers: their reply filters, and a phone that stops answering. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldPhone.class)
public class SyncMLMOTReadThreadTest {

	@After
	public void tearDown() {
		OldPhone.services.clear();
	}

	/**
	 * A Motorola that stops answering once asked to sync (AT+MSYNC): the read fails after the
	 * modem's 2 s and the wait for its DISCONNECT, and the parser side gets result 1.
	 */
	@Test
	public void aPhoneThatStopsAnsweringFailsTheRead() throws Exception {
		OldPhone.services.put(OldPhone.SERIAL_PORT, request -> "AT+MSYNC\r".equals(new String(request)) ? null : "\r\nOK\r\n".getBytes());
		TransferConfig config = new TransferConfig();
		config.context = RuntimeEnvironment.getApplication();
		config.handler = new Handler(Looper.getMainLooper());
		config.device = OldPhone.device().getAddress();
		config.deviceUuids[0] = "motorola_phonebook_1";
		SyncSession session = new SyncSession(0, "phonebook", config);
		session.componentSettings.uuids = new String[] { OldPhone.SERIAL_PORT.toString() };

		LinkedBlockingQueue<Message> parserSide = new LinkedBlockingQueue<>();
		BaseThread.recvThread.register(msg -> parserSide.add(Message.obtain(msg)));
		BaseThread.lastStatus = -1;
		new SyncMLMOTReadThread(session).start();
		Message done = null;
		for (int i = 0; i < 800 && done == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			done = parserSide.poll(50, TimeUnit.MILLISECONDS);
		}
		assertNotNull(done);
		assertEquals(101, done.what);
		assertEquals(1, done.arg1);
		assertEquals(1, done.arg2);
	}

	/**
	 * The OBEX frame filters complete at exactly the length in bytes 1-2 (big-endian); the AT
	 * filters once the reply ends in an OK or CONNECT line.
	 */
	@Test
	public void filtersCompleteOnTheirRules() {
		byte[] frame = new byte[300];
		frame[0] = (byte) 0xA0;
		frame[1] = 0x01;
		frame[2] = 0x2C;
		for (ResponseChecker filter : new ResponseChecker[] { new MotFrameLengthFilter(null), new SamFrameLengthFilter(null) }) {
			assertTrue(filter.isComplete(frame));
			assertFalse(filter.isComplete(Arrays.copyOf(frame, 299)));
			assertFalse(filter.isComplete(Arrays.copyOf(frame, 301)));
			assertFalse(filter.isComplete(new byte[] { (byte) 0xA0, 0 }));
		}
		for (ResponseChecker filter : new ResponseChecker[] { new MotInitReplyFilter(null), new MotResetReplyFilter(null),
				new SamInitReplyFilter(null) }) {
			assertTrue(filter.isComplete("\r\nOK\r\n".getBytes()));
			assertTrue(filter.isComplete("CONNECT\r\n".getBytes()));
			assertFalse(filter.isComplete("\r\nOK".getBytes()));
			assertFalse(filter.isComplete("\r\nERROR\r\n".getBytes()));
		}
	}
}

package com.quanonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quanonix.data.SyncSession;
import com.quanonix.data.TransferConfig;
import com.quanonix.fdbtserver.FdbtService;
import com.quanonix.obex.ObexSession;
import com.quanonix.transfer.OldPhoneBridge;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import providers.BrowserProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldPhoneBridge.Adapter.class, OldPhoneBridge.Device.class})
public class androidReadThreadTest {

    /**
     * An old Android phone running this app's server: the reader connects on the DMI UUID with
     * the server's Target, GETs x-bt/bookmark, and queues the JSON the server sends.
     */
    @Test
    public void readsBookmarksFromTheAppsOwnServer() throws Exception {
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        ContentValues bookmark = new ContentValues();
        bookmark.put("title", "Example");
        bookmark.put("url", "http://example.com/");
        bookmark.put("bookmark", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://browser/bookmarks"), bookmark);
        OldPhoneBridge.startServer();

        TransferConfig config = new TransferConfig();
        config.context = RuntimeEnvironment.getApplication();
        config.handler = new Handler(Looper.getMainLooper());
        config.device = "00:11:22:33:44:55";
        SyncSession session = new SyncSession(3, "bookmark", config);
        session.componentSettings.uuids = new String[] {FdbtService.DMI_UUID.toString()};

        LinkedBlockingQueue<Message> parserSide = new LinkedBlockingQueue<>();
        BaseThread.recvThread.register(msg -> parserSide.add(Message.obtain(msg)));
        BaseThread.lastStatus = -1;
        ParseThread.byteQueue.clear();
        new androidReadThread(session).start();
        Message done = null;
        for (int i = 0; i < 600 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done = parserSide.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(done);
        assertEquals(0, done.arg1);
        assertEquals(1, ParseThread.byteQueue.size());
        assertTrue(new String(ParseThread.byteQueue.get(0)).contains("\"title\":\"Example\""));
    }

    /** The reply to the reader's CONNECT (here Forbidden, 0xC3) gives the session its response code. */
    @Test
    public void theConnectReplyGivesTheResponseCode() {
        ObexSession session = new ObexSession(3);
        session.buildConnectPacket();
        assertTrue(session.parseConnectResponse(new byte[] {(byte) 0xC3, 0x00, 0x07, 0x10, 0x00, 0x08, 0x00}));
        assertEquals((byte) 0xC3, session.getResponseCode());
    }
}

/*
 * Calls HttpRequest the way the screens do, on an activity from start(), with every callback
 * result appended to got so tests can wait on its size and then check results in arrival order.
 * Some tests run a JDK HttpServer on a free local port that records request bodies and always
 * answers with one status and body; others use the seeded backend. The cases covered are UTF-8
 * JSON bodies, DELETE answers of 204 and 201, an upload that fails, and a download that falls back
 * to cached bytes.
 */
package com.mc;

import android.app.Activity;

import com.beltetia.http.HttpRequest;
import com.beltetia.http.HttpRequestCallback;
import com.mc.util.API;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The network layer as the screens call it, on a screen's activity. */
public class HttpLayerTest extends AppTestBase {

    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<Object> got = new ArrayList<>();

    private HttpRequest request(Activity activity) {
        return new HttpRequest(activity, new HttpRequestCallback<Object>() {
            @Override
            public void onResult(Object data) {
                got.add(data);
            }
        });
    }

    /** A server that answers every call with this status and body, keeping the bodies it gets. */
    private static HttpServer answering(int status, String reply, List<String> bodies) throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, which a 204 needs; 0 would start a chunked body
            // instead.
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }

    private static String url(HttpServer s) {
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/x";
    }

    @Test
    public void jsonPostsSendChineseAsUtf8() throws Exception {
        List<String> bodies = new ArrayList<>();
        HttpServer s = answering(200, "{}", bodies);
        HttpRequest http = request(start());
        http.postForJSON(url(s), new String[] {"name"}, new Object[] {"丰中社区"}, false);
        waitFor(() -> got.size() == 1);
        http.postForComplexJSON(url(s), new String[] {"name"}, new Object[] {"丰中社区"}, false);
        waitFor(() -> got.size() == 2);
        s.stop(0);
        // Both JSON posts must carry the Chinese value unescaped as UTF-8, since the server
        // decodes the bytes as UTF-8 before they are compared.
        assertEquals("{\"name\":\"丰中社区\"}", bodies.get(0));
        assertEquals("{\"name\":\"丰中社区\"}", bodies.get(1));
    }

    @Test
    public void deleteAnsweredWithoutBodyOrWith201ReachesTheCallback() throws Exception {
        HttpServer none = answering(204, "", new ArrayList<>());
        HttpServer created = answering(201, "ok", new ArrayList<>());
        HttpRequest http = request(start());
        http.deleteForString(url(none), new String[] {"id"}, new Object[] {1}, true);
        waitFor(() -> got.size() == 1);
        // A 204 with no body reaches the callback as null, and the dialog raised for the call must
        // be closed again.
        assertNull(got.get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        http.deleteForString(url(created), new String[] {"id"}, new Object[] {1}, true);
        waitFor(() -> got.size() == 2);
        none.stop(0);
        created.stop(0);
        // A 201 counts as success, so its body "ok" is handed over.
        assertEquals("ok", got.get(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedUploadWithoutDialogLeavesNoDialogUp() throws Exception {
        File file = File.createTempFile("upload", ".png");
        // No parameters are sent and the call fails, yet the callback still runs, with null.
        request(start()).upLoadAnyFile(API.baseUrl + "/1_0/None.ashx", new String[0], new Object[0], "file", file, false);
        waitFor(() -> got.size() == 1);
        assertNull(got.get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedImageDownloadHandsTheCachedBytes() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff};
        String url = API.IP + backend.store(png, "a.png");
        HttpRequest http = request(start());
        // The cache must be set before the first download so its bytes are kept.
        http.setCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "http"));
        http.downloadBinary(null, url, "", false);
        waitFor(() -> got.size() == 1);
        // After the reset the stored file is gone, so the second download fails and must hand over
        // the same bytes from the cache.
        backend.reset();
        http.downloadBinary(null, url, "", false);
        waitFor(() -> got.size() == 2);
        assertArrayEquals(png, (byte[]) got.get(0));
        assertArrayEquals(png, (byte[]) got.get(1));
    }
}

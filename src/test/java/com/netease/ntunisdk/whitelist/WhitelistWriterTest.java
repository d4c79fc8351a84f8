/*
 * Tests WhitelistWriter.fetchWhitelist against a local WhitelistServer. Before each test the
 * server's base URL is put in the system property that WhitelistDecoder reads, and the native
 * library is loaded and its received names cleared. Results are checked on the native side and
 * among ShadowLog entries under the ConsoleLog tag. tearDown stops the server and removes the
 * property so no later test reaches a stopped server.
 */
package com.netease.ntunisdk.whitelist;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class WhitelistWriterTest {
    WhitelistServer server = new WhitelistServer();

    @Before
    public void setUp() throws Exception {
        WhitelistNative.load(new File("target/native/libwhitelist.so").getAbsolutePath());
        WhitelistNative.clear();
        System.setProperty(WhitelistDecoder.SERVER_PROPERTY, server.start());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(WhitelistDecoder.SERVER_PROPERTY);
    }

    static boolean logged(String text) {
        // Compares whole messages, so the expected text must match exactly.
        return ShadowLog.getLogsForTag("ConsoleLog").stream().anyMatch(l -> l.msg.equals(text));
    }

    @Test
    public void fetchedNamesReachNativeSideAndAreLogged() {
        server.register("g1", "{\"whitelist\":[\"com.a\",\"com.b\"]}");
        WhitelistWriter.fetchWhitelist("g1", false);
        // Both names reach the native side in reply order; the log check looks only at the last
        // one.
        assertArrayEquals(new String[]{"com.a", "com.b"}, WhitelistNative.received());
        assertTrue(logged("get writeList :com.b"));
    }

    @Test
    public void badReplyAndRefusedConnectionAreOnlyLogged() throws Exception {
        server.register("g2", "{\"list\":[\"com.a\"]}");
        WhitelistWriter.fetchWhitelist("g2", true);
        // The reply has "list" instead of "whitelist"; the org.json error text ends up in the log.
        assertTrue(logged("parse writeList error :No value for whitelist"));
        int closedPort;
        // Port 0 takes a free loopback port; closing the socket at once leaves that port with no
        // listener, so the next request is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(WhitelistDecoder.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        WhitelistWriter.fetchWhitelist("g2", true);
        assertTrue(ShadowLog.getLogsForTag("ConsoleLog").stream().anyMatch(l -> l.msg.startsWith("Request writeList error :")));
        // Neither failure passes any name to the native side.
        assertEquals(0, WhitelistNative.received().length);
    }
}

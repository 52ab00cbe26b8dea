/*
 * Checks that OTAHelper fetches its update description from the URL held in OTAHelper.URL_PROPERTY
 * and passes the seven JSON fields to OnResponse.Result in the order the test lists them. A local
 * HttpServer answers any path under "/" with one fixed JSON body, and a latch makes the test
 * thread wait for whichever callback comes.
 */
package com.tutk.IOTC.P2PCam264.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OTAHelperTest {
    private HttpServer server;

    @After
    public void stop() {
        if (server != null)
            server.stop(0);
        System.clearProperty(OTAHelper.URL_PROPERTY);
    }

    @Test
    public void serverAnswerComesInTheOrderTheCallersRead() throws Exception {
        byte[] json = ("{\"productmodel\":{\"android_Version\":\"5.0\",\"description\":\"fixes\",\"summary\":\"FW\","
                + "\"url\":\"http://127.0.0.1/fw.bin\",\"version\":\"1.0.2.4\",\"updateDate\":\"2017-06-16\","
                + "\"file_size\":\"6680000\"}}").getBytes(StandardCharsets.UTF_8);
        // Port 0 takes a free port, and the port actually used is read back into the URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 1);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, json.length);
            ex.getResponseBody().write(json);
            ex.close();
        });
        server.start();
        System.setProperty(OTAHelper.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/ota.json");

        final String[][] got = new String[1][];
        final CountDownLatch done = new CountDownLatch(1);
        OTAHelper helper = new OTAHelper();
        // The listener is set after getOTAVersion has been called, so the test passes only if the
        // helper reads the listener when the answer arrives.
        helper.getOTAVersion();
        helper.setOnResponse(new OTAHelper.OnResponse() {
            @Override
            public void Result(String app_ver, String desc, String title, String url, String ver, String releaseTime,
                    String appSize) {
                got[0] = new String[] {app_ver, desc, title, url, ver, releaseTime, appSize};
                done.countDown();
            }

            @Override
            public void Fail() {
                // Fail also counts down, so a failed fetch ends the wait at once and the test then
                // fails on the null got[0] rather than on the timeout.
                done.countDown();
            }
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(new String[] {"5.0", "fixes", "FW", "http://127.0.0.1/fw.bin", "1.0.2.4", "2017-06-16",
                "6680000"}, got[0]);
    }
}

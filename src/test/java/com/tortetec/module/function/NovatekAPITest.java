package com.tortetec.module.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class NovatekAPITest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn("127.0.0.2", card.getRoot());
        camera.start();
        // Every request NovatekAPI builds goes to this host, so it must be set before sending.
        Util.setDeciceIP(camera.host());
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void commandSetsTheCameraAndItsReplyParses() {
        ParseResult set = NovatekAPI.getParseResult(NovatekAPI.sendCommand(2007, 0));
        assertEquals("2007", set.getCmd());
        assertEquals("0", set.getStatus());
        assertEquals("0", camera.settings.get(2007));

        // The string-array form sends its first element as the str parameter, as the received
        // query shows.
        ParseResult unknown = NovatekAPI.getParseResult(NovatekAPI.sendCommand(9999, new String[]{"x"}, true));
        assertEquals("-256", unknown.getStatus());
        assertTrue(camera.received("cmd=9999&str=x"));
    }
}

package com.tortetec.module.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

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
        Util.setDeciceIP(camera.host());
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void commandSetsTheCameraAndItsReplyParses() {
        ParseResult set = NovatekAPI.getParseResult(NovatekAPI.PaymentAPI_Contract(2007, 0));
        assertEquals("2007", set.getCmd());
        assertEquals("0", set.getStatus());
        assertEquals("0", camera.settings.get(2007));

        ParseResult unknown = NovatekAPI.getParseResult(NovatekAPI.PaymentAPI_Contract(9999, new String[]{"x"}, true));
        assertEquals("-256", unknown.getStatus());
        assertTrue(camera.received("cmd=9999&str=x"));
    }

    @Test
    public void fileListParsesIntoItems() throws Exception {
        File movie = new File(card.getRoot(), "CARDV/MOVIE/RO/2017_0616_101500_001.MOV");
        movie.getParentFile().mkdirs();
        Files.write(movie.toPath(), new byte[2048]);
        movie.setLastModified(1497600000000L);

        String reply = NovatekAPI.PaymentAPI_Contract(8013, new String[]{"1497500000", "1497700000"}, false);
        ParseResult list = XmlParser.parseData(new ByteArrayInputStream(reply.getBytes()));

        ArrayList<FileItem> items = list.getFileItemList();
        assertEquals(1, items.size());
        assertEquals("2017_0616_101500_001.MOV", items.get(0).NAME);
        assertEquals("A:\\CARDV\\MOVIE\\RO\\2017_0616_101500_001.MOV", items.get(0).FPATH);
        assertEquals("2048", items.get(0).SIZE);
        assertEquals("0", items.get(0).FLAG);
    }
}

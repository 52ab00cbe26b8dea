/*
 * Exercises NVTKitModel against a CameraStandIn: init reading mode and capabilities, SSID set and
 * query, the notify channel forwarding camera events, and SocketHBModel's heartbeat. Events reach
 * a synchronized list through a main-looper handler, and awaitEvent polls and idles the looper
 * until enough copies have arrived. The heartbeat singleton, the event listener and the notify
 * socket are static, so stopCamera stops the heartbeat and removes the listener before the camera
 * goes, keeping tests apart.
 */
package com.tortetec.nvtkit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;

import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class NVTKitModelTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    private CameraStandIn camera;
    /** The texts posted to the screen's event handler. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final Handler eventHandler = new Handler(getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any message with another what fails here, so events only ever carry type 1.
            assertEquals(1, msg.what);
            events.add(msg.obj.toString());
        }
    };

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn("127.0.0.2", card.getRoot());
        camera.start();
        Util.setDeciceIP(camera.host());
    }

    @After
    public void stopCamera() {
        SocketHBModel.getSingleton().SocketHBStop();
        NVTKitModel.removeWifiEventListener();
        camera.stop();
    }

    /** Runs the posted messages until the handler got {@code count} times {@code text}. */
    private void awaitEvent(String text, int count) throws InterruptedException {
        // Waits up to 200 rounds of 50 ms, idling the looper so queued messages reach the handler;
        // the failure message lists every event seen.
        for (int i = 0; i < 200 && Collections.frequency(events, text) < count; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(events + " holds " + text, Collections.frequency(events, text) >= count);
    }

    @Test
    public void initSettlesModeAndHeartbeatFromTheCamera() throws Exception {
        // the video engine's libraries, so that VLC stays on for the tests that follow
        File lib = card.newFolder("lib");
        new File(lib, "libcompat.7.so").createNewFile();
        new File(lib, "libvlcjni.so").createNewFile();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = lib.getPath();
        // init takes its mode from the camera, so getInitState must echo MODE_PHOTO.
        camera.mode = NVTKitModel.MODE_PHOTO;
        new NVTKitModel(RuntimeEnvironment.getApplication());
        assertEquals(NVTKitModel.MODE_PHOTO, NVTKitModel.getInitState());
        assertTrue(NVTKitModel.isHeartbeat);
        assertTrue(NVTKitModel.qryDeviceCapForSocketHB());
        camera.capability = 0x13;  // heartbeat, but no socket heartbeat
        // A fresh NVTKitModel re-reads the capability, so the changed value shows on the second
        // init.
        new NVTKitModel(RuntimeEnvironment.getApplication());
        assertFalse(NVTKitModel.qryDeviceCapForSocketHB());

        camera.stop();
        // With the camera gone, init must fail with INIT_FAIL_CONNECTION_FAIL and leave the
        // heartbeat flag off.
        new NVTKitModel(RuntimeEnvironment.getApplication());
        assertFalse(NVTKitModel.isHeartbeat);
        assertEquals(NVTKitModel.INIT_FAIL_CONNECTION_FAIL, NVTKitModel.getInitState());
    }

    @Test
    public void qrySSIDGivesTheCameraWifi() {
        // The set must report "success" before the query, which then returns the new name
        // alongside the camera's passphrase.
        assertEquals("success", NVTKitModel.netSetSSID("CAR DVR"));
        Map ssid = NVTKitModel.qrySSID();
        assertEquals("CAR DVR", ssid.get("ssid"));
        assertEquals("12345678", ssid.get("passphrase"));
    }

    @Test
    public void notifyEventReachesTheHandler() throws Exception {
        NVTKitModel.setWifiEventListener(eventHandler);
        camera.sendEvent("2&1");
        awaitEvent("2&1", 1);
        // a message with no event in it ends the reader, which closes its socket
        camera.sendEvent(" ");
        // Closing happens on the reader's thread, so this polls up to 100 times, 50 ms apart,
        // before asserting.
        for (int i = 0; i < 100 && !NotifyChannel.notifySocket.isClosed(); i++)
            Thread.sleep(50);
        assertTrue(NotifyChannel.notifySocket.isClosed());
    }

    @Test
    public void heartbeatPostsOnWhenTheCameraStopsAnsweringAndOffWhenItIsBack() throws Exception {
        NVTKitModel.setWifiEventListener(eventHandler);
        SocketHBModel heartbeat = SocketHBModel.getSingleton();
        heartbeat.setEventHandler(eventHandler);
        heartbeat.setIsHeartBeat(true);
        heartbeat.startSocketHB();
        // Four "0" posts mean the heartbeat has run several rounds while the camera answered, so
        // the absence of "on" is meaningful.
        awaitEvent("0", 4);
        assertFalse(events.contains("SocketHBModel on"));

        // Withholding answers must make the heartbeat post "on"; answering again must bring "off".
        camera.answerHeartbeats(false);
        awaitEvent("SocketHBModel on", 1);
        camera.answerHeartbeats(true);
        awaitEvent("SocketHBModel off", 1);
    }
}

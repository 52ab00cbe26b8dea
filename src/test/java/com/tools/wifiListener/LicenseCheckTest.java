package com.tools.wifiListener;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tools.verify.CheckSN;
import com.tortetec.util.Util;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.CameraStandIn;
import standin.LicenseServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {
    private static final String SN = "A1B2C3D4E5F6G7H8J9K0", MAC = "00:1a:2b:3c:4d:5e";
    @Rule
    public TemporaryFolder dirs = new TemporaryFolder();
    private LicenseServerStandIn server;
    private CameraStandIn camera;
    private Application app;

    @Before
    public void pairedPhone() throws Exception {
        server = new LicenseServerStandIn("127.0.0.9");
        server.start();
        // The app reads the licence URL from this property; stop clears it again so later tests do
        // not reach a stopped server.
        System.setProperty("dvr.license.url", server.url());
        camera = new CameraStandIn("127.0.0.9", dirs.newFolder("card"));
        camera.start();
        // Points the app's camera commands at the camera host, where the test later looks for
        // cmd=3035.
        Util.setDeciceIP(camera.host());
        app = RuntimeEnvironment.getApplication();
        // what pairing left: the camera's serial and MAC, and AddDevices' service
        app.getSharedPreferences("RTSP_CHECK", 0).edit().putString("serialNo", SN).putString("macAddr", MAC).commit();
        WiFiApService.isSNCheck = true;
        WiFiApService.startService(app);
        // Under Robolectric startService only records the intent, so the service is built from
        // that recorded intent and created and started by hand.
        Robolectric.buildService(WiFiApService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        server.stop();
        camera.stop();
        System.clearProperty("dvr.license.url");
    }

    /**
     * Polls up to 200 times, 50 ms apart, about ten seconds, idling the main looper each round so
     * posted work runs; gives null if nothing turned up.
     */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 200 && found.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return found.get();
    }

    /** The licence dialog's text, while its window is shown. */
    private String dialogText() {
        // Walks every window added through the WindowManager shadow; the first whose tvText has
        // text is taken as the dialog, and it must be an application overlay window.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            TextView text = view.findViewById(R.id.tvText);
            if (text != null && text.getText().length() > 0) {
                assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) view.getLayoutParams()).type);
                return text.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void aNetworkStartsTheCheckAndTheRefusalBlocksTheCamera() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The network info has to be set before this broadcast, and idling delivers it to the
        // receiver, which starts the check service.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(RTSP_Check_IntentService.class.getName(), check.getComponent().getClassName());
        // resolveService finds the service only if the manifest declares it, so a missing
        // declaration fails here rather than on a device.
        assertNotNull(app.getPackageManager().resolveService(check, 0));  // declared in the manifest
        Robolectric.buildIntentService(RTSP_Check_IntentService.class, check).create().handleIntent();

        assertEquals(app.getString(R.string.error_message), await(this::dialogText));
        // The recorded request list must hold one entry: the path shape with its digit groups, a
        // space, then serial and MAC joined by a colon.
        assertTrue(server.requests.toString(), server.requests.toString().matches("\\[/lav/dvrapp_a_\\d+_\\d+_\\d " + SN + ":" + MAC + "]"));
        // The default is true, so false proves a false verdict was stored under the serial:MAC
        // key.
        assertFalse(app.getSharedPreferences("RTSP_CHECK", 0).getBoolean(SN + ":" + MAC, true));
        assertFalse(CheckSN.check());
        assertTrue(camera.received("cmd=3035"));
    }
}

package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tortetec.util.Util;
import com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.IOTC.P2PCam264.DELUX.ShadowHotspotWifiManager;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.PackageManage.DatabaseManager;
import com.tutk.RTSP.P2PCam264.DELUX.GuideActivity;
import com.tutk.RTSP.P2PCam264.DELUX.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraStandIn;
import standin.LicenseServerStandIn;
import standin.P2PCameraStandIn;

/**
 * The start command (README "Start"): starts the app under Robolectric, the Android host here,
 * with the camera stand-in on this machine, and shows each screen it reaches. It does the host's
 * part only: it starts the activities the app asks for and answers for the phone's Wi-Fi; on the
 * first-start guide it taps "get started", as the user does. No assertions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final File SCREENS = new File("target/screens");
    private static int shown;

    /** The main flavour: first start of the app, the phone on the camera's Wi-Fi (stand-in at -Ddvr.standin.host, default 127.0.0.4). */
    @Test
    public void mainFlavour() throws Exception {
        String host = System.getProperty("dvr.standin.host", "127.0.0.4");
        CameraStandIn camera = new CameraStandIn(host, Files.createTempDirectory("card").toFile());
        camera.start();
        Util.setDeciceIP(camera.host());
        LicenseServerStandIn license = new LicenseServerStandIn(host);  // the online licence check asks it, and it refuses
        license.start();
        System.setProperty("dvr.license.url", license.url());
        onWifi("CAR-DVR-STANDIN", camera.host());

        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        while (screen != null) {
            Intent next = settle(screen);
            show(screen);
            if (next == null && screen instanceof GuideActivity) {  // the user taps "get started" on its last page
                ((ViewPager) screen.findViewById(R.id.guidePages)).setCurrentItem(2, false);
                screen.findViewById(R.id.button_get_started).performClick();
                next = shadowOf(screen).getNextStartedActivity();
            }
            screen = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        camera.stop();
        license.stop();
        System.out.println("camera received: " + camera.requests);
        System.out.println("licence server received: " + license.requests);
    }

    /**
     * The second flavour: a P2P camera stand-in switched on, saved in the database with its changed password as a
     * paired phone has it, the phone's hotspot on; then the intent AddDevices.enterApp() sends, and its live view.
     */
    @Test
    @Config(shadows = ShadowHotspotWifiManager.class)
    public void secondFlavour() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiApConfiguration(new WifiConfiguration());
        ((ShadowHotspotWifiManager) shadowOf(wifi)).setWifiApState(WifiManager.WIFI_AP_STATE_ENABLED);
        P2PCameraStandIn camera = new P2PCameraStandIn(System.getProperty("dvr.p2p.uid", "DVRP2PSTANDIN0000001"),
                System.getProperty("dvr.p2p.password", "135790")).start();
        new DatabaseManager(app).addDevice("", camera.uid, "", "", "admin", camera.password, 3, 0);

        Intent intent = new Intent();
        intent.setAction("com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity");
        intent.addCategory(app.getString(R.string.appCheck));
        intent.setType(app.getString(R.string.appCheck) + "/iotc");
        String screen = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        Activity liveView = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup().get();
        // connected, and the frames in the monitor
        for (int i = 0; i < 100 && !liveView.findViewById(R.id.button_snapshot).isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        show(liveView);

        for (MyCamera c : LiveViewActivity.CameraList)
            c.disconnect();
        camera.stop();
    }

    /** Puts the phone on a Wi-Fi network whose gateway is {@code gateway}. */
    public static void onWifi(String ssid, String gateway) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        byte[] a = java.net.InetAddress.getByName(gateway).getAddress();
        dhcp.gateway = (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /** Runs the screen's work for up to 6 s; the activity it starts, if any. */
    static Intent settle(Activity screen) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Prints the screen's class, title and visible texts (and those of a dialog on it) and writes its picture to target/screens. */
    public static void show(Activity screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collect(decor, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog != null && dialog.isShowing() ? dialog.getContext() : null;
        while (owner instanceof ContextWrapper && owner != screen) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (owner != screen) {
            dialog = null;
        } else {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        TextView bar = (TextView) screen.findViewById(R.id.bar_text);  // the title bar's text, where the screen has one
        CharSequence title = bar != null && bar.isShown() ? bar.getText() : screen.getTitle();
        System.out.println("screen " + screen.getClass().getName() + " \"" + title + "\" " + texts);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {  // the dialog's window, centred on the screen
            View box = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - box.getWidth()) / 2f, (decor.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        SCREENS.mkdirs();
        File png = new File(SCREENS, String.format("%02d-%s.png", ++shown, screen.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture " + png.getPath());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.IOTC.P2PCam264.DELUX.ShadowHotspotWifiManager;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.PackageManage.DatabaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
import org.robolectric.shadows.ShadowEnvironment;

import standin.P2PCameraStandIn;

/** The start command (README): starts the app on Robolectric against the stand-ins and shows each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Prints the screen's activity, its title and visible texts, and writes its picture to target/screens/. */
    public static void show(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        visibleTexts(root, texts);
        System.out.println(activity.getClass().getName() + " \"" + activity.getTitle() + "\" " + texts);
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screens", activity.getClass().getName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  " + file.getPath());
    }

    private static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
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
}

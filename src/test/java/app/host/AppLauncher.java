package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.config.ServerFacade;
import app.connect.QrCodeParser;

import com.google.zxing.client.android.CaptureActivity;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;

import example.linkhub.RelayServer;
import example.vendor.support.RemoteServiceStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start on this machine (README): Robolectric is the phone. It starts the remote-service and
 * relay stand-ins on 127.0.0.1, the stand-in providers, and HomeActivity as the launcher would, prints the web
 * server's URL, and keeps the main looper running for -Dlaunch.seconds. Having no screen or touch, it takes
 * commands, one a line, appended to the file -Dlaunch.commands (default target/commands.txt):
 * click ID-OR-TEXT, type ID TEXT, back, scan IMAGE-PATH (the QR image the camera would see), shot FILE.png,
 * views (the top screen's ids and texts), quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("launch.seconds", 300);
        File commands = new File(System.getProperty("launch.commands", "target/commands.txt"));
        RemoteServiceStub remote = new RemoteServiceStub();
        remote.start();
        ServerFacade.serverUrl = remote.getApiUrl();
        RelayServer relay = new RelayServer();
        QrCodeParser.relayUrl = relay.start();

        // each copy of the tree is its own phone: its own serial (the transfer's device id derives from it) and a
        // Wi-Fi address, on which it announces itself to the other phones on this machine
        ReflectionHelpers.setStaticField(Build.class, "SERIAL",
                Integer.toHexString(new File("").getAbsolutePath().hashCode()));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        Host host = new Host();
        host.launch(HomeActivity.class);
        new Browser(host).awaitServer();
        commands.getParentFile().mkdirs();
        commands.createNewFile();
        System.out.println("launcher> web server: http://127.0.0.1:" + WebService.port + "/");
        System.out.println("launcher> commands: append lines to " + commands.getAbsolutePath());

        long end = System.currentTimeMillis() + seconds * 1000;
        try (RandomAccessFile in = new RandomAccessFile(commands, "r")) {
            in.seek(in.length());
            int shown = 0;
            while (System.currentTimeMillis() < end) {
                host.pump(50);
                Thread.sleep(50);
                for (String sent; (sent = relay.takeMessage(0)) != null; ) {
                    System.out.println("launcher> the QR relay received: " + sent);
                }
                for (; shown < host.outside.size(); shown++) {
                    System.out.println("launcher> for another app: " + host.outside.get(shown));
                }
                String line;
                while ((line = in.readLine()) != null) {
                    if (!run(host, line.trim())) {
                        return;
                    }
                    System.out.println("launcher> on top: " + host.top().getClass().getSimpleName());
                }
            }
        } finally {
            relay.stop();
            remote.stop();
        }
    }

    private boolean run(Host host, String line) throws Exception {
        String[] words = line.split(" ", 3);
        System.out.println("launcher> " + line);
        try {
            switch (words[0]) {
                case "click":
                    host.click(line.substring(6));
                    break;
                case "type":
                    ((TextView) host.find(words[1])).setText(words[2]);
                    break;
                case "back":
                    host.back();
                    break;
                case "scan":
                    CaptureActivity.imagePath = words[1];
                    break;
                case "shot":
                    View screen = host.screen();
                    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                    screen.draw(new Canvas(bitmap));
                    try (FileOutputStream out = new FileOutputStream(words[1])) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    break;
                case "views":
                    print(host.screen(), "");
                    break;
                case "allow":
                    // "Start now" on the system's screen-capture request, which the top screen started for a result
                    shadowOf(host.top()).receiveResult(host.outside.get(host.outside.size() - 1), Activity.RESULT_OK,
                            new Intent());
                    host.pump();
                    break;
                case "quit":
                    return false;
                default:
                    System.out.println("launcher> unknown command");
            }
        } catch (RuntimeException | AssertionError e) {
            System.out.println("launcher> " + e);
        }
        return true;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println("launcher>   " + indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                print(((android.view.ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}

package app.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start on this machine (README): Robolectric is the phone. It starts the remote-service and
 * relay stand-ins on 127.0.0.1, the stand-in providers, and HomeActivity as the launcher would, prints the web
 * server's URL, and keeps the main looper running for -Dlaunch.seconds. Having no screen or touch, it takes
 * commands, one a line, appended to the file -Dlaunch.commands (default target/commands.txt):
 * click ID-OR-TEXT, type ID TEXT, back, swipe right|left|down|up [ID-OR-TEXT], scan IMAGE-PATH (the QR image the
 * camera would see), shot FILE.png, views (the top screen's ids and texts), allow (the screen-capture request),
 * quit. It prints what the user would see beside the screen: toasts, intents for other apps, and what the stand-in
 * servers received. -Dlaunch.update names the file of the update description that the update server offers (none
 * while the file does not exist).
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
        if (System.getProperty("launch.update") != null) {
            remote.publishUpdate(new File(System.getProperty("launch.update")));
        }
        ServerFacade.serverUrl = remote.getApiUrl();
        RelayServer relay = new RelayServer();
        QrCodeParser.relayUrl = relay.start();

        // each copy of the tree is its own phone: its own serial (the transfer's device id derives from it); the
        // host's Wi-Fi address, on which it announces itself to the other phones on this machine, is 127.0.0.1
        ReflectionHelpers.setStaticField(Build.class, "SERIAL",
                Integer.toHexString(new File("").getAbsolutePath().hashCode()));
        // the phone's decoders: every song or video lasts three minutes; frames are drawn only as time passes, so
        // that an endless animation (the player's spinning disc) does not run the clock ahead
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowChoreographer.setPaused(true);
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
            int toasts = 0;
            int received = 0;
            while (System.currentTimeMillis() < end) {
                host.pump(50);
                Thread.sleep(50);
                for (String sent; (sent = relay.takeMessage(0)) != null; ) {
                    System.out.println("launcher> the QR relay received: " + sent);
                }
                for (; received < remote.getPosts().size(); received++) {
                    System.out.println("launcher> the remote server received: " + remote.getPosts().get(received));
                }
                if (toasts < ShadowToast.shownToastCount()) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("launcher> toast: " + ShadowToast.getTextOfLatestToast());
                }
                for (; shown < host.outside.size(); shown++) {
                    System.out.println("launcher> for another app: " + describe(host.outside.get(shown)));
                }
                if (host.top() == null) {
                    System.out.println("launcher> the app has exited");
                    return;
                }
                String line;
                while ((line = in.readLine()) != null) {
                    if (!run(host, line.trim())) {
                        return;
                    }
                    if (host.top() != null) {
                        System.out.println("launcher> on top: " + host.top().getClass().getSimpleName());
                    }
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
                case "swipe":
                    View over = words.length > 2 ? host.find(words[2]) : host.screen();
                    if (over == null) {
                        throw new AssertionError("no view " + words[2] + " on the screen");
                    }
                    host.swipe(over, words[1]);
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
                    host.answer(Activity.RESULT_OK, new Intent());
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

    // what the user sees of an intent for another app: its action, data and type, or the app it names
    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return "choose an app for " + describe(intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        String app = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        return (intent.getAction() == null ? "" : intent.getAction())
                + (intent.getData() == null ? "" : " " + intent.getData())
                + (intent.getType() == null ? "" : " " + intent.getType())
                + (app == null ? "" : " package " + app);
    }

    private static void print(View view, String indent) {
        if (!Host.onScreen(view)) {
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

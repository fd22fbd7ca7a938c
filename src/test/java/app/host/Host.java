package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelnemex.audioplayer.service.MediaService;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import com.pelnemex.common.storage.StoragePath;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The part of Android that Robolectric leaves to its user, for the tests and AppLauncher: the stand-in
 * providers, the user's grant of the app's permissions, the Wi-Fi network, the main looper and the display, a
 * finger's taps and drags, and starting the activities and services the app asks for (results of activities started
 * for one go back to the one below).
 * Intents for other apps (view a file, dial, uninstall ...) are only kept in {@link #outside}.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInProvider providers;
    public final List<Intent> outside = new ArrayList<>();
    private final Deque<Launched> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final ExecutorService client = Executors.newCachedThreadPool();
    private Bitmap display;

    private static class Launched {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
    }

    public Host() throws Exception {
        // a phone's runtime sets up its JNI constants at boot, on one thread; the native runtime here does so at their
        // first use (the first picture decoded from a file), and two threads at once (image loaders) abort or hang it
        try (FileInputStream none = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(none.getFD());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone's storage is mounted before the app starts; Robolectric starts the app first, with none
        StoragePath.initStorage();
        providers = Robolectric.setupContentProvider(StandInProvider.class,
                "com.android.contacts;sms;mms-sms;call_log;media");
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
        // the phone is on a Wi-Fi network, where the computer reaches it at this machine's address
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setSSID("HomeWiFi");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // the system creates the service the application bound to (MusicServiceClient's MediaService) and
        // hands its binder to the connection
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            Intent intent = new Intent(app, MediaService.class);
            ServiceController<MediaService> service = Robolectric.buildService(MediaService.class, intent).create();
            connection.onServiceConnected(intent.getComponent(), service.get().onBind(intent));
        }
    }

    /** Launches an activity as the launcher or another app would, and runs what follows. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> activityClass) {
        return (T) launch(new Intent(app, activityClass));
    }

    /** Launches the activity an intent (with its extras) names, as another app would, and runs what follows. */
    public Activity launch(Intent intent) {
        start(intent, -1);
        pump();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /**
     * The main looper runs for the given time; what the app started meanwhile is started, and the display draws the
     * screen (scrolls and animations move on as they are drawn) where Robolectric's graphics are real (its legacy
     * canvas cannot draw every drawable).
     */
    public void pump(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
        if (top() != null && ShadowView.useRealGraphics()) {
            draw(top().getWindow().getDecorView());
            if (screen() != top().getWindow().getDecorView()) {
                draw(screen());
            }
        }
    }

    // as a phone's frame: a window is drawn once it is laid out, at the frame's time (which moves animations on)
    private void draw(View window) {
        if (window.getWidth() == 0 || window.getHeight() == 0 || window.isLayoutRequested()) {
            return;
        }
        if (display == null || display.getWidth() != window.getWidth() || display.getHeight() != window.getHeight()) {
            display = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        }
        ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime",
                SystemClock.uptimeMillis());
        window.draw(new Canvas(display));
    }

    public void pump() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                shadowOf(app).getNextStartedActivity();
                start(next.intent, next.requestCode);
                changed = true;
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                finishTop();
                changed = true;
            }
        }
    }

    /** Waits, running the main looper, until the condition holds. */
    public void await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pump(20);
            sleep(20);
        }
    }

    /** Runs a client call (an HTTP request ...) off the main thread while the main looper keeps running. */
    public <T> T call(Callable<T> call) throws Exception {
        Future<T> result = background(call);
        await(result::isDone, 30000);
        return result.get();
    }

    public <T> Future<T> background(Callable<T> call) {
        return client.submit(call);
    }

    /** The other app that the top screen started for a result (the system's consent screen ...) answers it. */
    public void answer(int resultCode, Intent data) {
        shadowOf(top()).receiveResult(outside.get(outside.size() - 1), resultCode, data);
        pump();
    }

    public void back() {
        top().onBackPressed();
        pump();
    }

    /** The showing dialog's or else the top activity's views. */
    public View screen() {
        return window().getDecorView();
    }

    private Window window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow() : top().getWindow();
    }

    /**
     * A view on the screen by its id name or its text: shown, and not outside the window (a pager's other pages).
     * As a user waits for a screen to settle (its first frame, a page sliding in), it waits up to a second of the
     * phone's time for the view to show.
     */
    public View find(String idOrText) {
        return find(idOrText, false);
    }

    // where several shown views carry the text, a tap is meant for one that acts on it (see acts), as a user picks
    // the tab and not the title with the same name
    private View find(String idOrText, boolean tapped) {
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        for (int waited = 0; ; waited += 50) {
            View view = tapped ? find(screen(), id, idOrText, true) : null;
            if (view == null) {
                view = find(screen(), id, idOrText, false);
            }
            if (view != null || waited == 1000) {
                return view;
            }
            pump(50);
        }
    }

    /**
     * A finger's tap on a view shown on the screen and enabled. As a user waits for what covers the view (the
     * starting page) to go, it waits up to three seconds of the phone's time for the tap to reach it.
     */
    public void click(String idOrText) {
        View view = find(idOrText, true);
        if (view == null) {
            throw new AssertionError("no view " + idOrText + " on the screen");
        }
        if (!view.isEnabled()) {
            throw new AssertionError(idOrText + " is not enabled");
        }
        for (int waited = 0; !tap(view); waited += 100) {
            if (waited == 3000) {
                throw new AssertionError(idOrText + " is covered");
            }
            pump(100);
        }
        // the tap's click runs once its pressed state has shown (after the tap timeout in a scrolling list)
        pump(300);
    }

    // a touch on the middle of what shows of the view, which the window hands on as the phone does (to the view,
    // the row it lies in, or what covers it); it is lifted there if it reached the view, else taken back
    private boolean tap(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        Window.Callback window = window().getCallback();
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.exactCenterX(),
                shown.exactCenterY(), 0);
        window.dispatchTouchEvent(touch);
        View touched = screen();
        for (Object target; touched instanceof ViewGroup
                && (target = ReflectionHelpers.getField(touched, "mFirstTouchTarget")) != null; ) {
            touched = ReflectionHelpers.getField(target, "child");
        }
        boolean reached = within(touched, view) || within(view, touched);
        touch.setAction(reached ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL);
        window.dispatchTouchEvent(touch);
        touch.recycle();
        return reached;
    }

    private static boolean within(View view, View group) {
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            if (at == group) {
                return true;
            }
        }
        return false;
    }

    /** A finger's drag across the screen (see {@link #swipe(View, String)}): the side menu, a list's pulled-down bar. */
    public void swipe(String direction) {
        swipe(screen(), direction);
    }

    /**
     * A finger's drag across a view: right from its left edge to its right edge, left the other way, down or up
     * from its middle by a quarter of its height. The window hands the moves on as the phone does.
     */
    public void swipe(View over, String direction) {
        int[] at = new int[2];
        over.getLocationInWindow(at);
        float left = at[0] + 1;
        float right = at[0] + over.getWidth() - 1;
        float middle = at[1] + over.getHeight() / 2f;
        float center = at[0] + over.getWidth() / 2f;
        float[] from;
        float[] to;
        switch (direction) {
            case "right":
                from = new float[]{left, middle};
                to = new float[]{right, middle};
                break;
            case "left":
                from = new float[]{right, middle};
                to = new float[]{left, middle};
                break;
            case "down":
                from = new float[]{center, middle};
                to = new float[]{center, middle + over.getHeight() / 4f};
                break;
            case "up":
                from = new float[]{center, middle};
                to = new float[]{center, middle - over.getHeight() / 4f};
                break;
            default:
                throw new AssertionError("no direction " + direction);
        }
        Window.Callback window = window().getCallback();
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 9; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float part = Math.min(step, 8) / 8f;
            MotionEvent touch = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    from[0] + (to[0] - from[0]) * part, from[1] + (to[1] - from[1]) * part, 0);
            window.dispatchTouchEvent(touch);
            touch.recycle();
            pump(16);
        }
        pump(300);
    }

    public static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static View find(View view, int id, String text, boolean acting) {
        if (!onScreen(view)) {
            return null;
        }
        if (id != 0 && view.getId() == id || view instanceof TextView
                && text.contentEquals(((TextView) view).getText()) && (!acting || acts(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text, acting);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // a tap acts on a clickable view, or on the clickable view (a row's list ...) that it lies in
    private static boolean acts(View view) {
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            if (((View) at).isClickable()) {
                return true;
            }
        }
        return false;
    }

    private void start(Intent intent, int requestCode) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        try {
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Launched launched = new Launched();
            launched.intent = intent;
            launched.requestCode = requestCode;
            launched.controller = Robolectric.buildActivity(activityClass, intent);
            if (!stack.isEmpty()) {
                stack.peek().controller.pause();
            }
            stack.push(launched);
            launched.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finishTop() {
        Launched done = stack.pop();
        ShadowActivity finished = shadowOf(done.controller.get());
        done.controller.pause().stop().destroy();
        if (!stack.isEmpty()) {
            if (done.requestCode >= 0) {
                shadowOf(top()).receiveResult(done.intent, finished.getResultCode(), finished.getResultIntent());
            }
            if (!top().isFinishing()) {
                stack.peek().controller.resume();
            }
        }
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        try {
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller.withIntent(intent).startCommand(0, services.size());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

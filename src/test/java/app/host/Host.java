package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelnemex.audioplayer.service.MediaService;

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

/**
 * The part of Android that Robolectric leaves to its user, for the tests and AppLauncher: the stand-in
 * providers, the user's grant of the app's permissions, the main looper, and starting the activities and
 * services the app asks for (results of activities started for one go back to the one below).
 * Intents for other apps (view a file, dial, uninstall ...) are only kept in {@link #outside}.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInProvider providers;
    public final List<Intent> outside = new ArrayList<>();
    private final Deque<Launched> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final ExecutorService client = Executors.newCachedThreadPool();

    private static class Launched {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
    }

    public Host() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone's storage is mounted before the app starts; Robolectric starts the app first, with none
        StoragePath.initStorage();
        providers = Robolectric.setupContentProvider(StandInProvider.class,
                "com.android.contacts;sms;mms-sms;call_log;media");
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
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

    /** The main looper runs for the given time; what the app started meanwhile is started. */
    public void pump(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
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

    public void back() {
        top().onBackPressed();
        pump();
    }

    /** The showing dialog's or else the top activity's views. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    /** A view of the screen by its id name or its text. */
    public View find(String idOrText) {
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        View view = id == 0 ? null : screen().findViewById(id);
        return view != null ? view : findText(screen(), idOrText);
    }

    public void click(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            throw new AssertionError("no view " + idOrText);
        }
        if (!view.performClick()) {
            tapItem(view);
        }
        pump();
    }

    /** A finger's swipe across the screen: down at its left edge (right: false, its right edge), moves, up. */
    public void swipe(boolean right) {
        View screen = screen();
        float from = right ? 1 : screen.getWidth() - 1;
        float to = screen.getWidth() - 1 - from;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    from + (to - from) * i / 10, screen.getHeight() / 2f, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
            pump(20);
        }
        pump(300);
    }

    // a tap on a view that takes no click inside a list's item is the list's item click, as on a touch screen
    private static void tapItem(View view) {
        for (View item = view; item.getParent() instanceof View; item = (View) item.getParent()) {
            if (item.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
            stack.peek().controller.resume();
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

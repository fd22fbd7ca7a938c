package app.base.module;

import android.app.Application;
import android.app.Notification;

/**
 * Holds what the app's modules share: the application and the notification they show.
 */
public class ModuleCore {

    private Application application;
    private Notification notification;

    private static class SingletonHolder {
        public static final ModuleCore instance = new ModuleCore();
    }

    public static ModuleCore getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }
}

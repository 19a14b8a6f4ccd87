package synofen;

import android.os.IBinder;

public class ServiceLocator {
    /**
     * Looks the system service up in android.os.ServiceManager, which is hidden from apps and so
     * reached by reflection. Returns null when no service has that name or the look-up fails.
     */
    public static IBinder getService(String name) {
        try {
            return (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class)
                    .invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}

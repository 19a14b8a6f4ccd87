/*
 * Stand-in for the device's service manager, as the cloud phone ROM has it: a Robolectric shadow
 * of android.os.ServiceManager that keeps the binders added through addService and serves them
 * from getService, handing every other name to Robolectric's own. Robolectric calls no @Resetter
 * of a custom shadow, so tests clear it before each test.
 */
package stubs;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowRomServiceManager extends ShadowServiceManager {
    private static final Map<String, IBinder> added = new ConcurrentHashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        added.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder service = added.get(name);
        return service != null ? service : ShadowServiceManager.getService(name);
    }

    public static void clear() {
        added.clear();
    }
}

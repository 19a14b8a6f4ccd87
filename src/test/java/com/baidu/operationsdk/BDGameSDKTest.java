package com.baidu.operationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.operationsdk.commonlib.OperationAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DebugServiceApp;
import stubs.RomService;
import stubs.ShadowRomServiceManager;
import synofen.PayloadCodec;

@RunWith(RobolectricTestRunner.class)
public class BDGameSDKTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final RomService rom = new RomService();
    /**
     * Each entry is the action followed by the result map's toString, so tests can match on
     * fragments such as "count=5".
     */
    private final List<String> heard = new ArrayList<>();
    private BDGameSDK sdk;

    @Before
    public void setUp() {
        // Robolectric does not reset the custom shadow between tests, so a ROM registered by an
        // earlier test would otherwise still be found here.
        ShadowRomServiceManager.clear();
        sdk = BDGameSDK.getInstance(application);
        sdk.listenerClient(new BDGameActionListener() {
            @Override
            public void processAction(OperationAction action, Map<String, String> resultMap) {
                heard.add(action + " " + resultMap);
            }
        });
    }

    /**
     * Requires exactly one payload that decoded under the ROM key, and checks that it names this
     * app's package.
     */
    private JSONObject lastRomMessage() throws Exception {
        assertEquals(1, rom.received.size());
        JSONObject message = new JSONObject(rom.received.get(0));
        assertEquals(application.getPackageName(), message.getString("pkg"));
        return message;
    }

    @Test
    public void sendsActionWithDataToRomService() throws Exception {
        rom.register();
        assertTrue(sdk.sendDataToClient(OperationAction.START_RECORD, new JSONObject().put("level", 3)));

        JSONObject message = lastRomMessage();
        assertEquals("START_RECORD", message.getString("action"));
        assertEquals(3, message.getJSONObject("extraData").getInt("level"));
        // The ROM stub records the int and the trailing string written around the payload; the SDK
        // is expected to send 2 and "baidugame".
        assertEquals(2, rom.lastInt);
        assertEquals("baidugame", rom.lastTag);
        // A null action is refused with false rather than sent.
        assertFalse(sdk.sendDataToClient(null, new JSONObject()));
    }

    @Test
    public void sendsActionToDebugAppOutsideRom() throws Exception {
        DebugServiceApp debugApp = new DebugServiceApp();
        debugApp.install(application);
        assertTrue(sdk.sendDataToClient(OperationAction.UPLOAD_IMAGE, null));
        // Binding completes on the main looper, so the payload only reaches the debug app after it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, debugApp.received.size());
        JSONObject message = new JSONObject(debugApp.received.get(0));
        assertEquals(application.getPackageName(), message.getString("pkg"));
        assertEquals("UPLOAD_IMAGE", message.getString("action"));
        // No connection is left bound once the payload has been delivered.
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void requestsPayment() throws Exception {
        rom.register();
        assertTrue(sdk.launchPaymentPage("order-1", 6.5f, "sign-1"));

        JSONObject message = lastRomMessage();
        assertEquals("CLIENT_PAY", message.getString("action"));
        JSONObject extraData = message.getJSONObject("extraData");
        assertEquals("order-1", extraData.getString("orderid"));
        // 6.5 is exact in float, so a zero tolerance holds after the float-to-double widening.
        assertEquals(6.5, extraData.getDouble("amount"), 0);
        assertEquals("sign-1", extraData.getString("paymentUrl"));
        // An empty order id is rejected with an exception, not with a false return.
        assertThrows(IllegalArgumentException.class, () -> sdk.launchPaymentPage("", 1f, "sign-1"));
    }

    @Test
    public void requestsAuth() throws Exception {
        rom.register();
        assertTrue(sdk.requestAuth());

        JSONObject message = lastRomMessage();
        assertEquals("CLIENT_AUTH", message.getString("action"));
        assertEquals(0, message.getJSONObject("extraData").length());
    }

    private IBinder boundGameService() {
        return Robolectric.buildService(BDGameService.class).create().get().onBind(null);
    }

    private String message(String pkg, String action) throws Exception {
        JSONObject extraData = new JSONObject().put("count", 5).put("nested", new JSONObject().put("a", 1));
        return new JSONObject().put("pkg", pkg).put("action", action).put("extraData", extraData).toString();
    }

    @Test
    public void receivesActionsPushedByRom() throws Exception {
        rom.register();
        assertEquals(1, rom.push(boundGameService(), message(application.getPackageName(), "CLOUD_LOGIN")));
        // The listener call is posted to the main looper and only lands after it idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        assertTrue(heard.get(0).startsWith("CLOUD_LOGIN "));
        assertTrue(heard.get(0).contains("count=5"));
        // Nested JSON objects reach the listener as their JSON text.
        assertTrue(heard.get(0).contains("nested={\"a\":1}"));
    }

    @Test
    public void dropsMessagesThatAreNotForThisApp() throws Exception {
        IBinder app = boundGameService();
        String own = message(application.getPackageName(), "CLOUD_LOGIN");
        // This correctly encoded push arrives before any ROM service is registered, and it is not
        // delivered.
        rom.push(app, own);
        rom.register();
        rom.push(app, message("other.package", "CLOUD_LOGIN"));
        rom.push(app, message(application.getPackageName(), "NO_SUCH_ACTION"));
        // Payload that fails to decode, even though it comes from uid 1000, the system uid that
        // push also uses.
        RomService.transact(app, "not encoded", 1000);
        rom.push(app, own);
        // A correctly encoded message from calling uid 10000 rather than the system uid.
        RomService.transact(app, PayloadCodec.encode(own, "ROM_PRIVATE_KEY_PLACEHOLDER"), 10000);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the push on the line before the bad-uid one gets through; every other message is
        // dropped.
        assertEquals(1, heard.size());
    }

    @Test
    public void tellsCloudPhoneEnvironment() {
        // This is false because setUp cleared every service registered by earlier tests.
        assertFalse(sdk.isCloudPhoneEnvironment());
        rom.register();
        assertTrue(sdk.isCloudPhoneEnvironment());
    }
}

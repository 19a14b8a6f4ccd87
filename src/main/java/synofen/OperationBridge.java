/*
 * Builds JSON action messages holding the sender package, an OperationAction and optional extra
 * data, encodes them with PayloadCodec under a key picked by EnvironmentFlags.isRomEnvironment(),
 * and passes them to a service over Binder. Incoming encoded strings go the other way: they are
 * decoded, filtered to this app's package and handed to the registered listener. sendToService has
 * two transports, chosen by the same flag: an asynchronous binding to a debug service, or a
 * synchronous transact on a binder from ServiceLocator. Incoming actions are dropped unless
 * setActionListener has been called first.
 */
package synofen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import com.baidu.operationsdk.BDGameActionListener;
import com.baidu.operationsdk.commonlib.OperationAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationBridge {
    /**
     * Null until setActionListener is called, and notifyListener skips delivery while it is null.
     */
    private BDGameActionListener listener;
    /**
     * Supplies the package name stamped on outgoing messages and matched against incoming ones,
     * and hosts the debug service binding.
     */
    private Context context;

    public OperationBridge(Context context) {
        this.context = context;
    }

    /**
     * Returns false without encoding when packageName is empty or action is null. Any exception
     * from building, encoding or sending is printed and reported as false.
     */
    public boolean sendAction(String packageName, OperationAction action, JSONObject extraData) {
        if (!TextUtils.isEmpty(packageName) && action != null) {
            try {
                JSONObject actionData = new JSONObject();
                actionData.put("pkg", packageName);
                actionData.put("action", action);
                // The "extraData" key is left out entirely when no extra data is given, unlike
                // sendAuthRequest, which always sends an empty object.
                if (extraData != null) {
                    actionData.put("extraData", extraData);
                }
                String encryptedData = PayloadCodec.encode(actionData.toString(), EnvironmentFlags.isRomEnvironment() ?
                        "ROM_PRIVATE_KEY_PLACEHOLDER" :
                        "DEBUG_PRIVATE_KEY_PLACEHOLDER");
                return sendToService(encryptedData);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Missing orderId or paymentUrl throws instead of returning false. Only JSONException is
     * caught, so runtime exceptions from encoding or sending reach the caller.
     */
    public boolean sendPayment(String orderId, float amount, String paymentUrl) {
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(paymentUrl)) {
            try {
                JSONObject actionData = new JSONObject();
                actionData.put("pkg", this.context.getPackageName());
                actionData.put("action",  OperationAction.CLIENT_PAY);
                JSONObject extraData = new JSONObject();
                extraData.put("orderid", orderId);
                extraData.put("amount", amount);
                extraData.put("paymentUrl", paymentUrl);
                actionData.put("extraData", extraData);
                String encryptedData = PayloadCodec.encode(actionData.toString(), EnvironmentFlags.isRomEnvironment() ?
                        "ROM_PRIVATE_KEY_PLACEHOLDER" :
                        "DEBUG_PRIVATE_KEY_PLACEHOLDER");
                return sendToService(encryptedData);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            throw new IllegalArgumentException("orderid or paymentUrl is null");
        }
    }

    public boolean sendAuthRequest() {
        try {
            JSONObject actionData = new JSONObject();
            actionData.put("pkg", this.context.getPackageName());
            actionData.put("action", OperationAction.CLIENT_AUTH);
            // Receivers see "extraData":{} rather than a missing key.
            actionData.put("extraData", new JSONObject());
            String encryptedData = PayloadCodec.encode(actionData.toString(), EnvironmentFlags.isRomEnvironment() ?
                    "ROM_PRIVATE_KEY_PLACEHOLDER" :
                    "DEBUG_PRIVATE_KEY_PLACEHOLDER");
            return sendToService(encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Undecodable or empty input is ignored, and messages for other packages are silently dropped.
     */
    public void dispatchIncoming(String encryptedData) {
        String decryptedData = PayloadCodec.decode(encryptedData, EnvironmentFlags.isRomEnvironment() ?
                "ROM_PRIVATE_KEY_PLACEHOLDER" :
                "DEBUG_PRIVATE_KEY_PLACEHOLDER");
        if (!TextUtils.isEmpty(decryptedData)) {
            try {
                JSONObject data = new JSONObject(decryptedData);
                String packageName = data.optString("pkg");
                // Only actions addressed to this app are delivered to the listener
                if (this.context.getPackageName().equals(packageName)) {
                    // A missing or unknown action name makes valueOf throw; the catch below prints
                    // it and nothing is delivered.
                    OperationAction action = OperationAction.valueOf(data.optString("action"));
                    JSONObject extraData = data.optJSONObject("extraData");
                    Map<String, String> extraDataMap = new HashMap<>();
                    if (extraData != null) {
                        Iterator<String> keys = extraData.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Values are flattened to strings: {"amount":9.5,"ok":true} becomes
                            // "9.5" and "true", nested objects become their JSON text, and JSON
                            // null becomes "null".
                            extraDataMap.put(key, String.valueOf(extraData.opt(key)));
                        }
                    }
                    notifyListener(action, extraDataMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setActionListener(BDGameActionListener listener) {
        this.listener = listener;
    }

    private void notifyListener(OperationAction action, Map<String, String> extraData) {
        if (this.listener != null) {
            this.listener.processAction(action, extraData);
        }
    }

    /**
     * The debug path returns true as soon as bindService is called, before any connection or
     * transact happens. The ROM path returns true only when transact succeeds and the reply's
     * first int is 1.
     */
    private boolean sendToService(String encryptedData) {
        // Outside the ROM environment the payload goes to the debug service app
        if (!EnvironmentFlags.isRomEnvironment()) {
            Intent intent = new Intent("com.baidu.gameoperationsdk.DEBUG_SERVICE");
            intent.setPackage("com.baidu.gameoperationsdk");
            // The boolean result of bindService is not checked, so a failed bind still yields
            // true.
            this.context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The debug parcel carries only the encoded string, while the ROM parcel
                        // wraps it between an int and a fixed tag string.
                        data.writeString(encryptedData);
                        service.transact(25, data, reply,0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Recycling in finally returns both parcels to the pool even when transact
                        // throws.
                        reply.recycle();
                        data.recycle();
                        // One binding per send, released once its payload is handed over.
                        OperationBridge.this.context.unbindService(this);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
            return true;
        } else {
            // A null binder makes service.transact throw inside the try, and the failure is
            // reported as false.
            IBinder service = ServiceLocator.getService("RedfingerRomService");
            boolean success = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInt(2);
                data.writeString(encryptedData);
                data.writeString("baidugame");
                if (service.transact(25, data, reply, 0)) {
                    if (reply.readInt() == 1) {
                        success = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return success;
        }
    }

    /**
     * Returns the same flag that selects the ROM transport and key.
     */
    public boolean isDebugMode() {
        return EnvironmentFlags.isRomEnvironment();
    }
}

/*
 * Stand-in for the debug service app (package com.baidu.gameoperationsdk, action
 * com.baidu.gameoperationsdk.DEBUG_SERVICE) that takes an app's payloads outside the cloud phone
 * ROM. It keeps each payload of transaction 25, decoded under the debug key.
 */
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;

import synofen.PayloadCodec;

public class DebugServiceApp extends Binder {
    private static final String PACKAGE = "com.baidu.gameoperationsdk";

    public final List<String> received = new ArrayList<>();

    /**
     * Makes Robolectric's bindService connect the app's intent to this binder.
     */
    public void install(Application application) {
        Intent intent = new Intent(PACKAGE + ".DEBUG_SERVICE").setPackage(PACKAGE);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(PACKAGE, PACKAGE + ".DebugService"), this);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 25) {
            return super.onTransact(code, data, reply, flags);
        }
        String message = PayloadCodec.decode(data.readString(), "DEBUG_PRIVATE_KEY_PLACEHOLDER");
        if (message != null) {
            received.add(message);
        }
        return true;
    }
}

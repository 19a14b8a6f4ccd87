/*
 * Stand-in for the cloud phone ROM's system service "RedfingerRomService". It registers itself
 * with the service manager, keeps each payload that an app sends it on transaction 25, decoded
 * under the ROM key, and pushes actions to an app's BDGameService on transaction 24 as a system
 * process does.
 */
package stubs;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowBinder;

import synofen.PayloadCodec;

public class RomService extends Binder {
    private static final String KEY = "ROM_PRIVATE_KEY_PLACEHOLDER";

    public final List<String> received = new ArrayList<>();
    public int lastInt;
    public String lastTag;

    public void register() {
        ServiceManager.addService("RedfingerRomService", this);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 25) {
            return super.onTransact(code, data, reply, flags);
        }
        lastInt = data.readInt();
        String message = PayloadCodec.decode(data.readString(), KEY);
        lastTag = data.readString();
        if (message != null) {
            received.add(message);
        }
        reply.writeInt(message != null ? 1 : 0);
        return true;
    }

    /**
     * Encodes the message under the ROM key and pushes it to the binder that the app's
     * BDGameService returned from onBind; returns the reply's int.
     */
    public int push(IBinder app, String message) throws RemoteException {
        return transact(app, PayloadCodec.encode(message, KEY), Process.SYSTEM_UID);
    }

    public static int transact(IBinder app, String payload, int callingUid) throws RemoteException {
        ShadowBinder.setCallingUid(callingUid);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInt(1);
            data.writeString(payload);
            app.transact(24, data, reply, 0);
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

/*
 * Exposes a binder that accepts transaction code 24, which carries an int flag and a string. The
 * string reaches the BDGameSDK singleton only after a debug-mode and system-UID check. Work is
 * posted to the main thread through the handler made in the constructor.
 */
package com.baidu.operationsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import synofen.EnvironmentFlags;

public class BDGameService extends Service {
    private Handler handler;

    public BDGameService(){
        this.handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if(code == 24){
                    int result = data.readInt();
                    String content = data.readString();
                    BDGameService.this.dispatchToSdk(content);
                    // The reply gets 1 only when the sender's flag is 1, and the call reports
                    // itself handled even if the content was dropped.
                    if(result == 1)
                        reply.writeInt(1);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
        };
    }

    private void dispatchToSdk(final String content){
        // The UID check must run here on the binder thread, because inside the posted Runnable
        // getCallingUid would return this process's own UID.
        if (this.isCallerAllowed()){
            this.handler.post(new Runnable() {
                public void run() {
                    BDGameSDK.getInstance(BDGameService.this).forwardToClient(content);
                }
            });
        }
    }

    private boolean isCallerAllowed() {
        if (EnvironmentFlags.isDebugMode()) {
            // Allowed only in debug mode and for UIDs below the first application UID, the range
            // Android keeps for system processes.
            if (Binder.getCallingUid() < Process.FIRST_APPLICATION_UID) {
                return true;
            }
        }
        return false;
    }

}

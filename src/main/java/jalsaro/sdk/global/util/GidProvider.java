/*
 * Checks that it is off the main thread and that Play services is installed. It then binds to the
 * advertising id service, waits up to ten seconds for its binder, makes one raw binder call and
 * reads the id string from the reply. Once the bind is accepted, the service is unbound in every
 * outcome. Each failure surfaces as an exception rather than a null record.
 */
package jalsaro.sdk.global.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id ("GID") from the Play services app through its binder service,
 * without the Play services client classes. Blocks while binding, so not on the main thread.
 */
public class GidProvider {

    private static final String GMS_PACKAGE = "com.google.android.gms";

    public static GidRecord getRecord(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("advertising id read on the main thread");
        }
        // Throws NameNotFoundException when Play services is not installed.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        // Capacity one: the first binder handed over is kept, and offer drops any later
        // reconnection.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage(GMS_PACKAGE);
        // A false result means nothing was bound, so this path throws before the try whose finally
        // would unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service not available");
        }
        try {
            // Service connection callbacks arrive on the main thread, which is why the main thread
            // is refused above: waiting there would block the very thread that delivers the
            // binder.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising id service did not connect");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // transaction 1 of the service returns the id
                binder.transact(1, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, before the id string is
                // read.
                reply.readException();
                return new GidRecord(reply.readString());
            } finally {
                // Both parcels are recycled even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    public static class GidRecord {
        private final String id;

        GidRecord(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

/*
 * Stand-in for the external-service protocol library, which no registry serves: the client app's
 * side of ExternalServiceStub, reached through the binder that the service returns from onBind.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.function.BiConsumer;

public class ExternalServiceClient {

    private final IBinder mService;

    private final Binder mEvents;

    /**
     * @param onEvent receives each posted event's name and data.
     */
    public ExternalServiceClient(final IBinder service, final BiConsumer<String, String> onEvent) {
        mService = service;
        mEvents = new Binder() {
            @Override
            protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                    throws RemoteException {
                if (code != ExternalServiceStub.TRANSACTION_EVENT) {
                    return super.onTransact(code, data, reply, flags);
                }
                onEvent.accept(data.readString(), data.readString());
                return true;
            }
        };
    }

    public void handshake() throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeStrongBinder(mEvents);
            mService.transact(ExternalServiceStub.TRANSACTION_HANDSHAKE, data, null, 0);
        } finally {
            data.recycle();
        }
    }

    /**
     * Calls a function by name.
     *
     * @return its result as a string, or null for none.
     * @throws Exception the function's own exception.
     */
    public String invoke(final String name, final Object... args) throws Exception {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeString(name);
            data.writeArray(args);
            mService.transact(ExternalServiceStub.TRANSACTION_INVOKE, data, reply, 0);
            if (reply.readInt() != 0) {
                throw (Exception) reply.readSerializable();
            }
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}

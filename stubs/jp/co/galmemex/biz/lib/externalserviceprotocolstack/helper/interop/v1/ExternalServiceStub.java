/*
 * Stand-in for the external-service protocol library, which no registry serves: the binder that a
 * service returns from onBind. A client (ExternalServiceClient) handshakes through it, calls the
 * stored functions' @Invocable methods by name and receives the events posted to it.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;

public class ExternalServiceStub extends Binder implements Disposable {

    /** Client to stub: the client's event binder; runs the OnHandshakingListener. */
    static final int TRANSACTION_HANDSHAKE = FIRST_CALL_TRANSACTION;

    /** Client to stub: a function name and its arguments; replies with the result or the error. */
    static final int TRANSACTION_INVOKE = FIRST_CALL_TRANSACTION + 1;

    /** Stub to client: an event's name and data. */
    static final int TRANSACTION_EVENT = FIRST_CALL_TRANSACTION + 2;

    /**
     * The function objects a service registers.
     */
    public static class FunctionStore {

        private final List<Object> mFunctions = new CopyOnWriteArrayList<>();

        public FunctionStore add(final Object function) {
            mFunctions.add(function);
            return this;
        }

        public <T> T find(final Class<T> type) {
            for (Object function : mFunctions) {
                if (type.isInstance(function)) {
                    return type.cast(function);
                }
            }
            return null;
        }
    }

    public static class Builder {

        private final Context mContext;

        private String mServiceName;

        private OnHandshakingListener mListener;

        public Builder(final Context context) {
            mContext = context;
        }

        public Builder setServiceName(final String name) {
            mServiceName = name;
            return this;
        }

        public Builder setOnHandshakingListener(final OnHandshakingListener listener) {
            mListener = listener;
            return this;
        }

        public ExternalServiceStub build() {
            return new ExternalServiceStub(this);
        }
    }

    private final Context mContext;

    private final OnHandshakingListener mListener;

    private final FunctionStore mFunctionStore = new FunctionStore();

    private volatile IBinder mClient;

    private ExternalServiceStub(final Builder builder) {
        mContext = builder.mContext;
        mListener = builder.mListener;
        attachInterface(null, builder.mServiceName);
    }

    public Context getContext() {
        return mContext;
    }

    public FunctionStore getFunctionStore() {
        return mFunctionStore;
    }

    /**
     * Hands the event to the client that handshook; without one it is dropped.
     */
    public void postEvent(final EventInfo event) {
        final IBinder client = mClient;
        if (client == null) {
            return;
        }
        final Parcel data = Parcel.obtain();
        try {
            data.writeString(event.getName());
            data.writeString(event.getData());
            client.transact(TRANSACTION_EVENT, data, null, FLAG_ONEWAY);
        } catch (RemoteException e) {
            Log.w("ExternalServiceStub", "event not delivered", e);
        } finally {
            data.recycle();
        }
    }

    /**
     * Disposes every stored function that is Disposable and empties the store.
     */
    @Override
    public void dispose() {
        for (Object function : mFunctionStore.mFunctions) {
            if (function instanceof Disposable) {
                ((Disposable) function).dispose();
            }
        }
        mFunctionStore.mFunctions.clear();
        mClient = null;
    }

    @Override
    protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
            throws RemoteException {
        switch (code) {
            case TRANSACTION_HANDSHAKE:
                mClient = data.readStrongBinder();
                if (mListener != null) {
                    mListener.onHandshaking();
                }
                return true;
            case TRANSACTION_INVOKE:
                final String name = data.readString();
                final Object[] args = data.readArray(getClass().getClassLoader());
                try {
                    final Object result = invoke(name, args);
                    reply.writeInt(0);
                    reply.writeString(result == null ? null : result.toString());
                } catch (Exception e) {
                    reply.writeInt(1);
                    reply.writeSerializable(e);
                }
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Calls the public @Invocable method of that name and argument count among the stored
     * functions. The function's own exception is thrown as it is.
     */
    private Object invoke(final String name, final Object[] args) throws Exception {
        for (Object function : mFunctionStore.mFunctions) {
            for (Method method : function.getClass().getMethods()) {
                if (method.isAnnotationPresent(Invocable.class) && method.getName().equals(name)
                        && method.getParameterCount() == args.length) {
                    try {
                        return method.invoke(function, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                    }
                }
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " argument(s)");
    }
}

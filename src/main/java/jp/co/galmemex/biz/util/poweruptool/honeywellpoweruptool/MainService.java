/*
 * Bound Android service that exposes device functions to clients through an ExternalServiceStub.
 * onBind builds the stub, named after this class and with this service as its handshake listener,
 * and keeps it in mStub. When the handshake arrives, onHandshaking fills the stub's function
 * store, and onUnbind disposes of the stub. onHandshaking relies on onBind having set mStub first.
 * The order of registration matters because some function objects look up others in the store from
 * their constructors.
 */
package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.OnHandshakingListener;
import jp.co.galmemex.biz.util.poweruptool.functions.android.NetworkFunction;
import jp.co.galmemex.biz.util.poweruptool.functions.android.PowerFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.SoundFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VersionInfoFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VibrateFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.WifiFunctions;
import jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.functions.NotificationFunctions;
import jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.functions.PowerControlFunctions;
import jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.functions.ScanFunctions;
import jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.functions.UserDefineKeyFunctions;

/**
 * メインサービス
 */
public class MainService extends Service implements OnHandshakingListener {

    /* --------------------------------------
     * Static fields.
     * ----------------------------------- */

    /**
     * ログタグ
     */
    public static final String TAG = "DeviceControl_Extension";

    /* --------------------------------------
     * Instance fields.
     * ----------------------------------- */

    /**
     * スタブ
     */
    private ExternalServiceStub mStub;

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(final Intent intent) {

        // A new stub is built on each onBind call and kept in mStub, so that onHandshaking and
        // onUnbind work on the same instance.
        return mStub = new ExternalServiceStub
            .Builder(this)
            .setServiceName(MainService.class.getName())
            .setOnHandshakingListener(this)
            .build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onHandshaking() {
        // Handshaking.
        Log.i(TAG, "onHandshaking");

        // The shared Android functions are added first because the NotificationFunctions
        // constructor looks up VibrateFunctions and SoundFunctions in this store.
        mStub.getFunctionStore()
            .add(new VersionInfoFunctions(this))
            .add(new WifiFunctions(this))
            .add(new SoundFunctions(this))
            .add(new VibrateFunctions(this))
            .add(new PowerFunctions(this))
            .add(new NetworkFunction(this))
        ;

        // NotificationFunctions must be added before ScanFunctions, whose constructor finds it in
        // the store. These two take the stub, while the first two take no arguments.
        mStub.getFunctionStore()
            .add(new UserDefineKeyFunctions())
            .add(new PowerControlFunctions())
            .add(new NotificationFunctions(mStub))
            .add(new ScanFunctions(mStub))
        ;
    }

    @Override
    public boolean onUnbind(final Intent intent) {

        // The null check makes a repeated unbind, or an unbind after an earlier dispose, do
        // nothing.
        if(mStub != null) {
            mStub.dispose();
            mStub = null;
        }

        // Returning false tells Android not to call onRebind for clients that bind later.
        return false;
    }
}

/*
 * Keeps two on/off flags for scan feedback, one for the buzzer and one for vibration. Clients read
 * and change the flags through the invocable getters and setters, and playScanNotification plays
 * whichever feedback is on. The constructor takes VibrateFunctions and SoundFunctions from the
 * stub's function store, so both must be registered before this object is built. Only type 1 is
 * accepted by the flag methods.
 */
package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.functions;

import android.content.Context;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.util.poweruptool.functions.android.SoundFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VibrateFunctions;

public class NotificationFunctions {

    private final Context mContext;

    private final VibrateFunctions mVibrateFunctions;

    private final SoundFunctions mSoundFunctions;

    /**
     * Both feedbacks start enabled and stay on until a client turns them off.
     */
    private boolean mEnableBuzzer = true;

    private boolean mEnableVibration = true;

    public NotificationFunctions(final ExternalServiceStub stub) {

        mContext = stub.getContext();

        mVibrateFunctions = stub.getFunctionStore().find(VibrateFunctions.class);
        mSoundFunctions = stub.getFunctionStore().find(SoundFunctions.class);
    }

    /**
     * 通知音の有無を確認します
     * @param type 種類（今は1固定）
     * @return true:Buzzer有効
     */
    @Invocable
    public boolean getNotificationBuzzer(final int type) {

        // Any type other than 1 returns false. For example, type 2 gives false, the same answer as
        // a disabled buzzer.
        if(type != 1) {
            return false;
        }

        return mEnableBuzzer;
    }

    /**
     * 通知バイブレータの有無を確認します
     * @param type 種類（今は1固定）
     * @return true:バイブレータ有効
     */
    @Invocable
    public boolean getNotificationVibrator(final int type) {

        if(type != 1) {
            return false;
        }

        return mEnableVibration;
    }

    /**
     * 通知音の有無を設定します
     * @param type 種類（今は1固定）
     * @param on true:Buzzer有効
     * @return 処理結果
     */
    @Invocable
    public boolean setNotificationBuzzer(final int type, final boolean on) {

        // For a type other than 1, the flag is left unchanged and false reports the failure.
        if(type != 1) {
            return false;
        }

        mEnableBuzzer = on;
        return true;
    }

    /**
     * 通知バイブレータの有無を設定します
     * @param type 種類（今は1固定）
     * @param on true:バイブレータ有効
     * @return 処理結果
     */
    @Invocable
    public boolean setNotificationVibrator(final int type, final boolean on) {

        if(type != 1) {
            return false;
        }

        mEnableVibration = on;
        return true;
    }

    /**
     * スキャン時の通知を行います
     */
    public void playScanNotification() {

        // Each call starts its own thread, so the scan listener that calls it is not held up by
        // the vibration or the buzzer. The flags are read when the thread runs, not when this
        // method is called.
        new Thread() {
            @Override
            public void run() {

                // バイブレータ
                if(mEnableVibration) {
                    mVibrateFunctions.startVibration(500);
                }

                // ブザー
                if(mEnableBuzzer) {
                    mSoundFunctions.playBuzzer(25, 100);
                }
            }
        }.start();
    }
}

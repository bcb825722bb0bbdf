/*
 * Connects a ScanController to clients in three ways. A single scan blocks until one result
 * arrives or a timeout ends. A continuous scan restarts the controller after each read. A default
 * trigger-button listener posts "ReadBarcode" events. The controller holds one data listener at a
 * time, so each mode installs its own and puts the trigger-button listener back when it ends.
 * mIsContinuousScanActive is shared by the continuous listener, the single scan and
 * stopScanBarcode. NotificationFunctions must already be in the function store when this is built.
 */
package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.functions;

import android.os.ConditionVariable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;
import jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.scan.ScanController;
import jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.scan.ScanResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanFunctions implements Disposable {

    private final ExternalServiceStub mStub;

    private final NotificationFunctions mNotificationFunctions;

    private final ScanController mController;

    /**
     * Default listener, put back after every single or continuous scan ends.
     */
    private ScanController.OnDataListener mOnDataListenerForTriggerButton;

    private AtomicBoolean mIsContinuousScanActive = new AtomicBoolean(false);

    public ScanFunctions(final ExternalServiceStub stub) {

        mStub = stub;

        mController = new ScanController(stub);

        mNotificationFunctions = stub.getFunctionStore().find(NotificationFunctions.class);
        // Null results are ignored. Otherwise the notification plays and the result's JSON is
        // posted as a "ReadBarcode" event.
        mOnDataListenerForTriggerButton = result -> {

            if(result == null) {
                return;
            }

            mNotificationFunctions.playScanNotification();
            mStub.postEvent(new EventInfo("ReadBarcode", result.toJSON().toString()));
        };

        mController.setOnDataListener(mOnDataListenerForTriggerButton);
    }

    @Override
    public void dispose() {

        // Only the controller is disposed of here.
        mController.dispose();
    }

    /**
     * バーコードを1件読み取ります
     * @param timeout タイムアウト値
     */
    @Invocable
    public JSONArray startScanBarcode(final int timeout)  {

        final JSONArray response = new JSONArray();

        // While a continuous scan is active, a single scan returns an empty array without touching
        // the controller.
        if(mIsContinuousScanActive.get()) {
            return response;
        }

        // A timeout of zero or less falls back to 7000 ms. For example, 3000 stays 3000 and 0
        // becomes 7000.
        final int timeoutInMillis = timeout > 0 ? timeout : 7000;
        final AtomicReference<ScanResult> result = new AtomicReference<>();
        final ConditionVariable variable = new ConditionVariable();

        // This temporary listener hands the data back to this method instead of posting an event.
        // A null data value still opens the variable, which ends the wait with an empty array.
        mController.setOnDataListener(data -> {

            mNotificationFunctions.playScanNotification();

            result.set(data);
            variable.open();
        });

        // If the scanner does not start, an empty array is returned at once, and the trigger-button
        // listener is back in place.
        if(mController.start() == false) {
            mController.setOnDataListener(mOnDataListenerForTriggerButton);
            return response;
        }

        // An absolute deadline keeps repeated block calls from extending the total wait beyond the
        // timeout.
        final long endTime = System.currentTimeMillis() + timeoutInMillis;

        while(true) {

            final long now = System.currentTimeMillis();
            final long timeLeft = endTime - now;

            if(timeLeft <= 0) {
                break;
            }

            // block returns true once the listener opens the variable. On false the loop works out
            // the remaining time again and stops once it reaches zero.
            if(variable.block(timeLeft)) {
                break;
            }
        }

        // The default listener is restored before stop, so any data that arrives from now on goes
        // to the trigger-button path.
        mController.setOnDataListener(mOnDataListenerForTriggerButton);
        mController.stop();

        // The array holds at most one JSON object, and it is empty on timeout.
        if(result.get() != null) {
            response.put(result.get().toJSON());
        }

        return response;
    }

    /**
     * 連続読み取りを開始します
     * @param interval インターバル（100ms変換されます）
     */
    @Invocable
    public void startScanBarcodeContinuous(final int interval) {

        // A second call while a continuous scan is active does nothing, and the first interval
        // stays in use.
        if(mIsContinuousScanActive.get()) {
            return;
        }

        // The interval is in 100 ms units. For example, interval 5 gives 500 ms.
        final long skipRange = interval * 100;
        final AtomicReference<ScanResult> prevScanResult = new AtomicReference<>();

        mController.setOnDataListener(result -> {

            // A result equal to the last posted one is dropped if it comes within skipRange. With
            // skipRange 500, a repeat after 300 ms is dropped and a repeat after 600 ms is posted.
            // An interval of zero or less drops every repeat. prevScanResult changes only when a
            // result is posted, so the span is measured from the last posted read.
            ScanResult prevResult = prevScanResult.get();

            if(result != null) {
                if(prevResult != null) {
                    if(prevResult.equals(result)) {
                        long span = result.timestamp - prevResult.timestamp;

                        if(skipRange <= 0 || span < skipRange) {
                            result = null;
                        }
                    }
                }
            }

            if(result != null) {

                mNotificationFunctions.playScanNotification();

                final JSONObject message = result.toJSON();
                final EventInfo event = new EventInfo("ReadBarcode", message.toString());
                mStub.postEvent(event);

                prevScanResult.set(result);
            }

            // The controller is restarted after every callback, including dropped or null ones,
            // for as long as the flag is set. stopScanBarcode clears the flag, so the next
            // callback does not restart it.
            if(mIsContinuousScanActive.get()) {
                // 再読み込み開始。
                mController.start();
            }
        });

        // The flag is set before start so that the first callback already restarts the scanner.
        mIsContinuousScanActive.set(true);
        mController.start();
    }


    /**
     * 連続読み取りを停止します
     */
    @Invocable
    public void stopScanBarcode() {

        // The flag is cleared first, so a callback running at the same time does not restart the
        // controller after stop.
        mIsContinuousScanActive.set(false);

        mController.setOnDataListener(mOnDataListenerForTriggerButton);
        mController.stop();
    }

    /**
     * バーコードの有効無効を設定します
     * @param barcodeType 設定値
     * @param enabled true:有効、false:無効
     */
    @Invocable
    public boolean setBarcodeEnabled(final int barcodeType, final boolean enabled) {

        // The barcode and scanner settings calls below go straight to the controller and return
        // its result unchanged.
        return mController.setBarcodeEnabled(barcodeType, enabled);
    }

    /**
     * バーコードの有効無効の取得を行います
     * @param barcodeType 設定値
     */
    @Invocable
    public boolean isBarcodeEnabled(final int barcodeType) {

        return mController.isBarcodeEnabled(barcodeType);
    }

    /**
     * スキャナの設定を行います
     * <br>※ 当該機能は未対応機種では存在しません
     * @param parameter 設定値
     */
    @Invocable
    public boolean setScannerOption(final String parameter, final int value) {

        return mController.setScannerOption(parameter, value);
    }

    /**
     * スキャナの設定を取得します
     * <br>※ 当該機能は未対応機種では存在しません
     * @param parameter 設定値
     */
    @Invocable
    public int getScannerOption(final String parameter) {

        return mController.getScannerOption(parameter);
    }

    /**
     * スキャナのスリープ状態を解除します
     * <br>※ 当該機能は未対応機種では存在しません
     */
    @Invocable
    public void resume() {

        mController.resume();
    }

    /**
     * The center-mode flag is passed to the controller without any check.
     */
    @Invocable
    public void setCenterMode(final boolean centerMode) {

        mController.setCenterMode(centerMode);
    }
}

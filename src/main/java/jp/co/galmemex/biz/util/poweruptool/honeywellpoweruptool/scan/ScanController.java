/*
 * Drives a Honeywell AIDC barcode reader and hands decoded reads to one optional listener. The
 * constructor waits until the AidcManager exists, creates a reader and registers this object as
 * its listener, then applies the SDK defaults and a fixed symbology, charset and notification
 * setup. It then claims the reader and leaves it idle until start() turns aim, light and decode
 * on. Each read event becomes a ScanResult that goes to the OnDataListener, while failure events
 * are only logged. Per-symbology enable flags go through BarcodeManager.getSymbolProperties, one
 * named option maps to the UPC-A translate-to-EAN13 property, and dispose() releases the claim and
 * closes the reader and manager in that order.
 */
package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.scan;

import android.content.Context;
import android.os.ConditionVariable;
import android.util.Log;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.InvalidScannerNameException;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.util.poweruptool.R;

/**
 * Scan Controller class.
 *
 * <p>scan data.</p>
 */
public class ScanController implements Disposable, BarcodeReader.BarcodeListener {


    /**
     * Listener for barcode data.
     */
    public interface OnDataListener {

        /**
         * call when receive barcode data.
         *
         * @param data barcode data. ( neither null and empty. )
         */
        void onData(ScanResult data);
    }

    /**  Barcode reader. */
    private final BarcodeReader mBarcodeReader;

    /** Context. */
    private final Context mContext;

    /** Aidc Manager. */
    private final AidcManager mAidcManager;

    /** external service stub. */
    private final ExternalServiceStub mStub;

    /** listener for barcode data. */
    private OnDataListener mOnDataListener;
    /**
     * constructor.
     *
     * @param stub external service stub.
     */
    public ScanController(ExternalServiceStub stub) {
        // set parameters.
        mStub           = stub;
        // The context is used afterwards only to look up the ERR001 and ERR002 error strings.
        mContext        = stub.getContext();

        // initialize variables.
        mOnDataListener = null;

        // initialize reader.

        AtomicReference<AidcManager> manager = new AtomicReference<>();
        // AidcManager.create reports the manager through a callback, so the constructor parks on
        // this ConditionVariable until the callback stores the manager and opens it; the manager
        // field can only be assigned after that.
        ConditionVariable waiter = new ConditionVariable();
        AidcManager.create(mContext, aidcManager -> {
            manager.set(aidcManager);
            waiter.open();
        });
        // block() has no timeout, so construction does not return until the callback has run.
        waiter.block();
        mAidcManager = manager.get();
        try {
            // The reader is created without a scanner name, and an InvalidScannerNameException
            // aborts construction as a RuntimeException.
            mBarcodeReader = mAidcManager.createBarcodeReader();
        } catch (InvalidScannerNameException e) {
            throw new RuntimeException("Scanner initialization failed.", e);
        }
        // The listener is registered before the claim so that reads reach onBarcodeEvent as soon
        // as decoding is switched on.
        mBarcodeReader.addBarcodeListener(this);
        // Every property is first reset to the SDK defaults, so the explicit settings below always
        // start from the same baseline whatever an earlier user left on the device.
        mBarcodeReader.setProperties(mBarcodeReader.getAllDefaultProperties());

        // Disable all symbologies first.
        trySetBarcodeReaderProperty("DEC_DOTCODE_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_CODE39_BASE32_ENABLED", false);

        trySetBarcodeReaderProperty("DEC_EAN8_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_UPCE0_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_UPCE1_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_HANXIN_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_GS1_128_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_MICROPDF_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_TLC39_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_CODABLOCK_A_ENABLED", false);

        trySetBarcodeReaderProperty("DEC_CODABAR_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_CODE39_BASE32_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_CODE39_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_UPCA_ENABLE", false);
        trySetBarcodeReaderProperty("DEC_EAN13_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_I25_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_S25_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_MSI_ENABLED", false);

        trySetBarcodeReaderProperty("DEC_CODE11_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_CODE93_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_CODE128_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_C128_ISBT_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_M25_ENABLED", false);

        trySetBarcodeReaderProperty("DEC_CODABLOCK_F_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_PDF417_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_QR_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_TELEPEN_ENABLED", false);

        trySetBarcodeReaderProperty("DEC_DATAMATRIX_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_MAXICODE_ENABLED", false);

        // RSS and composite codes.
        trySetBarcodeReaderProperty("DEC_RSS_14_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_RSS_LIMITED_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_RSS_EXPANDED_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_COMPOSITE_ENABLED", false);
        trySetBarcodeReaderProperty("DEC_COMBINE_COMPOSITES", false);
        trySetBarcodeReaderProperty("DEC_COMPOSITE_WITH_UPC_ENABLED", false);

        trySetBarcodeReaderProperty("DEC_AZTEC_ENABLED", false);

        // The postal property takes a string rather than a boolean: it is cleared to "none" here
        // and set to "japan" in the enable block below.
        trySetBarcodeReaderProperty("DEC_POSTAL_ENABLED", "none");

        // Enable the supported symbologies.
        trySetBarcodeReaderProperty("DEC_EAN13_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);

        trySetBarcodeReaderProperty("DEC_EAN8_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_EAN8_CHECK_DIGIT_TRANSMIT", true);

        trySetBarcodeReaderProperty("DEC_UPCE0_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_UPCE1_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_UPCE_CHECK_DIGIT_TRANSMIT", true);

        trySetBarcodeReaderProperty("DEC_UPCA_ENABLE", true);
        trySetBarcodeReaderProperty("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true);

        trySetBarcodeReaderProperty("DEC_AZTEC_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_POSTAL_ENABLED", "japan");

        trySetBarcodeReaderProperty("DEC_I25_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_CODE128_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_C128_ISBT_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_CODE93_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_CODE39_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_CODABAR_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_CODE39_BASE32_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_MSI_ENABLED", true);
        // The MSI check-digit mode is string-valued, and the value is passed through unchanged.
        trySetBarcodeReaderProperty("DEC_MSI_CHECK_DIGIT_MODE", "singleMod10Check");

        trySetBarcodeReaderProperty("DEC_QR_ENABLED", true);

        trySetBarcodeReaderProperty("DEC_RSS_14_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_RSS_LIMITED_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_RSS_EXPANDED_ENABLED", true);

        trySetBarcodeReaderProperty("DEC_CODABLOCK_F_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_COMPOSITE_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_COMBINE_COMPOSITES", true);
        trySetBarcodeReaderProperty("DEC_COMPOSITE_WITH_UPC_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_HANXIN_ENABLED", true);

        trySetBarcodeReaderProperty("DEC_GS1_128_ENABLED", true);

        trySetBarcodeReaderProperty("DEC_MAXICODE_ENABLED", true);

        trySetBarcodeReaderProperty("DEC_PDF417_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_DATAMATRIX_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_MICROPDF_ENABLED", true);
        trySetBarcodeReaderProperty("DEC_S25_ENABLED", true);

        // Data charset.
        trySetBarcodeReaderProperty("DPR_CHARSET", "UTF-8");

        // Notification and trigger settings
        trySetBarcodeReaderProperty("NTF_GOOD_READ_ENABLED", false);
        // Good-read and vibrate notifications are both turned off on the reader.
        trySetBarcodeReaderProperty("NTF_VIBRATE_ENABLED", false);
        trySetBarcodeReaderProperty("TRIG_CONTROL_MODE", "autoControl");

        // Do not launch a browser for scanned data.
        trySetBarcodeReaderProperty("DPR_LAUNCH_BROWSER", false);

        // A failed claim closes the reader and the manager, then aborts construction with a
        // RuntimeException, so the object is never returned unclaimed.
        try {
            // claim barcode reader.
            mBarcodeReader.claim();
        } catch (ScannerUnavailableException e) {
            // The listener is detached before closing so that the reader holds no reference to the
            // half-built object that is being discarded.
            mBarcodeReader.removeBarcodeListener(this);
            mBarcodeReader.close();
            mAidcManager.close();
            throw new RuntimeException("Scanner initialization failed.", e);
        }

        // Stop reading.
        stop();
    }

    /**
     * Teardown runs in a fixed order: scanning is stopped, the claim is released, the listener is
     * removed and the reader is closed. The AidcManager that created the reader is closed after
     * it, and BarcodeManager's shared instance is cleared last.
     */
    @Override
    public void dispose() {

        // Stop reading.
        stop();

        // release barcode reader.
        mBarcodeReader.release();
        // The listener is removed only after release(), so no read event arrives once the claim is
        // gone.
        mBarcodeReader.removeBarcodeListener(this);
        mBarcodeReader.close();
        // reset barcode manager.
        mAidcManager.close();
        BarcodeManager.clearInstance();


    }

    /**
     * ScanResult returns null for an unmapped code ID or for empty data, and such reads are
     * dropped without reaching the listener.
     */
    @Override
    public void onBarcodeEvent(BarcodeReadEvent event) {
        Log.v("DeviceControl_Extension","ScanController - onBarcodeEvent");

        ScanResult result = ScanResult.fromBarcodeReadEvent(event);

        if ( result != null ) {

            Log.d("DeviceControl_Extension","ScanController - onBarcodeEvent read");

            // The listener is optional, and a read that arrives while it is null is discarded
            // rather than queued.
            if (mOnDataListener != null) {
                mOnDataListener.onData(result);
            }
        }
        Log.v("DeviceControl_Extension","ScanController - onBarcodeEvent OK");
    }

    /**
     * Failure events are only logged and are never passed to the OnDataListener.
     */
    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {
        Log.v("DeviceControl_Extension","ScanController - onFailureEvent");
    }

    /**
     * set listener for data.
     *
     * @param listener Listener for barcodes. ( null can be specified. )
     */
    public void setOnDataListener(OnDataListener listener) {
        // Passing null detaches the current listener, and reads are then dropped.
        mOnDataListener = listener;
    }

    /**
     * Claim the barcode reader again.
     */
    public void resume() {
        // resume() only claims the reader again and does not switch decoding on, so the caller
        // still has to call start(). A claim failure is printed but not returned.
        try {
            mBarcodeReader.claim();
        } catch (ScannerUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start reading.
     *
     * @return {@code true} : started.<br>{@code false} : neither started.
     */
    public boolean start() {
        // Aim, light and decode are switched on in that order. If the reader is not claimed or is
        // unavailable, stop() switches them back off so that a partial start does not leave the
        // aimer or the light on, and false is returned.
        boolean result = false;

        try {
            mBarcodeReader.aim(true);
            mBarcodeReader.light(true);
            mBarcodeReader.decode(true);
            result = true;
        } catch (ScannerNotClaimedException | ScannerUnavailableException e) {
            Log.e("DeviceControl_Extension", "ScanController - scan start failed", e);
            stop();
        }

        return result;
    }

    /**
     * Stop receiving.
     *
     * @return {@code true} : Runs without any problems.<br>
     * {@code false} : An exception occurred.( It may still be received. )
     */
    public boolean stop() {
        // False means one of the off calls threw. Any calls before it have already taken effect,
        // so the reader may be partly stopped.
        boolean result = false;

        try {
            mBarcodeReader.aim(false);
            mBarcodeReader.light(false);
            mBarcodeReader.decode(false);
            result = true;
        } catch (ScannerNotClaimedException | ScannerUnavailableException e) {
            Log.e("DeviceControl_Extension", "ScanController - scan start failed", e);


        }

        return result;
    }

    /**
     * 指定したバーコードの可否設定を変更します。
     *
     * @param barcodeId              バーコードを一意に識別するID。
     * @param enabled {@code true} : 有効</br>{@code false} : 無効
     * @return 機能実行結果。( {@code true} : 正常終了</br>{@code false} : 異常終了、またはバーコードを特定できなかった。 )
     */
    public boolean setBarcodeEnabled(int barcodeId, boolean enabled) {
        // barcodeId is a key of the map that BarcodeManager.getSymbolProperties builds for this
        // reader. A missing key (ERR001) or a null entry (ERR002) raises an exception that the
        // same catch handles as any controller failure, so every failure ends as false with a
        // warning log.
        Log.d("ScanController", "setBarcodeEnabled in");
        try {
            Map<Integer, BarcodeManager.AbstractSymbolController> symbols
                    = BarcodeManager.getSymbolProperties(mBarcodeReader);

            if (!symbols.containsKey(barcodeId)) {
                throw new RuntimeException(mContext.getString(R.string.ERR001));
            }

            BarcodeManager.AbstractSymbolController controller = symbols.get(barcodeId);
            if (controller == null) {
                throw new RuntimeException(mContext.getString(R.string.ERR002));
            }

            controller.setEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("DeviceControl_Extension", "ScanController - property of '" + barcodeId + "' set failed. ", e);
            return false;
        }
        Log.d("ScanController", "setBarcodeEnabled out");

        return true;
    }

    /**
     * 指定したバーコードの可否設定を取得します。
     *
     * @param barcodeId              バーコードを一意に識別するID。
     * @return  {@code true} : 有効</br>{@code false} : 無効
     *
     */
    public boolean isBarcodeEnabled(int barcodeId) {
        // False is returned both for a disabled symbology and for any lookup or read failure, so a
        // caller cannot tell the two cases apart.
        Log.d("ScanController", "isBarcodeEnabled in");
        try {
            Map<Integer, BarcodeManager.AbstractSymbolController> symbols
                    = BarcodeManager.getSymbolProperties(mBarcodeReader);

            if (!symbols.containsKey(barcodeId)) {
                throw new RuntimeException(mContext.getString(R.string.ERR001));
            }

            BarcodeManager.AbstractSymbolController controller = symbols.get(barcodeId);
            if (controller == null) {
                throw new RuntimeException(mContext.getString(R.string.ERR002));
            }
            Log.d("ScanController", "isBarcodeEnabled out");

            return controller.getEnabled();

        } catch (Exception e) {
            e.printStackTrace();
            Log.w("DeviceControl_Extension", "ScanController - property of '" + barcodeId + "' set failed. ", e);
        }
        return false;
    }

    /**
     * Only the key "decoder_upca_preamble" is handled, and it is matched case-insensitively; any
     * other key returns false. For example, value 2 sets DEC_UPCA_TRANSLATE_TO_EAN13 to true and
     * value 1 sets it to false. Any other value hits ERR001, which is caught, so false is
     * returned.
     */
    public boolean setScannerOption(final String key, final int value) {
        Log.d("ScanController", "setScannerOption in : key -> "+key+", value -> "+value);
        boolean result = false;

        if (ScanOptionKey.UPC_A_PREAMBLE.equalsIgnoreCase(key)) {
            try {
                if (!preambleMode.containsKey(value)) {
                    throw new RuntimeException(mContext.getString(R.string.ERR001));
                }
                mBarcodeReader.setProperty("DEC_UPCA_TRANSLATE_TO_EAN13",
                        preambleMode.get(value));
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("ScanController", "setScannerOption out : result -> "+result);

        return result;
    }

    /**
     * This reverses setScannerOption: a true property reads back as 2 and a false one as 1. An
     * unknown key or a failed read returns -1.
     */
    public int getScannerOption(final String key) {
        Log.d("ScanController", "getScannerOption in : key -> "+key);
        int result = -1;

        if (ScanOptionKey.UPC_A_PREAMBLE.equalsIgnoreCase(key)) {
            try {
                boolean mode = mBarcodeReader.getBooleanProperty(
                        "DEC_UPCA_TRANSLATE_TO_EAN13");
                if (mode) {
                    result = ScanOptionKey.UpcaPreambleMode.COUNTRY_CODE;
                } else {
                    result = ScanOptionKey.UpcaPreambleMode.NUMBER_SYSTEM_CHARACTER;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("ScanController", "getScannerOption out : result -> "+result);
        return result;
    }

    /* preamble mode with key:value pair */
    private final Map<Integer, Boolean> preambleMode = new HashMap<Integer, Boolean>() {
        {
            // The instance-initializer map is filled before the constructor body runs, so it is
            // ready by the time setScannerOption looks values up.
            put(ScanOptionKey.UpcaPreambleMode.NUMBER_SYSTEM_CHARACTER, false);
            put(ScanOptionKey.UpcaPreambleMode.COUNTRY_CODE, true);
        }
    };

    public void setCenterMode(boolean isUse) {
        // The boolean result is discarded, so a device without DEC_WINDOW_MODE only logs a
        // warning.
        trySetBarcodeReaderProperty("DEC_WINDOW_MODE", isUse);
    }

    /**
     * Only UnsupportedPropertyException is turned into false plus a warning log; any other
     * exception from setProperty still propagates to the caller.
     */
    private boolean trySetBarcodeReaderProperty(final String property, final String value) {
        if (mBarcodeReader == null) {
            return false;
        }

        try {
            mBarcodeReader.setProperty(property, value);
        } catch (UnsupportedPropertyException e) {
            Log.w("DeviceControl_Extension", "ScanController - property '" + property + "' set failed. ", e);
            return false;
        }
        return true;
    }

    /**
     * This boolean overload behaves the same as the String overload; the two differ only in the
     * setProperty overload they call.
     */
    private boolean trySetBarcodeReaderProperty(final String property, final boolean value) {
        if (mBarcodeReader == null) {
            return false;
        }

        try {
            mBarcodeReader.setProperty(property, value);
        } catch (UnsupportedPropertyException e) {
            Log.w("DeviceControl_Extension", "ScanController - property '" + property + "' set failed. ", e);
            return false;
        }
        return true;
    }


    /**
     * UpcaPreambleMode's values 1 and 2 are the option values that callers pass to
     * setScannerOption and receive from getScannerOption.
     */
    private static final class ScanOptionKey {
        private static final String UPC_A_PREAMBLE
                = "decoder_upca_preamble";

        private static final class UpcaPreambleMode {
            private static final int NUMBER_SYSTEM_CHARACTER = 1;
            private static final int COUNTRY_CODE = 2;
        }
    }

}

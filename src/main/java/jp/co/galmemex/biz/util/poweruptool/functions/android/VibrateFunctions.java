/*
 * Vibrates the device through the Vibrator system service looked up once from the given Context.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrateFunctions {

    private final Vibrator mVibrator;

    public VibrateFunctions(final Context context) {

        mVibrator = context.getSystemService(Vibrator.class);
    }

    /**
     * 端末を振動させます
     * @param milliseconds 振動時間（ms）
     */
    public void startVibration(final int milliseconds) {

        // createOneShot rejects a duration of zero or less, so milliseconds must be positive.
        mVibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
    }
}

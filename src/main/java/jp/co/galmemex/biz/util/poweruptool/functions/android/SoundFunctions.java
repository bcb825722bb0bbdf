/*
 * Owns a single ToneGenerator on the notification stream at full volume, which playBuzzer drives
 * and dispose releases; after dispose the generator is gone, so playBuzzer must not be called
 * again.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

public class SoundFunctions implements Disposable {

    private final ToneGenerator mToneGenerator;

    public SoundFunctions(final Context context) {

        // The Context is not used; the generator is created once here and shared by every
        // playBuzzer call.
        mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    }

    /**
     * ブザーを鳴らします
     * @param toneType ToneGeneratorのトーン種別
     * @param duration 鳴動時間（ms）
     */
    public void playBuzzer(final int toneType, final int duration) {

        // Each call starts a tone for the given milliseconds; the returned success flag is not
        // checked.
        mToneGenerator.startTone(toneType, duration);
    }

    @Override
    public void dispose() {

        mToneGenerator.release();
    }
}

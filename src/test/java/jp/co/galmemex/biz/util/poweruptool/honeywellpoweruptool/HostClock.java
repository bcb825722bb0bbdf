package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * Host glue: Robolectric's clock stands still unless advanced, where the handheld's runs. This
 * keeps it running with real time, so the service's timed waits (ConditionVariable.block) end and
 * read timestamps differ.
 */
final class HostClock implements AutoCloseable {

    private final ScheduledExecutorService mTicker = Executors.newSingleThreadScheduledExecutor();

    HostClock() {
        mTicker.scheduleAtFixedRate(() -> ShadowSystemClock.advanceBy(Duration.ofMillis(5)), 5, 5, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        mTicker.shutdownNow();
    }
}

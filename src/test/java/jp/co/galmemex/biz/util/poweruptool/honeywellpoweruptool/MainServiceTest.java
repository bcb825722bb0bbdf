/*
 * Each test binds MainService through ExternalServiceClient with a running HostClock, makes calls
 * by name and checks three things: the returned strings, the events the client's callback puts on
 * a queue, and the properties that the service wrote on the reader that BarcodeReader.claimed()
 * reports. Scans are driven by queueing barcodes with BarcodeReader.present and, for trigger
 * reads, BarcodeReader.pullTrigger. Events and notifications can arrive on other threads, so the
 * tests wait on the queue, or poll, with timeouts.
 */
package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.honeywell.aidc.BarcodeReader;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Each job through MainService, bound and handshaken as a client app does; BarcodeReader's static
 * calls play the scanner device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    /**
     * Expected JSON for the barcode that code id "d" yields, with that id mapped to type 1; single
     * reads return it inside a JSON array, and trigger reads post it after "ReadBarcode ".
     */
    private static final String EAN13 = "{\"type\":\"1\",\"data\":\"4901234567894\",\"rawdata\":\"NDkwMTIzNDU2Nzg5NA==\\n\"}";

    /**
     * The client's event callback can run off the test thread, so a blocking queue lets event()
     * wait for it.
     */
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();

    /**
     * Without it Robolectric's clock stands still, and a timed wait in the service would never
     * end.
     */
    private HostClock mClock;

    private ServiceController<MainService> mService;

    private ExternalServiceClient mClient;

    /**
     * The clock starts first so it is already running when create and the handshake happen. The
     * handshake passes the client's event binder to the service, and only after it do the
     * functions answer and events arrive.
     */
    @Before
    public void bind() throws Exception {
        mClock = new HostClock();
        mService = Robolectric.buildService(MainService.class).create();
        mClient = new ExternalServiceClient(mService.get().onBind(new Intent()),
                (name, data) -> mEvents.add(name + " " + data));
        mClient.handshake();
    }

    /**
     * Unbinding disposes the functions and releases the reader, as the last test checks. The clock
     * stops only afterwards, so time keeps moving while the service shuts down.
     */
    @After
    public void unbind() {
        mService.unbind();
        mClock.close();
    }

    /**
     * Arguments must be values a Parcel can write, which here means Integer, Boolean or String.
     * Any exception the function throws comes back out of invoke and is thrown here.
     */
    private String call(final String name, final Object... args) throws Exception {
        return mClient.invoke(name, args);
    }

    /**
     * Returns null after 5 s, so a missing event fails the assertion instead of hanging the test.
     */
    private String event() throws InterruptedException {
        return mEvents.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Only proves that nothing arrived within 300 ms.
     */
    private void assertNoEvent() throws InterruptedException {
        assertNull(mEvents.poll(300, TimeUnit.MILLISECONDS));
    }

    /**
     * Builds the expected event text up to the opening quote of rawdata, with code id "b" giving
     * type 13. Callers append the rawdata and the closing "\"}".
     */
    private static String read(final String data) {
        return "ReadBarcode {\"type\":\"13\",\"data\":\"" + data + "\",\"rawdata\":\"";
    }

    @Test
    public void handshakeRegistersFunctionsAndClaimsTheConfiguredScanner() throws Exception {
        // Buzzer notification for type 1 starts on.
        assertEquals("true", call("getNotificationBuzzer", 1));
        final BarcodeReader reader = BarcodeReader.claimed();
        assertNotNull(reader);
        // getStringProperty and getBooleanProperty throw when a property is absent or of another
        // type, so these checks also prove that each property was written with that type.
        assertEquals("autoControl", reader.getStringProperty("TRIG_CONTROL_MODE"));
        assertEquals("japan", reader.getStringProperty("DEC_POSTAL_ENABLED"));
        assertEquals("singleMod10Check", reader.getStringProperty("DEC_MSI_CHECK_DIGIT_MODE"));
        assertTrue(reader.getBooleanProperty("DEC_EAN13_ENABLED"));
        assertFalse(reader.getBooleanProperty("DEC_DOTCODE_ENABLED"));
        assertFalse(reader.getBooleanProperty("NTF_GOOD_READ_ENABLED"));
    }

    @Test
    public void notificationSwitchesAreSetAndRead() throws Exception {
        // Each switch is set on its own: after 301 turns the vibrator back on, the buzzer stays
        // off.
        assertEquals("true", call("setNotificationBuzzer", 1, false));
        assertEquals("true", call("setNotificationVibrator", 1, false));
        assertEquals("false", call("getNotificationBuzzer", 1));
        assertEquals("false", call("getNotificationVibrator", 1));
        assertEquals("true", call("setNotificationVibrator", 1, true));
        assertEquals("false", call("getNotificationBuzzer", 1));
        assertEquals("true", call("getNotificationVibrator", 1));
    }

    @Test
    public void notificationSwitchesRefuseOtherTypes() throws Exception {
        // Only type 1 is accepted, so sets and gets for 0 or 2 give false, and the refused sets
        // leave type 1 on.
        assertEquals("false", call("setNotificationBuzzer", 2, false));
        assertEquals("false", call("setNotificationVibrator", 0, false));
        assertEquals("false", call("getNotificationBuzzer", 2));
        assertEquals("false", call("getNotificationVibrator", 2));
        assertEquals("true", call("getNotificationBuzzer", 1));
        assertEquals("true", call("getNotificationVibrator", 1));
    }

    @Test
    public void singleReadGivesOneBarcodeAndNotifiesAsTheSwitchesSay() throws Exception {
        // This is the same Vibrator service that VibrateFunctions looks up from the service's
        // Context.
        final ShadowVibrator vibrator = shadowOf(mService.get().getSystemService(Vibrator.class));
        call("setNotificationBuzzer", 1, false);
        call("setNotificationVibrator", 1, false);
        // The barcode is queued before the scan, and decode(true) reads it at once from the queue.
        BarcodeReader.present("d", "4901234567894");
        assertEquals("[" + EAN13 + "]", call("startScanBarcode", 3000));
        // Notifications may come after the call returns, so this gives them 300 ms to appear
        // before asserting that none did.
        Thread.sleep(300);
        assertEquals(0, vibrator.getMilliseconds());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

        call("setNotificationBuzzer", 1, true);
        call("setNotificationVibrator", 1, true);
        BarcodeReader.present("d", "4901234567894");
        assertEquals("[" + EAN13 + "]", call("startScanBarcode", 3000));
        // Waits up to 500 × 10 ms = 5 s for the tone, which can be played after the result is
        // returned.
        for (int i = 0; i < 500 && ShadowToneGenerator.getPlayedTones().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(500, vibrator.getMilliseconds());
        assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(100, ShadowToneGenerator.getPlayedTones().get(0).duration().toMillis());
        // A single read returns its barcode as the call's result and posts no ReadBarcode event.
        assertNoEvent();
    }

    @Test
    public void singleReadTimesOutAndWaitsTheDefaultForZero() throws Exception {
        long start = System.currentTimeMillis();
        // A 300 ms timeout with nothing presented returns an empty array, and only after the full
        // wait.
        assertEquals("[]", call("startScanBarcode", 300));
        assertTrue(System.currentTimeMillis() - start >= 300);

        // Presents the barcode 1000 ms later, so the zero-timeout call below can only return it if
        // zero means a default wait longer than that.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            BarcodeReader.present("d", "4901234567894");
        }).start();
        assertEquals("[" + EAN13 + "]", call("startScanBarcode", 0));
    }

    @Test
    public void continuousReadPostsEventsUntilStopped() throws Exception {
        // The call returns no result. Its reads come as events, in the order the barcodes were
        // presented.
        assertNull(call("startScanBarcodeContinuous", 5));
        BarcodeReader.present("b", "CODE-1");
        BarcodeReader.present("b", "CODE-2");
        assertEquals(read("CODE-1") + "Q09ERS0x\\n\"}", event());
        assertEquals(read("CODE-2") + "Q09ERS0y\\n\"}", event());

        long start = System.currentTimeMillis();
        // With a continuous scan running, a single scan returns an empty array well before its
        // 3000 ms timeout.
        assertEquals("[]", call("startScanBarcode", 3000));
        assertTrue(System.currentTimeMillis() - start < 3000);

        call("stopScanBarcode");
        // After the stop no reader is decoding, and present only reads for a decoding reader, so
        // CODE-3 stays queued.
        BarcodeReader.present("b", "CODE-3");
        assertNoEvent();
        // The trigger reads what the stopped scan left.
        BarcodeReader.pullTrigger();
        assertEquals(read("CODE-3") + "Q09ERS0z\\n\"}", event());
    }

    @Test
    public void continuousReadDropsRepeatsInsideTheInterval() throws Exception {
        // With interval 3 an immediate repeat is dropped, but the same data 100 ms later is posted
        // again. Different data is posted at once.
        call("startScanBarcodeContinuous", 3);
        BarcodeReader.present("b", "CODE-1");
        BarcodeReader.present("b", "CODE-1");
        assertEquals(read("CODE-1") + "Q09ERS0x\\n\"}", event());
        assertNoEvent();
        Thread.sleep(100);
        BarcodeReader.present("b", "CODE-1");
        assertEquals(read("CODE-1") + "Q09ERS0x\\n\"}", event());
        BarcodeReader.present("b", "CODE-2");
        assertEquals(read("CODE-2") + "Q09ERS0y\\n\"}", event());
        call("stopScanBarcode");

        // With 0, the same data is still dropped 300 ms later.
        call("startScanBarcodeContinuous", 0);
        BarcodeReader.present("b", "CODE-1");
        assertEquals(read("CODE-1") + "Q09ERS0x\\n\"}", event());
        Thread.sleep(300);
        BarcodeReader.present("b", "CODE-1");
        assertNoEvent();
        call("stopScanBarcode");
    }

    @Test
    public void triggerReadIsPostedAsAnEvent() throws Exception {
        // Nothing reads the queued barcode until the trigger, which reads only for a claimed
        // reader in autoControl, the mode that the handshake set.
        BarcodeReader.present("d", "4901234567894");
        BarcodeReader.pullTrigger();
        assertEquals("ReadBarcode " + EAN13, event());
    }

    @Test
    public void symbologiesAreSwitchedByTypeId() throws Exception {
        // Switching type 1 off also writes DEC_EAN13_CHECK_DIGIT_TRANSMIT false; type 2 is left
        // on, and type 7 is refused both ways.
        assertEquals("true", call("setBarcodeEnabled", 1, false));
        assertEquals("false", call("isBarcodeEnabled", 1));
        assertFalse(BarcodeReader.claimed().getBooleanProperty("DEC_EAN13_CHECK_DIGIT_TRANSMIT"));
        assertEquals("true", call("isBarcodeEnabled", 2));
        assertEquals("false", call("setBarcodeEnabled", 7, true));
        assertEquals("false", call("isBarcodeEnabled", 7));
    }

    @Test
    public void postalSymbologyUsesItsStringMode() throws Exception {
        // Type 6 maps to the string property DEC_POSTAL_ENABLED, and off writes "none" over the
        // "japan" that the handshake set.
        assertEquals("true", call("setBarcodeEnabled", 6, false));
        assertEquals("none", BarcodeReader.claimed().getStringProperty("DEC_POSTAL_ENABLED"));
        assertEquals("false", call("isBarcodeEnabled", 6));
        assertEquals("true", call("setBarcodeEnabled", 6, true));
        assertEquals("true", call("isBarcodeEnabled", 6));
    }

    @Test
    public void symbologiesWithSeveralPropertiesNeedThemAll() throws Exception {
        // Switching GS1-128 (23) off leaves Code 128 (11) and its DEC_C128_ISBT_ENABLED on.
        call("setBarcodeEnabled", 23, false);
        assertEquals("false", call("isBarcodeEnabled", 23));
        assertEquals("true", call("isBarcodeEnabled", 11));
        // Writing one mapped property directly makes type 11 read as off: a type counts as enabled
        // only while each of its properties is on.
        BarcodeReader.claimed().setProperty("DEC_C128_ISBT_ENABLED", false);
        assertEquals("false", call("isBarcodeEnabled", 11));
        // GS1 DataBar (18) writes all three of its properties.
        call("setBarcodeEnabled", 18, false);
        assertFalse(BarcodeReader.claimed().getBooleanProperty("DEC_RSS_LIMITED_ENABLED"));
        // Two of the three properties are back on, but DEC_RSS_LIMITED_ENABLED is still off, so
        // type 18 still reads as off.
        BarcodeReader.claimed().setProperty("DEC_RSS_14_ENABLED", true);
        BarcodeReader.claimed().setProperty("DEC_RSS_EXPANDED_ENABLED", true);
        assertEquals("false", call("isBarcodeEnabled", 18));
    }

    @Test
    public void scannerOptionSetsUpcaPreambleOnly() throws Exception {
        // Only decoder_upca_preamble is accepted, with values 1 and 2. Value 3 is refused and
        // leaves the value at 1, and an unknown option refuses a set and reads as -1.
        assertEquals("true", call("setScannerOption", "decoder_upca_preamble", 2));
        assertEquals("2", call("getScannerOption", "decoder_upca_preamble"));
        assertEquals("true", call("setScannerOption", "decoder_upca_preamble", 1));
        assertEquals("1", call("getScannerOption", "decoder_upca_preamble"));
        assertEquals("false", call("setScannerOption", "decoder_upca_preamble", 3));
        assertEquals("false", call("setScannerOption", "other", 2));
        assertEquals("-1", call("getScannerOption", "other"));
        assertEquals("1", call("getScannerOption", "decoder_upca_preamble"));
    }

    @Test
    public void centerModeWritesTheWindowMode() throws Exception {
        // The switch maps straight to the boolean DEC_WINDOW_MODE.
        call("setCenterMode", true);
        assertTrue(BarcodeReader.claimed().getBooleanProperty("DEC_WINDOW_MODE"));
        call("setCenterMode", false);
        assertFalse(BarcodeReader.claimed().getBooleanProperty("DEC_WINDOW_MODE"));
    }

    @Test
    public void resumeClaimsTheReaderAgain() throws Exception {
        final BarcodeReader reader = BarcodeReader.claimed();
        // sleep drops every reader's claim, as the device does when it sleeps.
        BarcodeReader.sleep();
        assertNull(BarcodeReader.claimed());
        long start = System.currentTimeMillis();
        // With the reader unclaimed, a single scan returns empty early instead of waiting out its
        // timeout.
        assertEquals("[]", call("startScanBarcode", 3000));
        assertTrue(System.currentTimeMillis() - start < 3000);
        call("resume");
        // resume claims the same reader object again, and trigger reads work afterwards.
        assertEquals(reader, BarcodeReader.claimed());
        BarcodeReader.present("d", "4901234567894");
        BarcodeReader.pullTrigger();
        assertEquals("ReadBarcode " + EAN13, event());
    }

    @Test
    public void unsupportedFunctionsGiveTheirError() throws Exception {
        final Object[][] calls = {{"systemReboot"}, {"systemShutdown"}, {"getUserDefineKey", 1},
                {"setUserDefineKey", 1, 1}};
        for (Object[] c : calls) {
            try {
                // The name is split from its arguments. fail throws AssertionError, which is not a
                // RuntimeException, so the catch does not swallow it when no exception comes.
                mClient.invoke((String) c[0], Arrays.copyOfRange(c, 1, c.length));
                fail((String) c[0]);
            } catch (RuntimeException e) {
                assertEquals("該当機能は存在しません。", e.getMessage());
            }
        }
    }

    @Test
    public void unbindDisposesTheFunctionsAndTheReader() throws Exception {
        call("setBarcodeEnabled", 1, false);
        // After unbind no reader holds the scanner.
        mService.unbind();
        assertNull(BarcodeReader.claimed());

        // Binds the same service again with a client that ignores events; @After will unbind it a
        // second time.
        mClient = new ExternalServiceClient(mService.get().onBind(new Intent()), (name, data) -> { });
        mClient.handshake();
        assertNotNull(BarcodeReader.claimed());
        // Type 1 is back on, so a new handshake configures the reader afresh instead of keeping
        // the old switches.
        assertEquals("true", call("isBarcodeEnabled", 1));
    }
}

/*
 * Stand-in for the Honeywell scanner SDK and device, which no registry serves. The static methods
 * play the device for the host: present a barcode in front of the scanner, pull the hardware
 * trigger, put the scanner to sleep, tell which reader holds it.
 */
package com.honeywell.aidc;

import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeReader {

    public interface BarcodeListener {

        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    /** The one scan engine: barcodes waiting in front of it and the readers open on it. */
    private static final Object DEVICE = new Object();

    private static final Queue<String[]> WAITING = new ArrayDeque<>();

    private static final List<BarcodeReader> READERS = new ArrayList<>();

    private final List<BarcodeListener> mListeners = new CopyOnWriteArrayList<>();

    private final Map<String, Object> mProperties = new HashMap<>();

    private boolean mClaimed;

    private boolean mDecoding;

    BarcodeReader() {
        synchronized (DEVICE) {
            READERS.add(this);
        }
    }

    /**
     * Device side: puts a barcode in front of the scanner. A reader that is decoding reads it.
     */
    public static void present(final String codeId, final String data) {
        synchronized (DEVICE) {
            WAITING.add(new String[] {codeId, data});
            for (BarcodeReader reader : READERS) {
                if (reader.mDecoding) {
                    reader.read();
                }
            }
        }
    }

    /**
     * Device side: the hardware trigger. A claimed reader in autoControl reads the next waiting
     * barcode.
     */
    public static void pullTrigger() {
        synchronized (DEVICE) {
            for (BarcodeReader reader : READERS) {
                if (reader.mClaimed && "autoControl".equals(reader.mProperties.get("TRIG_CONTROL_MODE"))) {
                    reader.read();
                }
            }
        }
    }

    /**
     * Device side: the scanner sleeps, and every reader loses its claim.
     */
    public static void sleep() {
        synchronized (DEVICE) {
            for (BarcodeReader reader : READERS) {
                reader.release();
            }
        }
    }

    /**
     * Device side: the reader that holds the scanner, or null.
     */
    public static BarcodeReader claimed() {
        synchronized (DEVICE) {
            for (BarcodeReader reader : READERS) {
                if (reader.mClaimed) {
                    return reader;
                }
            }
            return null;
        }
    }

    /** Reads the next waiting barcode, if any, and delivers it on its own thread. */
    private void read() {
        final String[] barcode = WAITING.poll();
        if (barcode == null) {
            return;
        }
        mDecoding = false;
        final Object charset = mProperties.get("DPR_CHARSET");
        final BarcodeReadEvent event = new BarcodeReadEvent(barcode[0], barcode[1],
                Charset.forName(charset instanceof String ? (String) charset : "UTF-8"));
        new Thread(() -> {
            for (BarcodeListener listener : mListeners) {
                listener.onBarcodeEvent(event);
            }
        }).start();
    }

    public void addBarcodeListener(final BarcodeListener listener) {
        mListeners.add(listener);
    }

    public void removeBarcodeListener(final BarcodeListener listener) {
        mListeners.remove(listener);
    }

    public Map<String, Object> getAllDefaultProperties() {
        final Map<String, Object> defaults = new HashMap<>();
        defaults.put("TRIG_CONTROL_MODE", "clientControl");
        defaults.put("DEC_UPCA_TRANSLATE_TO_EAN13", false);
        return defaults;
    }

    public void setProperties(final Map<String, Object> properties) {
        synchronized (DEVICE) {
            mProperties.putAll(properties);
        }
    }

    public void setProperty(final String name, final boolean value) throws UnsupportedPropertyException {
        synchronized (DEVICE) {
            mProperties.put(name, value);
        }
    }

    public void setProperty(final String name, final String value) throws UnsupportedPropertyException {
        synchronized (DEVICE) {
            mProperties.put(name, value);
        }
    }

    public boolean getBooleanProperty(final String name) throws UnsupportedPropertyException {
        return getProperty(name, Boolean.class);
    }

    public String getStringProperty(final String name) throws UnsupportedPropertyException {
        return getProperty(name, String.class);
    }

    private <T> T getProperty(final String name, final Class<T> type) throws UnsupportedPropertyException {
        synchronized (DEVICE) {
            final Object value = mProperties.get(name);
            if (!type.isInstance(value)) {
                throw new UnsupportedPropertyException(name);
            }
            return type.cast(value);
        }
    }

    /**
     * Only one open reader holds the scanner at a time.
     */
    public void claim() throws ScannerUnavailableException {
        synchronized (DEVICE) {
            final BarcodeReader holder = claimed();
            if (holder != null && holder != this) {
                throw new ScannerUnavailableException("the scanner is claimed by another reader");
            }
            if (!READERS.contains(this)) {
                throw new ScannerUnavailableException("the reader is closed");
            }
            mClaimed = true;
        }
    }

    public void release() {
        synchronized (DEVICE) {
            mClaimed = false;
            mDecoding = false;
        }
    }

    public void close() {
        synchronized (DEVICE) {
            release();
            READERS.remove(this);
        }
    }

    public void aim(final boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        checkClaimed();
    }

    public void light(final boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        checkClaimed();
    }

    /**
     * true reads the next waiting barcode, or the next one presented while decoding; false stops.
     */
    public void decode(final boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        synchronized (DEVICE) {
            checkClaimed();
            mDecoding = on;
            if (on) {
                read();
            }
        }
    }

    private void checkClaimed() throws ScannerNotClaimedException {
        synchronized (DEVICE) {
            if (!mClaimed) {
                throw new ScannerNotClaimedException("the reader is not claimed");
            }
        }
    }
}

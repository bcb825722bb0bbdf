/*
 * Stand-in for the Honeywell scanner SDK and device, which no registry serves.
 */
package com.honeywell.aidc;

import android.content.Context;

/**
 * Connection to the device's scan service.
 */
public class AidcManager {

    public interface CreatedCallback {

        void onCreated(AidcManager manager);
    }

    private AidcManager() {
    }

    /**
     * Hands a new manager to the callback.
     */
    public static void create(final Context context, final CreatedCallback callback) {
        callback.onCreated(new AidcManager());
    }

    public BarcodeReader createBarcodeReader() throws InvalidScannerNameException {
        return new BarcodeReader();
    }

    public void close() {
    }
}

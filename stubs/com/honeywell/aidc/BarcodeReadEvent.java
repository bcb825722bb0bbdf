/*
 * Stand-in for the Honeywell scanner SDK and device, which no registry serves.
 */
package com.honeywell.aidc;

import java.nio.charset.Charset;

/**
 * A barcode the reader decoded.
 */
public class BarcodeReadEvent {

    private final String mCodeId;

    private final String mBarcodeData;

    private final Charset mCharset;

    public BarcodeReadEvent(final String codeId, final String barcodeData, final Charset charset) {
        mCodeId = codeId;
        mBarcodeData = barcodeData;
        mCharset = charset;
    }

    public String getCodeId() {
        return mCodeId;
    }

    public String getBarcodeData() {
        return mBarcodeData;
    }

    public Charset getCharset() {
        return mCharset;
    }
}

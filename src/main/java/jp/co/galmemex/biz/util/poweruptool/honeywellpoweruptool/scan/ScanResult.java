/*
 * Turns a Honeywell read event into an immutable result made of barcode text, a numeric type and
 * the time it was created. fromBarcodeReadEvent maps the event's code ID through
 * codeIDtoBarcodeType to a BarcodeManager.Symbol id, or to the literal 15. It returns null for a
 * null event, an unmapped code ID or null or empty data, and otherwise builds the result through
 * the private constructor, which stamps the time. toJSON exports the type as a string together
 * with the data and a Base64 copy of it.
 */
package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.scan;

import android.util.Base64;
import android.util.Log;

import com.honeywell.aidc.BarcodeReadEvent;

import jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.scan.BarcodeManager.Symbol;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanResult {
    public final String barcodeData;
    public final int barcodeType;
    // Creation time in milliseconds.
    public final long timestamp;

    // Create ScanResult object.
    public static ScanResult fromBarcodeReadEvent(BarcodeReadEvent event) {
        // A null return is the only failure signal, and ScanController's onBarcodeEvent drops such
        // reads.
        if (event == null) {
            return null;
        }

        int barcodeType = codeIDtoBarcodeType(event.getCodeId());
        // Couldn't interpret code ID.
        if (barcodeType == -1) {
            return null;
        }

        String barcodeData = event.getBarcodeData();
        Log.i("honeywells", "barcoodeData = "+barcodeData+" / charset = "+event.getCharset());

        // Rejecting empty data here is what lets OnDataListener promise data that is neither null
        // nor empty.
        if (barcodeData == null || barcodeData.isEmpty()) {
            return null;
        }


        // Type 15 data is prefixed with "A".
        if (barcodeType == 15) {
            // The prefix is added after the empty check, so for example the data "123" with code
            // ID "<" becomes "A123".
            barcodeData = "A" + barcodeData;
        }

        return new ScanResult(
                barcodeData,
                barcodeType);
    }

    // Compares data and type.
    public boolean equals(ScanResult equal){
        // The timestamp is not compared, so two reads of the same code at different times are
        // equal.
        if (equal == null){
            return false;
        }
        return barcodeData.equals(equal.barcodeData) && (barcodeType == equal.barcodeType);
    }

    public JSONObject toJSON() {
        try {
            JSONObject obj = new JSONObject();

            // The type is stored as a string, for example "15" rather than 15.
            obj.put("type", String.valueOf(barcodeType));
            obj.put("data", barcodeData);
            // With Base64.DEFAULT, Android's encoder appends line breaks to the encoded text.
            String encodedStr = Base64.encodeToString(barcodeData.getBytes(), Base64.DEFAULT);
            obj.put("rawdata", encodedStr);

            return obj;
        } catch (JSONException e) {
            // JSON value have never been wrong.
        }
        // This is reached only after a JSONException and yields an empty object instead of null.
        return new JSONObject();
    }

    private ScanResult(String barcodeData, int barcodeType) {
        this.barcodeData = barcodeData;
        this.barcodeType = barcodeType;
        // The timestamp is wall-clock time taken when the object is constructed, not a time
        // reported by the reader.
        this.timestamp   = System.currentTimeMillis();
    }

    /**
     * Converts a code ID to a barcode type.
     * @param codeId : code ID of the read barcode.
     * @return barcode type, or {@code -1} for an unsupported code ID.
     */
    private static int codeIDtoBarcodeType(String codeId) {

        // The code IDs are compared case-sensitively, so for example "d" maps to EAN-13 while "D"
        // maps to EAN-8.
        if (codeId.equals("d"))  return Symbol.EAN_13.getId();
        if (codeId.equals("D"))  return Symbol.EAN_8.getId();
        if (codeId.equals("E"))  return Symbol.UPC_E.getId();
        if (codeId.equals("c"))  return Symbol.UPC_A.getId();
        if (codeId.equals("R"))  return Symbol.MICRO_PDF417.getId();
        if (codeId.equals("z"))  return Symbol.AZTEC.getId();
        if (codeId.equals("J"))  return Symbol.JAPANESE_POSTAL.getId();
        if (codeId.equals("e"))  return Symbol.ITF.getId();
        if (codeId.equals("j"))  return Symbol.CODE_128.getId();
        if (codeId.equals("b"))  return Symbol.CODE_39.getId();
        if (codeId.equals("i"))  return Symbol.CODE_93.getId();
        if (codeId.equals("<"))  return 15;
        if (codeId.equals("s"))  return Symbol.QR_CODE_MICRO_QR.getId();
        if (codeId.equals("a"))  return Symbol.CODABAR.getId();
        // "y", "}" and "{" all map to GS1_DATABAR, so the reported type does not say which variant
        // was read.
        if (codeId.equals("y"))  return Symbol.GS1_DATABAR.getId();
        if (codeId.equals("}"))  return Symbol.GS1_DATABAR.getId();
        if (codeId.equals("{"))  return Symbol.GS1_DATABAR.getId();
        if (codeId.equals("g"))  return Symbol.MSI.getId();
        if (codeId.equals("w"))  return Symbol.DATA_MATRIX.getId();
        if (codeId.equals("I"))  return Symbol.GS1_128.getId();

        if (codeId.equals("f"))  return Symbol.STF.getId();
        if (codeId.equals("q"))  return Symbol.CODABLOCK_F.getId();
        if (codeId.equals("r"))  return Symbol.PDF417.getId();
        if (codeId.equals("x"))  return Symbol.MAXICODE.getId();

        if (codeId.equals("H"))  return Symbol.HANXIN.getId();

        // Returning -1 makes fromBarcodeReadEvent return null, so reads of unmapped symbologies
        // never reach the listener.
        return -1;




    }
}

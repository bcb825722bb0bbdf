package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.scan;

import android.util.Base64;
import android.util.Log;

import com.honeywell.aidc.BarcodeReadEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is final and set once in the private constructor. The timestamp records when the
 * result was built, not when the scan happened.
 */
public class ScanResult {
    public final String barcodeData;
    public final int barcodeType;
    // Creation time in milliseconds.
    public final long timestamp;

    // Create ScanResult object.
    public static ScanResult fromBarcodeReadEvent(BarcodeReadEvent event) {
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

        // This keeps the OnDataListener contract that data is never null or empty.
        if (barcodeData == null || barcodeData.isEmpty()) {
            return null;
        }


        // Type 15 data is prefixed with "A".
        if (barcodeType == 15) {
            // Example: data "123" with code ID "<" becomes "A123". No other type is changed.
            barcodeData = "A" + barcodeData;
        }

        return new ScanResult(
                barcodeData,
                barcodeType);
    }

    // Compares data and type.
    public boolean equals(ScanResult equal){
        if (equal == null){
            return false;
        }
        return barcodeData.equals(equal.barcodeData) && (barcodeType == equal.barcodeType);
    }

    public JSONObject toJSON() {
        try {
            JSONObject obj = new JSONObject();

            obj.put("type", String.valueOf(barcodeType));
            obj.put("data", barcodeData);
            // Base64.DEFAULT appends line breaks. For example, "A1" encodes as "QTE=\n". The bytes
            // come from the platform default charset.
            String encodedStr = Base64.encodeToString(barcodeData.getBytes(), Base64.DEFAULT);
            obj.put("rawdata", encodedStr);

            return obj;
        } catch (JSONException e) {
            // JSON value have never been wrong.
        }
        return new JSONObject();
    }

    private ScanResult(String barcodeData, int barcodeType) {
        this.barcodeData = barcodeData;
        this.barcodeType = barcodeType;
        this.timestamp   = System.currentTimeMillis();
    }

    /**
     * Converts a code ID to a barcode type.
     * @param codeId : code ID of the read barcode.
     * @return barcode type, or {@code -1} for an unsupported code ID.
     */
    private static int codeIDtoBarcodeType(String codeId) {

        // Matching is exact and case-sensitive, so "d" and "D" map to different types. "y", "}"
        // and "{" all map to 18.
        if (codeId.equals("d"))  return  1;
        if (codeId.equals("D"))  return  2;
        if (codeId.equals("E"))  return  3;
        if (codeId.equals("c"))  return  4;
        if (codeId.equals("R"))  return 27;
        if (codeId.equals("z"))  return  5;
        if (codeId.equals("J"))  return  6;
        if (codeId.equals("e"))  return  9;
        if (codeId.equals("j"))  return 11;
        if (codeId.equals("b"))  return 13;
        if (codeId.equals("i"))  return 12;
        if (codeId.equals("<"))  return 15;
        if (codeId.equals("s"))  return 17;
        if (codeId.equals("a"))  return 14;
        if (codeId.equals("y"))  return 18;
        if (codeId.equals("}"))  return 18;
        if (codeId.equals("{"))  return 18;
        if (codeId.equals("g"))  return 16;
        if (codeId.equals("w"))  return 26;
        if (codeId.equals("I"))  return 23;

        if (codeId.equals("f"))  return 29;
        if (codeId.equals("q"))  return 20;
        if (codeId.equals("r"))  return 25;
        if (codeId.equals("x"))  return 24;

        if (codeId.equals("H"))  return 22;

        return -1;




    }
}

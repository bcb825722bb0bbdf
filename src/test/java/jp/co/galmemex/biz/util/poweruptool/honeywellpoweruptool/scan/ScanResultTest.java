/*
 * Checks how ScanResult.fromBarcodeReadEvent maps code ids to barcode types, which events it
 * rejects, and what toJSON writes.
 */
package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.honeywell.aidc.BarcodeReadEvent;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    private static ScanResult result(final String codeId, final String data) {
        // Each event is built with UTF-8. The result is null for an unknown code id or empty data.
        return ScanResult.fromBarcodeReadEvent(new BarcodeReadEvent(codeId, data, StandardCharsets.UTF_8));
    }

    @Test
    public void codeIdsMapToBarcodeTypes() {
        // Each entry is a one-character code id followed by its expected type number, so several
        // ids can map to the same type, such as 18. Each assertion's message is the entry, so a
        // failure names the entry that broke.
        final String table = "d1 D2 E3 c4 R27 z5 J6 e9 j11 b13 i12 <15 s17 a14 y18 }18 {18 g16 w26 I23 f29 q20 r25 x24 H22";
        for (String entry : table.split(" ")) {
            assertEquals(entry, Integer.parseInt(entry.substring(1)), result(entry.substring(0, 1), "1").barcodeType);
        }
        assertNull(result("Z", "1"));
        assertNull(result("d", ""));
    }

    @Test
    public void typeFifteenIsPrefixedAndJsonCarriesBase64() {
        // Type 15 (code id "<") puts "A" before the data, and rawdata ends in an escaped newline.
        // Type 11 (code id "j") keeps the data unchanged.
        assertEquals("{\"type\":\"15\",\"data\":\"A123\",\"rawdata\":\"QTEyMw==\\n\"}", result("<", "123").toJSON().toString());
        assertEquals("123", result("j", "123").barcodeData);
    }
}

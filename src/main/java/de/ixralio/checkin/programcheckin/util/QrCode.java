package de.ixralio.checkin.programcheckin.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class QrCode {

    /**
     * A QR code of the text, or null when there is no text or it cannot be encoded.
     */
    public static Bitmap getQRCode(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, 400, 400);
        } catch (Exception e) {
            return null;
        }
    }
}

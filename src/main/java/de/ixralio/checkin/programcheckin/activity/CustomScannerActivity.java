package de.ixralio.checkin.programcheckin.activity;

import android.widget.Button;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.util.Settings;

/**
 * The barcode scanner's capture screen with a button that switches the flash on and off. With
 * scanviewFlashAlwaysOn the torch is on from the start.
 */
public class CustomScannerActivity extends CaptureActivity {

    private DecoratedBarcodeView barcodeScannerView;
    private Button switchFlashlight;
    private boolean torchOn;

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_custom_scanner);

        barcodeScannerView = findViewById(R.id.barcode_scanner);
        switchFlashlight = findViewById(R.id.switch_flashlight);
        switchFlashlight.setOnClickListener(view -> setTorch(!torchOn));

        // The torch state is kept by the view and applied once the camera is open.
        if (new Settings(getApplicationContext()).getScanviewFlashAlwaysOn()) {
            setTorch(true);
        }

        return barcodeScannerView;
    }

    private void setTorch(boolean on) {
        torchOn = on;
        if (on) {
            barcodeScannerView.setTorchOn();
        } else {
            barcodeScannerView.setTorchOff();
        }
        switchFlashlight.setText(on ? R.string.flash_off : R.string.flash_on);
    }
}

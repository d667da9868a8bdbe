package se.dravavia.tesapp.activities.barcodereader;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import se.dravavia.tesapp.activities.base.BaseActivity;

/**
 * Opens a camera scanner and returns the scanned text to the caller in the "barcode" extra.
 */
public class BarcodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }
    /**
     * Called when the activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Stays -1 when the device reports no cameras.
        int cameraID = -1;

        // Prefer the back-facing camera, else fall back to the last one
        for (int i = 0; i < numberOfCameras; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            cameraID = i;
            if (cameraInfo.facing == 0) {
                break;
            }
        }

        // Opens the camera on the scanner's own camera thread; onPause stops it, so each resume
        // starts a new one.
        scannerView.startCamera(cameraID);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released on pause so the camera is freed while in the background; the scanner view
        // stops the preview, releases the camera and quits its camera thread.
        scannerView.stopCamera();
    }

    @Override
    public final void handleResult(Result result) {
        // The activity finishes after the first result, so each launch returns at most one scan.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("barcode", result.getText());
        setResult(0, returnIntent);
        finish();
    }

    @Override
    public String toString() {
        // A fixed name that appears in the "%s destroyed" log written by BaseActivity.onDestroy.
        return "BarcodeActivity";
    }
}

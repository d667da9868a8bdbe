package se.dravavia.tesapp.activities.barcodereader;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;

import b.a.a.a.b_2$1;

import com.google.zxing.j;

import se.dravavia.tesapp.activities.base.BaseActivity;

/**
 * Opens a camera scanner and returns the scanned text to the caller in the "barcode" extra.
 */
public class BarcodeActivity extends BaseActivity implements b.a.a.b.a_2.a_3 {

    private b.a.a.b.a_2 scannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        scannerView = new b.a.a.b.a_2(this);
        setContentView(scannerView);
    }
    /**
     * Called when the activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        b.a.a.a.a_2 manager = scannerView;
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

        // onPause quits and nulls this field, so each resume creates a new one instead of reusing
        // the quit one.
        if (manager.c == null) {
            manager.c = new b.a.a.a.b_2(manager);
        }

        b.a.a.a.b_2 thread = manager.c;
        Handler handler = new Handler(thread.getLooper());
        handler.post(new b_2$1(thread, cameraID));
    }

    @Override
    public void onPause() {
        super.onPause();
        b.a.a.a.a_2 manager = scannerView;
        // Released on pause so the camera is freed while in the background; nulling the field
        // keeps the release from running twice.
        if (manager.a != null) {
            manager.b_4.b();
            manager.b_4.a(null, null);
            manager.a.a.release();
            manager.a = null;
        }

        if (manager.c != null) {
            manager.c.quit();
            manager.c = null;
        }
    }

    @Override
    public final void a(j result) {
        // The activity finishes after the first result, so each launch returns at most one scan.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("barcode", result.a);
        setResult(0, returnIntent);
        finish();
    }

    @Override
    public String toString() {
        // A fixed name that appears in the "%s destroyed" log written by BaseActivity.onDestroy.
        return "BarcodeActivity";
    }
}

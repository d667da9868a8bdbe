/*
 * Shows a video URL full-screen in landscape inside a WebView and closes itself after a given
 * number of seconds. Callers launch it through start, which packs the URL, device MAC, patient and
 * duration into intent extras that onCreate reads back. An RxJava timer started in onCreate calls
 * finish when the duration runs out. When the session pauses while the activity is finishing, a
 * CloseCameraAction carrying the patient and MAC is queued on the server handler and the timer is
 * disposed. onDestroy tears down the WebView.
 */
package se.dravavia.tesapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.activities.base.SessionActivity;
import se.dravavia.tesapp.tesrest.actionhandler.actions.CloseCameraAction;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.CloseCameraSentData;

public class VideoActivity extends SessionActivity {

    /**
     * Read from the intent in onCreate; videoPath is loaded into the WebView, while mac and
     * patient are only used for the close-camera action.
     */
    private String videoPath;
    private String mac;
    private String patient;
    private WebView webView;
    /**
     * Disposed in onSessionPaused when the activity is finishing, so finishAfterTimeout is not
     * called after that point.
     */
    private Disposable durationTimer;

    /**
     * The extra keys written here must match the ones onCreate reads; duration is in seconds.
     */
    public static void start(Context context, String videoUrl, String mac, String patient, int duration) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("video_path", videoUrl);
        intent.putExtra("MAC", mac);
        intent.putExtra("PATIENT", patient);
        intent.putExtra("DURATION", duration);
        context.startActivity(intent);
    }

    @Override
    public final boolean isSessionCheckEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);

        // Hide the status bar for the duration of this activity
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        getDelegate().getSupportActionBar().hide();

        // Missing extras leave these fields null; a missing DURATION defaults to 0 below, so the
        // timer fires almost at once and the activity finishes.
        videoPath = getIntent().getStringExtra("video_path");
        mac = getIntent().getStringExtra("MAC");
        patient = getIntent().getStringExtra("PATIENT");

        // Close the video once the given duration has passed
        durationTimer = Observable.timer(getIntent().getIntExtra("DURATION", 0), TimeUnit.SECONDS)
            .subscribe(this::finishAfterTimeout);

        webView = (WebView) findViewById(R.id.video);
        webView.loadUrl(videoPath);
        // Enables JavaScript and fits the page to the screen width with overview mode, a wide
        // viewport and the single-column layout.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    /**
     * Timer callback; the emitted value is ignored and the activity just finishes.
     */
    private void finishAfterTimeout(Long aLong) throws Exception {
        finish();
    }

    @Override
    public final void setupOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public final void applyAppRestrictions() {
        super.applyAppRestrictions();

        addWindowFlags();
    }

    @Override
    public final void onSessionPaused() {
        clearWindowFlags();

        // Only a real finish, not a temporary pause, asks the server to close the camera; the
        // action is sent by subscribing with no handlers, so its result is not observed.
        if (isFinishing()) {
            RemoteActionSender sender = appComponent.getConnectionService();
            CloseCameraAction action = new CloseCameraAction();
            action.setData(new CloseCameraSentData(patient, null, mac));
            sender.serverHandler.addAction(action, sender.session.getDepartmentId()).subscribe();

            durationTimer.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before the WebView is destroyed.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public String toString() {
        return "VideoActivity";
    }
}

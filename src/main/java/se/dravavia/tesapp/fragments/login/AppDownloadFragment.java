/*
 * Shows a progress dialog while a new app package downloads, then hands the file to the system
 * installer. newInstance stores the download URL and version in the arguments. initViews passes
 * them to the presenter with setPinPair before calling submitPin, which starts the download, so
 * the presenter holds both values before it begins. The presenter reports back through
 * showProgress, closeScreen and installApk.
 */
package se.dravavia.tesapp.fragments.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.background.sending.ApkDownloader;
import se.dravavia.tesapp.callbacks.PinPresenter;
import se.dravavia.tesapp.fragments.base.PresenterFragment;
import se.dravavia.tesapp.messages.PinView;

public final class AppDownloadFragment extends PresenterFragment<PinPresenter, PinView>
        implements PinView {

    private ProgressBar progressBar;
    private TextView percentageView;
    private TextView messageView;

    /**
     * URL and version are read back in initViews under the same two keys, so those keys must stay
     * identical in both places.
     */
    public static AppDownloadFragment newInstance(String url, String version) {
        AppDownloadFragment fragment = new AppDownloadFragment();
        Bundle bundle = new Bundle();

        bundle.putString("apk_url", url);
        bundle.putString("apk_version", version);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public void initViews(final View view) {
        presenter.setPinPair(getArguments().getString("apk_url"),
                getArguments().getString("apk_version"));
        progressBar = view.findViewById(R.id.upgrade_progress);
        progressBar.setIndeterminate(false);

        dialog.setTitle(R.string.app_download_title);

        messageView = view.findViewById(R.id.download_message);
        messageView.setText(R.string.download_ongoing);

        percentageView = view.findViewById(R.id.percentage);
        percentageView.setText(getString(R.string.progress_percentage, 0));

        // Called last, so the progress bar and label are already set up when the first progress
        // update arrives.
        presenter.submitPin();
    }

    @Override
    public void showProgress(int percentage) {
        progressBar.setProgress(percentage);
        percentageView.setText(getString(R.string.progress_percentage, percentage));
    }

    @Override
    public void closeScreen() {
        dismiss();
    }

    @Override
    public void installApk(String fileName) {
        // The name is appended directly to ApkDownloader.downloadDir; no separator is added here.
        String path = ApkDownloader.downloadDir + fileName;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = Uri.fromFile(new File(path));

        //Android 7.0+ needs a content URI from the FileProvider
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            // On newer versions the file is exposed through FileProvider; the authority string
            // must match a provider declared by the app, or getUriForFile fails.
            uri = FileProvider.getUriForFile(
                    getActivity(),
                    "se.example.dm80app.provider",
                    new File(path));
            // Lets the installer read the content URI; without this grant it cannot open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The package-archive MIME type makes the system route the intent to the package
        // installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_progress;
    }

    @Override
    public String getScreenName() {
        return "Download App";
    }
}

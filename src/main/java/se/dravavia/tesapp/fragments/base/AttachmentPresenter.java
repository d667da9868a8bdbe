/*
 * Downloads an attachment by id, saves it through AttachmentSaver, and tells the view either to
 * play the saved file or that the download failed. A successfully saved file is kept in
 * attachmentFile until retry deletes it. The Disposable from the download is kept so that stop can
 * cancel it. A view must be attached before downloadAttachment runs, because the view is called at
 * once. start sets the view back to null.
 */
package se.dravavia.tesapp.fragments.base;

import java.io.File;

import timber.log.Timber;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;
import se.dravavia.tesapp.callbacks.RetryPresenter;
import se.dravavia.tesapp.domain.AttachmentManager;
import se.dravavia.tesapp.fragments.messages.AttachmentSaver;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.RetryView;

public abstract class AttachmentPresenter<T extends RetryView> implements RetryPresenter<T> {

    protected final AttachmentManager attachmentRepository;
    /**
     * Set only when a download succeeds with a non-null file.
     */
    File attachmentFile;
    protected T view;
    Disposable disposable;
    private final AttachmentSaver fileOpener;

    public AttachmentPresenter(AttachmentSaver fileOpener, AttachmentManager attachmentRepository) {
        this.fileOpener = fileOpener;
        this.attachmentRepository = attachmentRepository;
    }

    @Override
    public final void attachView(BaseView view) {
        // T is erased, so at this point the cast checks only against RetryView.
        this.view = (T) view;
    }

    protected final void downloadAttachment(String attachmentId) {
        view.showDownloading();

        attachmentRepository.getAttachment(attachmentId)
                .map(fileOpener::saveAttachment)
                .subscribe(new MaybeObserver<File>() {
                    @Override
                    public void onSuccess(File file) {
                        if (file == null) {
                            view.showOpenFailed();
                        } else {
                            attachmentFile = file;
                            view.showPlayer(file.getPath());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that stop can cancel an in-flight download.
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.v(e, "Failed getting attachment");
                        // A failure in getAttachment or in the saveAttachment mapping ends here.
                        view.showDownloadFailed();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public final void retry() {
        if (null != attachmentFile) {
            // File.delete returns false rather than throwing when it cannot remove the file.
            if (!attachmentFile.delete()) {
                // Try to delete it on app exit if we can't now
                Timber.w("Couldn't delete attachment: %s, flagging for delete on exit",
                        attachmentFile);
                attachmentFile.deleteOnExit();
            }
            // Cleared even when deletion is deferred, so a later retry does not try to delete the
            // same file again.
            attachmentFile = null;
        }
    }

    @Override
    public final void start() {
        view = null;
    }

    @Override
    public void stop() {
        // The null check and reset let stop be called more than once, including before any
        // download has started.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}

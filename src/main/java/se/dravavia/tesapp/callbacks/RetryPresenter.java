/*
 * Base presenter for RetryView screens, adding only a no-argument retry call.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.RetryView;

public interface RetryPresenter<T extends RetryView> extends BasePresenter<T> {
    void retry();
}

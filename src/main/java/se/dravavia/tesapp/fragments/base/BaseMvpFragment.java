/*
 * Connects a presenter to its fragment. It runs injection, then initViews, then attachView, then
 * onPresenterAttached, in that order. This happens from onViewCreated when shown as a fragment, or
 * from setupDialog when shown as a dialog. onDestroyView calls presenter.start, which in the shown
 * presenters clears their view reference.
 */
package se.dravavia.tesapp.fragments.base;

import android.os.Bundle;
import android.view.View;

import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.BasePresenter;
import se.dravavia.tesapp.messages.BaseView;

public abstract class BaseMvpFragment<T extends BasePresenter<V>, V extends BaseView> extends BaseDialogFragment<FragmentsContract> {

    public T presenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setUpViewAndPresenter();
    }

    @Override
    protected final void setupDialog(Bundle savedInstanceState) {
        // Replacing the base setupDialog skips its content inflation and its onViewCreated call,
        // so set-up runs once here.
        getView();
        setUpViewAndPresenter();
    }

    private void setUpViewAndPresenter() {
        // presenter is dereferenced at attachView, so whatever sets it must already have run by
        // then.
        injectComponent();

        initViews();

        // Type safety between view and presenter is guaranteed by BasePresenter and BaseView
        presenter.attachView((V) this);
        onPresenterAttached();
    }

    protected abstract void onPresenterAttached();

    private void injectComponent() {
        // Here view is the hosting activity contract, not an Android View.
        onComponentReady(view.getActivityComponent().getSessionComponent());
    }

    protected abstract void onComponentReady(FragmentComponent component);

    protected abstract void initViews();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the presenter's view reference once the fragment's views are gone.
        presenter.start();
    }
}

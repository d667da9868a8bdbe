package se.dravavia.tesapp.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.BasePresenter;
import se.dravavia.tesapp.messages.BaseView;

/**
 * Overrides the default Fragment implementation to supply convenience methods for fragments with
 * presenters.
 */
public abstract class PresenterFragment<T extends BasePresenter<V>, V extends BaseView>
        extends BaseDialogFragment<FragmentsContract> {

    public T presenter;

    /**
     * Dependencies are injected before initViews so the presenter and other injected fields are
     * set when views are wired. The view is attached before onPresenterAttached() runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        injectDependencies(this.view.getActivityComponent().getSessionComponent());
        initViews(view);
        presenter.attachView((V) this);
        onPresenterAttached();
    }

    /**
     * Layout resource inflated as the content view.
     */
    protected abstract int getLayoutId();

    /**
     * Final, so subclasses pick the layout only through getLayoutId(). attachToRoot is false
     * because the container adds the returned view itself; the container is used only for layout
     * params.
     */
    @Override
    protected final View createContentView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Called at the end of onViewCreated, after the view has been attached to the presenter.
     */
    protected void onPresenterAttached() {
    }

    protected abstract void initViews(View view);

    protected abstract void injectDependencies(FragmentComponent component);


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when a subclass returns false from shouldManagePresenter, as
        // FlaggedPresenterFragment does.
        if (shouldManagePresenter()) {
            presenter.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same switch as onPause, so a subclass that opts out gets neither call from here.
        if (shouldManagePresenter()) {
            presenter.detachView();
        }
    }

    /**
     * Make sure presenter is only attached and detached if needed. Override to modify the default
     * behaviour.
     */
    public boolean shouldManagePresenter() {
        return true;
    }
}

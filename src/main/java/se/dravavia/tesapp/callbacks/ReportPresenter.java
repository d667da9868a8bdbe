package se.dravavia.tesapp.callbacks;

/**
 * Extends the raw BasePresenter with no methods of its own.
 */
public interface ReportPresenter extends BasePresenter {
}

/*
 * Each method writes one protected field of the given fragment directly and does nothing else.
 * injectDialogHelper sets toaster and injectAppHelper sets analytics. roleRepository has no other
 * assignment in BaseDialogFragment, so injectRoleRepository is its only source there.
 */
package se.dravavia.tesapp.fragments.base;

import se.dravavia.tesapp.AnalyticsTracker;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.views.dialogs2.Toaster;

/**
 * Static setters for BaseDialogFragment's protected fields. loginManager, toaster and
 * analytics are also assigned in onCreate, so whichever runs later wins.
 */
public final class DialogFragmentInjector <T extends FragmentsContract> {

    public static <T extends FragmentsContract> void injectLoginManager(BaseDialogFragment<T> instance, SessionUserPrefs loginManager) {
        instance.loginManager = loginManager;
    }

    public static <T extends FragmentsContract> void injectDialogHelper(BaseDialogFragment<T> instance, Toaster toaster) {
        instance.toaster = toaster;
    }

    /**
     * Without this call, roleRepository stays null in the fragment.
     */
    public static <T extends FragmentsContract> void injectRoleRepository(BaseDialogFragment<T> instance, AccessControl roleRepository) {
        instance.roleRepository = roleRepository;
    }

    public static <T extends FragmentsContract> void injectAppHelper(BaseDialogFragment<T> instance, AnalyticsTracker analytics) {
        instance.analytics = analytics;
    }
}

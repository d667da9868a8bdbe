package se.dravavia.tesapp.fragments.main.timeline;

/**
 * Selection of done visits for approval on the timeline, implemented by
 * {@link VisitApprovalController}. The mode is one of the {@link FilterMode} values.
 */
public interface TimelineFilter {

    /**
     * Approval modes. APPROVE, SELECT and SIGN are the names the timeline views use for the
     * AVAILABLE, SELECTING and SELECTED states.
     */
    final class FilterMode {
        /** Nothing to approve. */
        public static final int NONE = 0;
        /** Visits wait for approval; selection can be started. */
        public static final int AVAILABLE = 1;
        /** Visits are being picked. */
        public static final int SELECTING = 2;
        /** At least one visit is picked; the choice waits for a signature. */
        public static final int SELECTED = 3;

        public static final int APPROVE = AVAILABLE;
        public static final int SELECT = SELECTING;
        public static final int SIGN = SELECTED;

        private FilterMode() {
        }
    }

    void enterSelectMode();

    /**
     * Adds or removes the visit from the selection; false when not selecting.
     */
    boolean toggleSelection(String guid);

    void cancelSelection();

    void advance();

    /**
     * Checks the password and sends the selected visits for approval; false on a wrong password.
     */
    boolean approveSelected(String pass);

    boolean isSelected(String guid);

    /**
     * Brings the mode in line with the data and returns it.
     */
    int updateState();

    boolean isUsable();

    int getMode();
}

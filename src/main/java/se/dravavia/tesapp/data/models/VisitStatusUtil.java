/*
 * Maps a VisitStatusType to a done flag: Planned and Started are not done, while Done,
 * PartiallyDone, Skipped and Cancelled count as done.
 */
package se.dravavia.tesapp.data.models;

import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitStatusType;

public class VisitStatusUtil {
    private VisitStatusUtil() {
        // Util
    }

    public static boolean getDoneFromStatus(VisitStatusType status) {
        switch (status) {
            case Planned:
            case Started:
                return false;
            case Done:
            case PartiallyDone:
            case Skipped:
            case Cancelled:
                return true;
        }
        // Reached only for a constant the switch lacks; a null status throws NullPointerException
        // at the switch.
        throw new RuntimeException("Unexpected status value");
    }
}

/*
 * Fetches department messages, optionally only those from a given date onward. The date is turned
 * into text once, when it is set.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.MessageDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetMessagesAction extends BaseAction<List<MessageDto>> {

    private String mFromDate;

    /**
     * A null date leaves mFromDate unchanged. A new action therefore sends null, while a reused
     * one keeps its earlier value.
     */
    public void setFromDate(Date lastSyncDate) {
        if (lastSyncDate != null) {
            // The Z pattern writes the offset as a sign and four digits, such as +0100, in the
            // JVM's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            this.mFromDate = formatter.format(lastSyncDate);
        }
    }

    @Override
    public Observable<List<MessageDto>> createObservable(String accessToken, TesService service) {
        return service.getMessages(accessToken, getDepartmentGuid(), mFromDate);
    }
}

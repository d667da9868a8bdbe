/*
 * Requests a temporary key for a lock's device address. It reads the request object held in the
 * mRequest field it inherits from PersistableAction. The optional lock time is formatted as text
 * just before the call.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Locale;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.gettemporarykey.TemporaryKeySentData;
import se.dravavia.tesapp.tesrest.model.generaldata.TBDNDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetTemporaryKeyAction extends PersistableAction<TBDNDto, TemporaryKeySentData> {

    @Override
    public Observable<TBDNDto> createObservable(String accessToken, TesService service) {
        // When the request has no lock time, lockTime stays null and the service gets null rather
        // than a formatted string.
        String lockTime = null;
        if (mRequest.lockTime != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            lockTime = formatter.format(mRequest.lockTime);
        }

        return service.getTemporaryKey(accessToken, getDepartmentGuid(), mRequest.deviceAddress, lockTime);
    }

    /**
     * This must be called before createObservable, which reads mRequest fields without a null
     * check.
     */
    public void setTemporaryKeySentData(TemporaryKeySentData data) {
        this.mRequest = data;
    }
}

/*
 * Sends a token registration for the current department through TesService, carrying the payload
 * set beforehand with setRegisterTokenSentData, and yields the raw response body.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.actiondata.token.RegisterTokenSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class RegisterTokenAction extends BaseAction<ResponseBody> {

    private RegisterTokenSentData mRegisterTokenSentData;

    public void setRegisterTokenSentData(RegisterTokenSentData request) {
        mRegisterTokenSentData = request;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        // The payload is passed as it is held now, so only the last value set before the
        // observable is built is sent.
        return tesService.registerToken(token, getDepartmentGuid(), mRegisterTokenSentData);
    }

    @Override
    public int getMaxRetries() {
        // Returns 2 in place of the base retry limit for this request.
        return 2;
    }

    @Override
    public boolean isMultiConnectionAction() {
        // Returning true marks this action as one that may run over more than one connection.
        return true;
    }
}

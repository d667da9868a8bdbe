/*
 * Registers a department using the first registration call. It overrides two base settings: a
 * retry limit of 2, and marking the action as a multi-connection action.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.actiondata.department.RegisterDepartmentSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class RegisterDepartmentActionV1 extends BaseAction<ResponseBody> {

    RegisterDepartmentSentData mRegisterDepartmentSentData;

    public void setRegisterDepartmentSentData(RegisterDepartmentSentData registerDepartmentSentData) {
        mRegisterDepartmentSentData = registerDepartmentSentData;
    }

    @Override
    public Observable<ResponseBody> createObservable(String accessToken, TesService service) {
        return service.registerDepartmentV1(accessToken, getDepartmentGuid(), mRegisterDepartmentSentData);
    }

    /**
     * Replaces the base retry limit with 2 for this request.
     */
    @Override
    public int getMaxRetries() {
        return 2;
    }

    /**
     * Returns true, which flags this action to the base handling as one that runs over multiple
     * connections.
     */
    @Override
    public boolean isMultiConnectionAction() {
        return true;
    }
}

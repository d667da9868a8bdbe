/*
 * Registers a department using the second registration call, which also sends a department name
 * and returns a RegisterDepartmentDto. Both the name and the data are stored by setters before the
 * action runs.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.actiondata.department.RegisterDepartmentSentData;
import se.dravavia.tesapp.tesrest.model.generaldata.RegisterDepartmentDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class RegisterDepartmentActionV2 extends BaseAction<RegisterDepartmentDto> {

    private String mRegisterDepartmentName;
    private RegisterDepartmentSentData mRegisterDepartmentSentData;

    public void setRegisterDepartmentSentData(RegisterDepartmentSentData data) {
        mRegisterDepartmentSentData = data;
    }

    /**
     * A name that setRegisterDepartmentName never set is sent as null.
     */
    @Override
    public Observable<RegisterDepartmentDto> createObservable(String accessToken, TesService service) {
        return service.registerDepartmentV2(accessToken, getDepartmentGuid(), mRegisterDepartmentName, mRegisterDepartmentSentData);
    }

    public void setRegisterDepartmentName(String registerDepartmentName) {
        mRegisterDepartmentName = registerDepartmentName;
    }

    /**
     * Like the first version, this caps retries at 2 instead of the base value.
     */
    @Override
    public int getMaxRetries() {
        return 2;
    }

    /**
     * Like the first version, this flags the action as multi-connection.
     */
    @Override
    public boolean isMultiConnectionAction() {
        return true;
    }
}

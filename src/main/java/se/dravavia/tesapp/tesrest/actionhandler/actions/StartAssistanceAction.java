package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.n;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.assistance.StartAssistanceSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class StartAssistanceAction extends PersistableAction<ResponseBody, StartAssistanceSentData> {


    /**
     * Stores the data as the request. createObservable passes it unchecked, so sending before this
     * call hands null to startAssistance.
     */
    public void setStartAssistancSentData(StartAssistanceSentData sentData) {
        mRequest = sentData;
    }

    @Override
    public n<ResponseBody> createObservable(String token, TesService tesService) {
        return tesService.startAssistance(token, getDepartmentGuid(), mRequest);
    }
}

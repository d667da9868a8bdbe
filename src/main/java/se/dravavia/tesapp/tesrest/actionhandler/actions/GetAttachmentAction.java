/*
 * Downloads one attachment by its id for the set department.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.generaldata.AttachmentDto;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetAttachmentAction extends BaseAction<AttachmentDto> {

    private String mAttachmentId;

    /**
     * Set this before execute; createObservable sends whatever id is present at that time.
     */
    public void setAttachmentId(String attachmentId) {
        this.mAttachmentId = attachmentId;
    }

    @Override
    public Observable<AttachmentDto> createObservable(String token, TesService tesService) {
        return tesService.getAttachment(token, getDepartmentGuid(), mAttachmentId);
    }


}

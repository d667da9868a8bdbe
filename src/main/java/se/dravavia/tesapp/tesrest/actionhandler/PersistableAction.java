/*
 * Adds a request object that is saved to and rebuilt from ActionData as JSON, together with the
 * department GUID and the concrete class name. It also raises the retries to two.
 */
package se.dravavia.tesapp.tesrest.actionhandler;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import se.dravavia.tesapp.tesrest.tes.TesServiceHandler;

public abstract class PersistableAction<Response, Request> extends BaseAction<Response> {

	protected Request mRequest;
	private Gson gson = TesServiceHandler.getPersistableGson();

	/**
	 * The id is not written by writeToData, so it has to be restored here separately.
	 */
	public void setId(String id) {
		mId = id;
	}

	public void readFromData(ActionData data) {
		mRequest = gson.fromJson(data.getData(), getDataType());
		mDepartmentGuid = data.getDepartmentGuid();
	}

	public void writeToData(ActionData data) {
		data.setData(gson.toJson(mRequest));
		data.setClassName(this.getClass().getName());
		data.setDepartmentGuid(mDepartmentGuid);
	}

	private Type getDataType() {
		// Takes the second type argument of the direct superclass; AlarmAckAction, for example,
		// gives AlarmStatusSentData. A subclass must extend this class directly with concrete type
		// arguments, or the cast fails.
		return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
	}

	@Override
	protected int getMaxRetries() {
		return 2;
	}
}

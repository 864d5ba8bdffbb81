/*
 * Describes a JSON request whose URL joins two string resources and whose events are typed
 * ACCESS_ACCOUNT; both the params and the object list are null, so loadData passes null params to
 * the data manager.
 */
package com.fenrodex.data;

import android.content.Context;
import android.content.res.Resources;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.task.DataEvent;

import java.util.List;

import org.json.JSONObject;

public class AccessAccountDataManager extends AbstractJSONDataManager {

    @Override
    public String getDataURL() {
	// Needs ContextHolder to hold a context already, because its resources supply both parts of
	// the URL.
	Context context = ContextHolder.getInstance().getContext();
	Resources resources = context.getResources();
	return resources.getString(R.string.HW_API_COMMON_URL) + resources.getString(R.string.WH_ACCESS_ACCOUNT);
    }

  
	@Override
	public int getEventType() {
	
	return DataEvent.ACCESS_ACCOUNT;
	}


	@Override
	public JSONObject getParams() {

		return null;
	}


	@Override
	public List<IRPBOObject> getObjectsList() {
		return null;
	}
}

/*
 * Describes the JSON request that validates a username, tagged VALIDATE_USERNAME. Its URL is the
 * common API base string resource followed by the endpoint path resource. getParams hands back the
 * params field inherited from AbstractJSONDataManager, so it returns whatever that field holds
 * when called.
 */
package com.fenrodex.data.betting;

import android.content.Context;
import android.content.res.Resources;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.data.AbstractJSONDataManager;
import com.fenrodex.task.DataEvent;

import java.util.List;

import org.json.JSONObject;

public class ValidateUsernameDataManager extends AbstractJSONDataManager {

    @Override
    public String getDataURL() {
        Context context = ContextHolder.getInstance().getContext();
        Resources res = context.getResources();

        String url = res.getString(R.string.HW_API_COMMON_URL)
                + res.getString(R.string.WH_VALIDATE_USERNAME);

        return url;
    }

    @Override
    public List<IRPBOObject> getObjectsList() {
        return null;
    }

    @Override
    public int getEventType() {
        return DataEvent.VALIDATE_USERNAME;
    }

    @Override
    public JSONObject getParams() {
        return params;
    }
}

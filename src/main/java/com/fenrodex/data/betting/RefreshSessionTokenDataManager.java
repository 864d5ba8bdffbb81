/*
 * Describes the JSON request that refreshes a session token, tagged with the REFRESH_SESSION_TOKEN
 * event. Its URL joins two string resources, the common API base and the endpoint path, read
 * through the shared application context. It supplies null both as its parameters and as its
 * object list.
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

public class RefreshSessionTokenDataManager extends AbstractJSONDataManager {

    @Override
    public String getDataURL() {
        Context context = ContextHolder.getInstance().getContext();
        Resources res = context.getResources();

        String url = res.getString(R.string.HW_API_COMMON_URL)
                + res.getString(R.string.WH_REFRESH_SESSION_TOKEN);

        return url;
    }

    @Override
    public List<IRPBOObject> getObjectsList() {
        return null;
    }

    @Override
    public int getEventType() {
        return DataEvent.REFRESH_SESSION_TOKEN;
    }

    @Override
    public JSONObject getParams() {
        return null;
    }

}

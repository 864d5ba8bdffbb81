/*
 * Forms the card payment URL for a JSON request by appending the make-payment path resource to the
 * common API base resource. getParams hands back the inherited params field as set by the caller.
 * No parsed object list is kept, so getObjectsList returns null, and the event id is
 * MAKE_CARD_PAYMENT.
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

public class MakePaymentDataManager extends AbstractJSONDataManager {

	@Override
	public JSONObject getParams() {
		return params;
	}

	@Override
	public String getDataURL() {
		Context context = ContextHolder.getInstance().getContext();
        
        Resources res = context.getResources();
        
        StringBuilder buffer = new StringBuilder();
        buffer.append ( res.getString ( R.string.HW_API_COMMON_URL ) );
        buffer.append ( res.getString ( R.string.WH_MAKE_CARD_PAYMENT ) );
        
        return buffer.toString();
	}

	@Override
	public List<IRPBOObject> getObjectsList() {
		return null;
	}

	@Override
	public int getEventType() {
		return DataEvent.MAKE_CARD_PAYMENT;
	}

}

/*
 * Receives parsed live updates tagged with a message kind, and supplies the view whose thread runs
 * them.
 */
package com.fenrodex.data.betting;

import android.view.View;

import com.fenrodex.bo.DiffusionChangeInfo;

public interface DiffusionDeltaListener {

	void refreshBettingInfo(int deltaInfoKey, DiffusionChangeInfo horseInfo);

	View getUpdatedUIElement();
}

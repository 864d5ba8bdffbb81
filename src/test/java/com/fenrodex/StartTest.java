/*
 * Launches the app and checks that the card list shows every meeting name and race title the stub
 * data gives for the server date.
 */
package com.fenrodex;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenrodex.activity.CardListActivity;
import com.fenrodex.stubs.StubData;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsToTheCardListOfTheServerDate() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		// The rows' joined text is also each assertion's message, so a failure prints what the
		// list showed.
		String rows = TestSupport.rowsOf((ListView) cards.findViewById(R.id.cardListView));
		for (StubData.Meeting meeting : StubData.get().meetings(StubData.SERVER_DATE)) {
			assertTrue(rows, rows.contains(meeting.name));
			for (StubData.Race race : meeting.races) {
				assertTrue(rows, rows.contains(race.json.optString("title")));
			}
		}
	}
}

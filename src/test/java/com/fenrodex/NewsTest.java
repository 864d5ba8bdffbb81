/*
 * Drives the news, story, video, tipster and banner screens from a freshly launched card list,
 * with FeedStub serving the data, recording request paths and failing chosen paths. setUp clears
 * the recorded requests after launch and tearDown clears the failures, so each test sees only its
 * own requests and no path failed by an earlier test. Expected rows are derived from StubData's
 * news JSON where possible. rows flattens the news list into text, tap clicks the row whose text
 * contains a phrase, and loadedUrl reads what a detail screen's WebView loaded.
 */
package com.fenrodex;

import static com.fenrodex.TestSupport.follow;
import static com.fenrodex.TestSupport.rowsOf;
import static com.fenrodex.TestSupport.textOf;
import static com.fenrodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fenrodex.activity.BaseActivity;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.NewsActivity;
import com.fenrodex.activity.NewsDetailActivity;
import com.fenrodex.activity.TipstersListActivity;
import com.fenrodex.data.ResultDetailsDataManager;
import com.fenrodex.stubs.FeedStub;
import com.fenrodex.stubs.StubData;

/**
 * News, stories, videos, tipsters, ad banners and news saved for offline reading, from the tab bar
 * and the menu against the feed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * The news section of the shared data; the stories, videos and tips it holds give the expected
	 * rows.
	 */
	private static final JSONObject NEWS = StubData.get().news;

	private CardListActivity cards;

	@Before
	public void setUp() throws Exception {
		cards = AppLauncher.launch();
		// Requests made during launch are dropped, so checks on FeedStub.requests() see only what
		// the test itself triggers.
		FeedStub.clearRequests();
	}

	@After
	public void tearDown() {
		// Paths marked with failPath would otherwise still fail in the tests that run after this
		// one.
		FeedStub.clearFailures();
	}

	@Test
	public void newsTabShowsTopStoriesMarketUpdatesAndVideos() {
		String rows = rows(openNews());
		assertTrue(rows, rows.contains("Top Stories") && rows.contains("Market Update") && rows.contains("Video Features"));
		for (String key : new String[] {"stories", "videos"}) {
			// Every story title and video title in the data must appear somewhere in the list.
			for (JSONObject item : StubData.objects(NEWS.optJSONArray(key))) {
				assertTrue(rows, rows.contains(item.optString("title")));
			}
		}
		for (JSONObject tip : StubData.objects(NEWS.optJSONArray("tips"))) {
			// On the news list, a tip shows only when its date, after StubData.moved, equals the
			// server date and its type is marketUpdate. assertEquals therefore checks both
			// directions: such tips show, and every other tip stays hidden.
			boolean shown = StubData.moved(tip.optString("date")).equals(StubData.SERVER_DATE) && tip.optString("type").equals("marketUpdate");
			assertEquals(rows, shown, rows.contains(tip.optString("headline")));
		}
	}

	@Test
	public void storyMarketUpdateAndVideoOpenTheirPages() {
		NewsActivity news = openNews();
		tap(news, "Marsh Harrier bids to stay unbeaten");
		NewsDetailActivity story = follow(news, NewsDetailActivity.class);
		// A story row opens NewsDetailActivity on the story's URL, here the one with story=4101.
		assertEquals(FeedStub.BASE + "/news/story.sd?story=4101", loadedUrl(story));
		assertEquals("Top Stories", textOf(story.findViewById(R.id.titleLabel)));
		// its banner comes from the result ads
		waitFor(() -> FeedStub.requests().contains("/img/banner/a3.png"));

		tap(news, "Gold Cup: Marsh Harrier hardens");
		NewsDetailActivity update = follow(news, NewsDetailActivity.class);
		// A market update's URL carries t=1, whereas the eyecatcher opened from the tipsters list
		// carries t=3.
		assertEquals(FeedStub.BASE + "/news/story.sd?story=mu-1602&t=1", loadedUrl(update));
		assertEquals("Market Update", textOf(update.findViewById(R.id.titleLabel)));

		tap(news, "Orla Keane on her Gold Cup hope");
		// A video row does not open a detail screen; it starts an ACTION_VIEW intent on the
		// video's URL.
		Intent video = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(FeedStub.BASE + "/video/v202", video.getDataString());
	}

	@Test
	public void savedStoriesAreReadOfflineWhenTheFeedFails() {
		NewsActivity news = openNews();
		tap(news, "Save top stories to read offline");
		// Confirms the save dialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Once the stories are saved, the save row's text changes to the update row's text.
		waitFor(() -> rows(news).contains("Update saved top stories"));
		// For each of the three stories, the save must have fetched the stylesheet, the thumbnail
		// and the embedded story page.
		for (String id : new String[] {"4101", "4102", "4103"}) {
			assertTrue(FeedStub.requests().containsAll(Arrays.asList("/css/iphone2.css", "/img/thumb/" + id + ".png",
					"/news/story.sd?story=" + id + "&embed=Y")));
		}

		// With the top-stories feed failing, the refreshed list must still show stories while the
		// update row is gone.
		FeedStub.failPath("/rss/top.sd");
		news.findViewById(R.id.refreshButton).performClick();
		waitFor(() -> rows(news).contains("Copper Lantern impresses"));
		assertFalse(rows(news).contains("Update saved top stories"));
		// Requests are cleared here so the final check proves that opening a saved story fetches
		// nothing from the feed.
		FeedStub.clearRequests();
		tap(news, "Marsh Harrier bids to stay unbeaten");
		NewsDetailActivity story = follow(news, NewsDetailActivity.class);
		// An offline story is loaded as HTML data through loadDataWithBaseURL rather than by URL,
		// with the saved style inlined in a style element in the head.
		String page = shadowOf((WebView) story.findViewById(R.id.newsDetail)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<head><style type=\"text/css\">body{") && page.contains("unbeaten record over fences"));
		// The bottom banner is hidden for a story read offline.
		assertEquals(View.GONE, story.findViewById(R.id.bottomBanner).getVisibility());
		assertEquals(Collections.emptyList(), FeedStub.requests());
	}

	@Test
	public void failedFeedWithNothingSavedShowsTheOfflineMessageAndNoStories() {
		FeedStub.failPath("/rss/top.sd");
		// Reaches the news screen through the menu, with nothing saved and the feed failing.
		shadowOf(cards).clickMenuItem(BaseActivity.MENU_NEWS);
		NewsActivity news = follow(cards, NewsActivity.class);
		// list returns null until an adapter is set, so this waits for the load attempt to produce
		// a list.
		waitFor(() -> list(news) != null);
		assertEquals("Connection error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The list exists but shows no rows, so its flattened text trims to the empty string.
		assertEquals("", rows(news).trim());
	}

	@Test
	public void tipstersMenuShowsTipsAndVideosAndAHeadlineOpensItsStory() {
		RoboMenu menu = new RoboMenu(cards);
		cards.onCreateOptionsMenu(menu);
		assertEquals("Tipsters", menu.findItem(BaseActivity.MENU_TIPSTERS).getTitle().toString());
		TipstersListActivity tipsters = openTipsters();
		String rows = rows(tipsters);
		for (JSONObject tip : StubData.objects(NEWS.optJSONArray("tips"))) {
			// Unlike the news list, the tipsters list shows every tip dated the server date,
			// whatever its type.
			assertEquals(rows, StubData.moved(tip.optString("date")).equals(StubData.SERVER_DATE), rows.contains(tip.optString("headline")));
		}
		assertTrue(rows, rows.contains("Eyecatchers") && rows.contains("Key Stats")
				&& rows.contains(NEWS.optJSONArray("tipsVideos").optJSONObject(0).optString("title")));

		tap(tipsters, "Kettle Point worth a look");
		NewsDetailActivity story = follow(tipsters, NewsDetailActivity.class);
		// An eyecatcher headline opens its story with t=3, under the Eyecatchers title.
		assertEquals(FeedStub.BASE + "/news/story.sd?story=ec-1601&t=3", loadedUrl(story));
		assertEquals("Eyecatchers", textOf(story.findViewById(R.id.titleLabel)));
	}

	@Test
	public void bannerShowsTheAdsInTurnAndATapOpensTheAdsLink() {
		// the banner delay, in seconds, is the one the last result details gave
		ResultDetailsDataManager.getInstance().setAdditionalProperties(Collections.<String, Object>singletonMap("adsChangeDelay", "1"));
		TipstersListActivity tipsters = openTipsters();
		View banner = tipsters.findViewById(R.id.bottomBanner);
		// The first banner image is requested once the tipsters screen shows its banner.
		waitFor(() -> FeedStub.requests().contains("/img/banner/a1.png"));
		// The time at which the first ad was seen, used to measure the change delay.
		long shown = System.currentTimeMillis();
		banner.performClick();
		// A tap while the first ad shows opens that ad's link.
		assertEquals(FeedStub.BASE + "/ad/a1", shadowOf(tipsters).getNextStartedActivity().getDataString());
		waitFor(() -> FeedStub.requests().contains("/img/banner/a2.png"));
		// With adsChangeDelay set to "1" above, the second ad must not appear sooner than 1000 ms
		// after the first was seen.
		assertTrue(System.currentTimeMillis() - shown >= 1000);
		banner.performClick();
		Intent ad = shadowOf(tipsters).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals(FeedStub.BASE + "/ad/a2", ad.getDataString());
	}

	/**
	 * Opens the news screen from the tab bar and returns it once the Video Features heading shows.
	 */
	private NewsActivity openNews() {
		cards.findViewById(R.id.tab_item_news).performClick();
		NewsActivity news = follow(cards, NewsActivity.class);
		waitFor(() -> rows(news).contains("Video Features"));
		return news;
	}

	/**
	 * Opens the tipsters screen from the menu and returns it once a Videos row shows.
	 */
	private TipstersListActivity openTipsters() {
		shadowOf(cards).clickMenuItem(BaseActivity.MENU_TIPSTERS);
		TipstersListActivity tipsters = follow(cards, TipstersListActivity.class);
		waitFor(() -> rows(tipsters).contains("Videos"));
		return tipsters;
	}

	private static ListView list(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.newsListView);
		// Returns null until the view exists and has an adapter, so waiting for a non-null list
		// waits for loaded data.
		return list == null || list.getAdapter() == null ? null : list;
	}

	private static String rows(Activity activity) {
		// An absent list reads as the empty string, which lets the waits compare text before any
		// load has finished.
		return list(activity) == null ? "" : rowsOf(list(activity));
	}

	/** Taps the row showing the text. */
	private static void tap(Activity activity, String text) {
		ListView list = list(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row for position i, so rows that are
			// not laid out can be matched too.
			View row = list.getAdapter().getView(i, null, list);
			if (textOf(row).contains(text)) {
				// The position also serves as the row id; the first matching row wins.
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Fails with the searched text as the message when no row contains it.
		fail(text);
	}

	private static String loadedUrl(Activity detail) {
		// The URL last passed to the detail WebView's loadUrl; data loaded from saved stories does
		// not count here.
		return shadowOf((WebView) detail.findViewById(R.id.newsDetail)).getLastLoadedUrl();
	}
}

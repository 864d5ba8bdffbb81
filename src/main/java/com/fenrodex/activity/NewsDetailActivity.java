/*
 * Shows one story in a WebView, either a top story or an item from a tipster or market-update
 * section, and lets the user step back and forward through the current list with the header
 * buttons. The selected index is held in TopStoriesNewsDataManager and the section list is taken
 * from TipstersDataManager or MarkedUpdateDataManager depending on the intent extra. onResume
 * calls refreshWebView, which builds the detail URL and loads it, or for an offline top story
 * renders HTML stored in SQLite. onResume then calls initHeader, which wires the buttons and
 * banner. For top stories a WebViewClient routes clicked links and a JavaScript bridge collects
 * page text used by the share-by-email dialog.
 */
package com.fenrodex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.bo.TipstersList;
import com.fenrodex.bo.TipstersListItem;
import com.fenrodex.bo.TopStoriesNews;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.MarkedUpdateDataManager;
import com.fenrodex.data.ResultDetailsDataManager;
import com.fenrodex.data.SQLDataManager;
import com.fenrodex.data.TipstersDataManager;
import com.fenrodex.data.TopStoriesNewsDataManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.view.BannerImageView;

/**
 * Activity is showing top story news detail or news detail
 * 
 * 
 */
public class NewsDetailActivity extends BaseActivity
{

	/**
	 * Compared by reference with the interned first two characters of a clicked link; this matches
	 * because string literals are interned too.
	 */
	private static final String RP_PROTOCOL = "rp";

	/** Set when a tips story is opened from TipstersListActivity, whose section TipstersDataManager holds. */
	public static final String EXTRA_TIPSTERS = "tipsters";

	/**
	 * Text reported by the JavaScript bridge, rebuilt after each page load and used as the body of
	 * the share email.
	 */
	private StringBuilder attributeStringBuilder = new StringBuilder();

	private TopStoriesNewsDataManager topStoriesManager = TopStoriesNewsDataManager.getInstance();

	private MarkedUpdateDataManager marketUpdatesManager = MarkedUpdateDataManager.getInstance();

	private static final String RACING_POST_STRING = "Racing post: ";

	private static final String READ_FULL_STORY_STRING = "\nRead the full story at:\n\n";

	private static final String DIALOG_MESSAGE_TITLE = "Share this story with a friend";

	private static final String DIALOG_SHARE_BUTTON_TITLE = "Share";

	private static final String DIALOG_CANCEL_BUTTON_TITLE = "Cancel";

	private static final String DIALOG_CHOOSER_TITLE = "Send mail via";

	/**
	 * Matched anywhere in a link, not only at its start, so any URL containing this text is sent
	 * to an external viewer.
	 */
	private static final String YOUTUBE_PROTOCOL = ".youtube.";

	/** Application context holder. */
	ContextHolder holder = ContextHolder.getInstance();

	/** Web view. */
	private WebView webView;

	/** Using only to add intro text to new email. */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.news_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.news_detail_header);

		//Initialize web view
		webView = (WebView) findViewById(R.id.newsDetail);

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Brought back to front by a new story: the new intent tells where its section is held.
		setIntent(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	/**
	 * Runs on first show and each time the activity returns to the front, so the story is reloaded
	 * for whatever index and section are current.
	 */
	@Override
	protected void onResume()
	{
		System.gc();
		super.onResume();
		if (webView != null)
		{
			webView.requestFocus();
			refreshWebView();
		}
		initHeader();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Both header buttons are disabled while the view is set up and re-enabled at the end; loading
	 * is asynchronous, so they come back before the page has finished.
	 */
	public void refreshWebView()
	{

		Button downButton = (Button) findViewById(R.id.turnDownButton);

		downButton.setEnabled(false);
		Button upButton = (Button) findViewById(R.id.turnUpButton);
		upButton.setEnabled(false);

		flag = true;
		String url;

		// Looked up again because the header buttons call setContentView before this method, which
		// replaces the old WebView.
		webView = (WebView) findViewById(R.id.newsDetail);
		webView.destroyDrawingCache();
		webView.clearCache(true);
		
		// The story id replaces the "%@" placeholder in the configured URL template.
		url = ConfigurationManager.getInstance().getStoryDetailUrl().replace("%@", getStoryIdForSelectedTopStory());
		System.out.println(url);

		if (topStoriesManager.isTopStory())
		{
			// Captured once so every later link is compared against the host of the story itself.
			final String storyHost = Uri.parse(url).getHost();
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
			webView.setWebViewClient(new WebViewClient()
			{

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// A link starting with "rp" opens the share dialog instead of navigating.
					if (RP_PROTOCOL == (url.substring(0, 2).intern()))
					{

						AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailActivity.this);
						builder.setMessage(DIALOG_MESSAGE_TITLE).setPositiveButton(DIALOG_SHARE_BUTTON_TITLE,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										AnalitycsManager.getInstance().trackClickEvent(NewsDetailActivity.this, "share_story", "");
										Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
										emailIntent.setType("plain/text");
										emailIntent
												.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
												{ "" });
										emailIntent
												.putExtra(android.content.Intent.EXTRA_CC, new String[]
												{ "" });
										emailIntent
												.putExtra(android.content.Intent.EXTRA_BCC, new String[]
												{ "" });
										// Subject is the prefix plus the loaded page title; the
										// body is whatever the bridge collected for this page.
										String s = RACING_POST_STRING + webView.getTitle();
										emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, s);
										s = attributeStringBuilder.toString();
										emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, s);
										startActivity(Intent.createChooser(emailIntent, DIALOG_CHOOSER_TITLE));

									}
								}).setNegativeButton(DIALOG_CANCEL_BUTTON_TITLE, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						}).create();
						builder.show();

					}
					else if (url.indexOf(YOUTUBE_PROTOCOL) != -1)
					{
						NewsDetailActivity.playVideo(NewsDetailActivity.this, url);
					}
					else if (isSameHost(url, storyHost))

					{
						// Same-host links stay in this WebView; because the method returns true,
						// the WebView loads nothing by itself and this call does the load.
						view.loadUrl(url);
					}
					else
					{
						NewsDetailActivity.playVideo(NewsDetailActivity.this, url);
					}

					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					Log.i("Activity", "Finished loading URL: " + url);
					// Builder and flag are reset so the text of an earlier page is dropped. The
					// first show call then appends the second meta tag's content plus the "Read
					// the full story" line, and the next call appends the third link's href.
					attributeStringBuilder = new StringBuilder();
					flag = true;
					webView.loadUrl("javascript:window.HTMLOUT.show(document.getElementsByTagName('meta')[1].getAttribute('content'));");
					webView.loadUrl("javascript:window.HTMLOUT.show(document.getElementsByTagName('link')[2].getAttribute('href'));");
					attributeStringBuilder.append("");

				}

				@SuppressWarnings("deprecation")
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					Log.e("Activity", "Error: " + description);
				}

			});

			// Online mode loads the live page; otherwise the stored HTML for this story id is
			// rendered, and if no row exists nothing is loaded.
			if (holder.isOnlineMode())
			{
				webView.loadUrl(url);
			}
			else
			{

				SQLDataManager manager = SQLDataManager.getInstance();
				SQLiteDatabase database = manager.getDataBase();

				String[] projection =
				{ "story_detail" };
				String[] cssProjection =
				{ "css_body" };

				Cursor cursor = database.query("News", projection, "id = ?", new String[]
				{ getStoryIdForSelectedTopStory() }, null, null, null);

				String data = null;

				if (cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					data = cursor.getString(cursor.getColumnIndex("story_detail"));
					cursor.close();
					
					
					// get css file
					cursor = database.query("News_css", cssProjection, null, null, null, null, null);
					if (cursor != null && cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						String css = cursor.getString(cursor.getColumnIndex("css_body"));

						// add file reference to page header
						css = css.replaceAll("%", "&#37");
						css = css
								.replaceAll("/img/bg/bg-iphone-story-bottom-480.jpg", "file:///android_res/drawable/bg_iphone_story_bottom_480.jpg");
						css = css
								.replaceAll("/img/btn/btn-iphone-share-left.jpg", "file:///android_res/drawable/btn_iphone_share_left.jpg");
						css = css
								.replaceAll("/img/btn/btn-iphone-share-right.jpg", "file:///android_res/drawable/btn_iphone_share_right.jpg");
						
						// quoteReplacement keeps "$" or "\" in the CSS from being read as group
						// references; only the first head tag receives the style block.
						data = data.replaceFirst("<head>", Matcher.quoteReplacement("<head><style type=\"text/css\">" + css + "</style>"));
					}
					if (cursor != null)
					{
						cursor.close();
					}

					webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
				}
				else if (cursor != null)
				{
					cursor.close();
				}

			}
		}
		else
		{
			// The t parameter is chosen by section name: for example the Key Stats section gives
			// "&t=2", and a section matching none of the three names gives "&t=".
			String tValue = "";
			if (getTipsterSelectedSection().getName().equals(getString(R.string.marketUpdate)))
			{
				tValue = "1";
			}
			if (getTipsterSelectedSection().getName().equals(getString(R.string.keyStats)))
			{
				tValue = "2";
			}
			if (getTipsterSelectedSection().getName().equals(getString(R.string.eyecatchers)))
			{
				tValue = "3";
			}

			url += String.format("&t=%s", tValue);
			webView.loadUrl(url);

		}

		downButton.setEnabled(true);
		upButton.setEnabled(true);

	}

	/**
	 * Called from every onResume, so listeners, title and banner are set again each time.
	 */
	protected void initHeader()
	{
		Button downButton = (Button) findViewById(R.id.turnDownButton);
		downButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AnalitycsManager.getInstance().trackClickEvent(NewsDetailActivity.this, "turn_down", "");
				// Steps back one story and wraps at the start: with five stories, index 3 gives 2
				// and index 0 gives 4; the list size comes from top stories or the tipster
				// section.
				int i = topStoriesManager.isTopStory() ? topStoriesManager.getSelectedTopStory() > 0 ? topStoriesManager
						.getSelectedTopStory() - 1 : topStoriesManager.getObjectsList().size() - 1 : topStoriesManager.getSelectedTopStory() > 0 ? topStoriesManager
						.getSelectedTopStory() - 1 : getTipsterSelectedSection().getTipsters().size() - 1;

				// The shared index is changed first because refreshWebView reads it through
				// getStoryIdForSelectedTopStory.
				topStoriesManager.setSelectedTopStory(i);

				//Stop loading the current page
				webView.stopLoading();

				//Kill old view
				setContentView(R.layout.news_detail);
				System.gc();

				//Recreate view
				refreshWebView();

				// Called again because the content layout was just re-inflated, so the banner view
				// and padding are new.
				loadBanner();

			}
		});

		Button upButton = (Button) findViewById(R.id.turnUpButton);
		upButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AnalitycsManager.getInstance().trackClickEvent(NewsDetailActivity.this, "turn_up", "");
				// Starts at 0 so the last story wraps to the first: with five stories, index 4
				// gives 0 and index 2 gives 3.
				int i = 0;
				if (topStoriesManager.isTopStory())
				{

					if (topStoriesManager.getSelectedTopStory() < topStoriesManager.getObjectsList().size() - 1)
					{
						i = topStoriesManager.getSelectedTopStory() + 1;
					}
				}
				else
				{
					if (topStoriesManager.getSelectedTopStory() < getTipsterSelectedSection().getTipsters().size() - 1)
					{
						i = topStoriesManager.getSelectedTopStory() + 1;
					}
				}

				topStoriesManager.setSelectedTopStory(i);

				//Stop loading the current page
				webView.stopLoading();

				//Kill old view
				setContentView(R.layout.news_detail);
				System.gc();

				//Recreate view
				refreshWebView();

				loadBanner();

			}
		});

		TextView title = (TextView) findViewById(R.id.titleLabel);
		if (topStoriesManager.isTopStory())
		{
			title.setText(R.string.headerTopStories);
		}
		else
		{
			title.setText(getTipsterSelectedSection().getName());
		}

		loadBanner();
	}

	/**
	 * Loads bottom horizontal banner to screen depend on current orientation
	 * 
	 */
	private void loadBanner()
	{
		BannerImageView banner = (BannerImageView) findViewById(R.id.bottomBanner);
		LinearLayout layout = (LinearLayout) findViewById(R.id.webViewParent);
		// The banner shows only in portrait while online; the 46dp bottom padding keeps the page
		// clear of it.
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && holder.isOnlineMode())
		{
			banner.setVisibility(View.VISIBLE);
			banner.setDelay(ResultDetailsDataManager.getInstance().getAddsDelay());
			banner.loadBannerData();
			layout.setPadding(0, GlobalUtil.convertDpiToPixels(this, 10), 0, GlobalUtil.convertDpiToPixels(this, 46));
		}
		else
		{
			banner.setVisibility(View.GONE);
			layout.setPadding(0, GlobalUtil.convertDpiToPixels(this, 10), 0, 0);
		}
	}

	/**
	 * Registered as HTMLOUT; the first value after a reset is followed by the "Read the full
	 * story" line, and later values only by a newline.
	 */
	class JavaScriptInterface
	{
		public void show(String html)
		{
			attributeStringBuilder.append(html + "\n");
			if (flag)
			{
				attributeStringBuilder.append(READ_FULL_STORY_STRING);
				flag = false;
			}

		}
	}

	/**
	 * A top story guid is cut to its last slash-separated part, for example "news/item/789" gives
	 * "789". A guid whose only slash is at position 0 is left whole because indexOf must be above
	 * 0.
	 */
	private String getStoryIdForSelectedTopStory()
	{
		String guid = "";
		if (topStoriesManager.isTopStory())
		{
			TopStoriesNews news = (TopStoriesNews) topStoriesManager.getObjectsList().get(topStoriesManager.getSelectedTopStory());
			guid = news.getGuid();
			if (guid.indexOf("/") > 0)
			{
				String str[] = guid.split("/");
				guid = str[str.length - 1];
			}
		}
		else
		{
			TipstersListItem item = (TipstersListItem) getTipsterSelectedSection().getTipsters().get(topStoriesManager.getSelectedTopStory());
			guid = item.getId();
		}
		return guid;

	}

	/**
	 * False when the story host is null; hosts are compared ignoring case.
	 */
	private static boolean isSameHost(String url, String host)
	{
		String target = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(target);
	}

	/**
	 * The intent extra chooses which manager's selected section is used, so onNewIntent updating
	 * the intent switches the source.
	 */
	private TipstersList getTipsterSelectedSection()
	{
		if (getIntent().getBooleanExtra(EXTRA_TIPSTERS, false))
		{
			TipstersDataManager tipstersManager = TipstersDataManager.getInstance();
			return (TipstersList) tipstersManager.getObjectsList().get(tipstersManager.getSelectedSection());
		}
		return (TipstersList) marketUpdatesManager.getObjectsList().get(marketUpdatesManager.getSelectedSection());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Events are ignored; this activity reads its data directly from the managers.
	 */
	@Override
	public void handleEvent(DataEvent event)
	{

	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it; used for YouTube links and links
	 * to other hosts.
	 */
	public static void playVideo(Context context, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

}

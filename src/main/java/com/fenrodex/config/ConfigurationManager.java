/*
 * Holds the app's service endpoints and flags in one lazily created singleton. The constructor
 * fills it with built-in defaults, and an XML document fetched over HTTP can replace them.
 * loadFromUrl downloads the document and runs a SAX parse with this object as the content handler:
 * startElement picks the current section, characters gathers text, and endElement files each
 * element's text into a map keyed by section. After the parse, setActualConfig copies that map
 * into the fields section by section and leaves fields of absent sections as they were. Any
 * exception during download, parsing or conversion falls back to setDefaultConfig, and the getters
 * expose whatever values are current.
 */
package com.fenrodex.config;

import android.content.Context;
import android.util.Log;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.http.HttpClient;
import com.fenrodex.util.GlobalUtil;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extends DefaultHandler so that the instance itself receives the SAX callbacks. The parse state
 * (currentSection, builder, bufferMap) therefore sits beside the configuration fields, and one
 * load must finish before another starts on the same instance.
 */
public class ConfigurationManager extends DefaultHandler {
	/**
	 * Created on first call to getInstance and never replaced, so every caller shares the same
	 * field values.
	 */
	private static ConfigurationManager instance;

	/**
	 * Name of the last recognised section tag. It is set only in startElement and never cleared,
	 * so an element keeps being filed under it even after that section's closing tag.
	 */
	private String currentSection;
	/**
	 * Collects the text of the element being read. characters() appends to it and endElement()
	 * empties it after storing the text.
	 */
	private StringBuilder builder;
	/**
	 * Two-level buffer: section name to a HashMap, which maps an element's local name to its text,
	 * or to an ArrayList of texts for "future" and "country" elements. It is rebuilt in
	 * startDocument and cleared at the end of setActualConfig.
	 */
	private Map<String, Object> bufferMap;

	/**
	 * Section names are matched case-insensitively in startElement but stored and looked up with
	 * exactly this spelling.
	 */
	private static final String SECTION_BLOCKED_COUNTRY = "blockedCountry";
	private static final String SECTION_DIFFUSION = "diffusion";
	private static final String SECTION_ADS = "ads";
	private static final String SECTION_CARDS = "cards";
	private static final String SECTION_CMS = "cms";
	private static final String SECTION_RESULTS = "results";
	private static final String SECTION_APP = "app";
	private static final String SECTION_SPLASH = "splash";
	private static final String SECTION_MEMBERSHIP = "membership";

	// google
	public static final String GOOGLE_API_SERVER_URL = "http://maps.google.com/";

	// other data
	public static final String PREFS_NAME = "RasingPostAppPrefs";

	// racing post main urls
	public static final String BASE_URL = "http://mobile.turfdaily.example/";
	/**
	 * Same value as BASE_URL.
	 */
	public static final String BASE_STORY_URL = "http://mobile.turfdaily.example/";

	public static final String RACING_POST_URL = "http://www.turfdaily.example/";
	public static final String WILLIAM_HILL_MOBILE_SITE = "https://mobet.wagerhouse.example/#!/iphone/acc/en-gb?action=GoRegister&affiliateID=YOUR_AFFILIATE_ID";
	public static final String BOOKMAKER_RESPOSIBLE_GAMBLING_URL = "http://wagerhouse-lang.custhelp.example/cgi-bin/wagerhouse_lang.cfg/php/enduser/std_adp.php?p_faqid=2733&p_created=1083154477&p_sid=oBNZBrdk&p_accessibility=0&p_redirect=&p_lva=&p_sp=cF9zcmNoPTEmcF9zb3J0X2J5PSZwX2dyaWRzb3J0PSZwX3Jvd19jbnQ9MTQ0LDE0NCZwX3Byb2RzPTEmcF9jYXRzPSZwX3B2PTEuMSZwX2N2PSZwX3BhZ2U9MSZwX3NlYXJjaF90ZXh0PXJlc3BvbnNpYmxlIGdhbWluZw!!&p_li=&p_topview=1";
	public static final String BOOKMAKER_TERMS_URL = "http://wagerhouse-lang.custhelp.example/cgi-bin/wagerhouse_lang.cfg/php/enduser/std_adp.php?p_faqid=6719";
	public static final String BOOKMAKER_PRVACY_POLICY_URL = "http://wagerhouse-lang.custhelp.example/cgi-bin/wagerhouse_lang.cfg/php/enduser/std_adp.php?p_faqid=6721";
	public static final String WH_AVAILABLE_COUNTRIES_URL = "http://wagerhouse-lang.custhelp.example/cgi-bin/wagerhouse_lang.cfg/php/enduser/std_adp.php?p_faqid=3060&p_created=1106058751&p_sid=Y*HW5Rek&p_accessibility=0&p_redirect=&p_lva=108&p_sp=cF9zcmNoPTEmcF9zb3J0X2J5PSZwX2dyaWRzb3J0PSZwX3Jvd19jbnQ9MTI5LDEyOSZwX3Byb2RzPTEmcF9jYXRzPSZwX3B2PTEuMSZwX2N2PSZwX3BhZ2U9MSZwX3NlYXJjaF90ZXh0PWNvdW50cnk!&p_li=&p_topview=1";
	
	// APP VERSION POST FIX
	public static final String APP_VERSION_POSTFIX = "app_version=APPAND-7.0";

	// service urls
	private String diffusionHostName;
	/**
	 * Defaults to 443 and keeps its current value when the diffusion section has no port element.
	 */
	private int diffusionPort;
	private String bookmaker;
	/**
	 * This initial empty list is replaced at once by setDefaultConfig in the constructor.
	 */
	private ArrayList<String> blockedCountries = new ArrayList<String>();

	// CMS Urls
	private String appHelpUrl;
	private String appTermsAndConditionsUrl;
	private String newsVideosUrl;
	private String newsTopStoriesUrl;
	private String storyDetailUrl;
	private String tipsUrl;
	private String tipsVideoUrl;

	// ADS Urls
	private String appAdsUrl;
	private String appAdsResultsUrl;
	/**
	 * False unless the ads section carries a useAdNetwork value that Boolean.parseBoolean reads as
	 * true.
	 */
	private boolean appUseAdNetwork;
	private String appHouseAdsUrl;

	// MEMBERSHIP Urls
	private String loginUrl;
	private String registerUrl;
	private String logOutUrl;
	private String forgottenRPPassUrl;

	// APPLICATION Urls
	private int appVersion;
	/**
	 * Set to the current time by default, or to the parsed serverDate from the app section.
	 * getAppServerDate may replace it later.
	 */
	private Date appServerDate;
	private String shareAppWithFriendsUrl;

	// CARDS Urls
	private String bigRacesUrl;
	private String cardsListUrl;
	private String cardsDetailsUrl;
	private String cardsDetailFormUrl;
	private String cardsDetailTipsUrl;
	private String nextRaceOffUrl;
	private String predictorUrl;
	private String horseSearchUrl;
	private String horseDetailsUrl;
	private String liveReporterUrl;
	private String marketUpdateUrl;

	// RESULTS Urls
	private String resultsListUrl;
	private String resultDetailsUrl;
	private String resultsDateMenuUrl;

	// SPLASH Urls
	private int splashAdsDelay;
	private String splashAdsCurrentUrl;
	/**
	 * Starts empty because setDefaultConfig does not touch it. It only changes when the splash
	 * section holds at least one "future" element.
	 */
	private ArrayList<String> splashAdsFuture = new ArrayList<String>();
	
	// WH Radio
	private String whRadioUrl;
	
	// Pricewise Url
	private String pricewiseUrl;
	
	private String cardsDateMenuUrl;

	private String cssUrl;

	/**
	 * Private so instances come only through getInstance. Defaults are loaded here so that every
	 * getter returns a usable value before any network load.
	 */
	private ConfigurationManager() {
		setDefaultConfig();
	}

	/**
	 * Synchronized so that two threads calling it together cannot create two instances. It does
	 * not guard the other methods.
	 */
	public static synchronized ConfigurationManager getInstance() {
		if (instance == null) {
			instance = new ConfigurationManager();
		}
		return instance;
	}

	/**
	 * Blocking load. It performs the HTTP request and the parse on the calling thread, then
	 * overwrites fields from the result, or resets them to defaults on any exception.
	 */
	public void loadFromUrl() {
		HttpClient restClientService = HttpClient.getInstance();
		Context context = ContextHolder.getInstance().getContext();
		String configurationResponse = "";
		try {
			// The request URL is read from an Android string resource, so changing the endpoint
			// needs no code change here.
			configurationResponse = restClientService.get(context.getResources().getString(R.string.APP_CONFIG_URL));
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Needed because startElement and endElement match on localName, which SAX parsers
			// fill reliably only in namespace-aware mode. Without it localName can be empty and no
			// section would be recognised.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			// Registers this singleton as the handler, so the parse writes into currentSection,
			// builder and bufferMap on this very object.
			xr.setContentHandler(this);
			// external entities are never loaded
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Any DTD or entity reference then reads as empty text.
					return new InputSource(new StringReader(""));
				}
			});
			StringReader value = new StringReader(configurationResponse);
			InputSource source = new InputSource(value);
			// Drives startDocument, then startElement, characters and endElement for each element
			// in document order, all on this thread before returning.
			xr.parse(source);

			// Runs only after a complete parse, so bufferMap holds every section by the time
			// values are copied out.
			setActualConfig();
		}
		catch (Exception e) {
			Log.d(this.getClass().getName(), " config error" + e.getMessage());
			e.printStackTrace();
			// A failure inside setActualConfig can leave some fields already overwritten. This
			// call resets the ones setDefaultConfig covers, while appVersion, appHouseAdsUrl,
			// splashAdsCurrentUrl and splashAdsFuture keep whatever they last held.
			setDefaultConfig();
		}
	}

	/**
	 * Copies buffered values into the fields, one section at a time. A section missing from the
	 * document leaves all its fields unchanged. Within a present section, string fields are always
	 * reassigned through GlobalUtil.getStringValue, even when their element is absent. Integer
	 * fields keep their old value when their element is missing.
	 */
	private void setActualConfig() {
		// ADS
		Object auxObject = bufferMap.get(SECTION_ADS);
		// Lookups are case-sensitive HashMap gets. A section or element spelled with different
		// case in the XML is buffered under that spelling and never read here.
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;

			appAdsUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_MAIN));
			appAdsResultsUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_RESULT));
			// parseBoolean gives true only for "true" in any case. For example, "TRUE" gives true,
			// while "yes" or "1" give false.
			appUseAdNetwork = sectionConfigMap.get(ConfigurationManager.VALUE_USEADNETWORK) == null ? false : Boolean.parseBoolean(sectionConfigMap
					.get(ConfigurationManager.VALUE_USEADNETWORK).toString());
			appHouseAdsUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_HORSEAD));
		}

		auxObject = bufferMap.get(SECTION_APP);
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;
			// A value such as "7" becomes 7. Non-numeric text throws NumberFormatException, which
			// escapes this method and is caught in loadFromUrl, resetting the defaults.
			appVersion = sectionConfigMap.get(ConfigurationManager.VALUE_VERSIONCHECK) == null ? appVersion : Integer.valueOf(sectionConfigMap
					.get(ConfigurationManager.VALUE_VERSIONCHECK).toString());
			// A serverDate that this pattern cannot parse falls back to the current time instead
			// of aborting the load. The same fallback applies when serverDate is absent.
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				if (sectionConfigMap.get(ConfigurationManager.VALUE_SERVERDATE) != null) {
					appServerDate = sdf.parse(sectionConfigMap.get(ConfigurationManager.VALUE_SERVERDATE).toString());
				} else {
					appServerDate = new Date();
				}

			} catch (ParseException e) {
				appServerDate = new Date();
			}
		}

		auxObject = bufferMap.get(SECTION_CARDS);
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;

			// "list" and "dateMenu" also appear in the results section. They don't collide because
			// each section has its own inner map.
			cardsListUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_LIST));
			bigRacesUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_BIGRACES));
			nextRaceOffUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_NEXTRACEOFF));
			cardsDetailsUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_DETAILS));
			cardsDetailFormUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_FORM));
			// "tips" is read from both the cards and cms sections, each from its own inner map,
			// into different fields.
			cardsDetailTipsUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_TIPS));

			horseSearchUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_HORSESEARCH));
			predictorUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_PREDICTOR));
			horseDetailsUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_HORSE));
			liveReporterUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_LIVEREPORTER));
			cardsDateMenuUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_DATEMENU));
		}

		auxObject = bufferMap.get(SECTION_CMS);
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;

			appHelpUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_HELP));
			appTermsAndConditionsUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_TERMSANDCONDITIONS));
			newsVideosUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_VIDEO));
			newsTopStoriesUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_TOPSTORIES));
			storyDetailUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_STORY));
			tipsUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_TIPS));
			tipsVideoUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_TIPSVIDEO));
			marketUpdateUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_MARKET_UPDATES));
			cssUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_CSS_URL));

		}

		auxObject = bufferMap.get(SECTION_DIFFUSION);
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;

			diffusionHostName = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_HOST));
			// Same null check as appVersion: a missing port keeps 443 or the previous value, and a
			// non-numeric port aborts into the defaults.
			diffusionPort = sectionConfigMap.get(ConfigurationManager.VALUE_PORT) == null ? diffusionPort : Integer.valueOf(sectionConfigMap
					.get(ConfigurationManager.VALUE_PORT).toString());
			bookmaker = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_BOOKMAKER));
			// Host and bookmaker come from the config here, and the port when present; setDefaultConfig's
			// host stands only when the config has no diffusion section.
		}

		auxObject = bufferMap.get(SECTION_MEMBERSHIP);
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;
			
			loginUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_LOGIN));
			logOutUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_LOGOUT));
			registerUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_REGISTER));
			forgottenRPPassUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_FORGOTTEN_PASSWORD));
		}

		auxObject = bufferMap.get(SECTION_RESULTS);
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;

			resultsListUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_LIST));
			resultDetailsUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_DETAIL));
			resultsDateMenuUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_DATEMENU));
		}

		auxObject = bufferMap.get(SECTION_SPLASH);
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;
			splashAdsCurrentUrl = GlobalUtil.getStringValue(sectionConfigMap.get(ConfigurationManager.VALUE_CURRENT));
			splashAdsDelay = sectionConfigMap.get(ConfigurationManager.VALUE_DELAY) == null ? splashAdsDelay : Integer.valueOf(sectionConfigMap
					.get(ConfigurationManager.VALUE_DELAY).toString());
			// Takes the list object built by endElement directly, so one entry appears per
			// "future" element, in document order.
			auxObject = sectionConfigMap.get(ConfigurationManager.VALUE_FUTURE);
			if (auxObject != null) {
				splashAdsFuture = (ArrayList<String>) auxObject;
			}
		}

		// The whole default list is replaced, not merged, when the section has at least one
		// "country" element. A section without any keeps the previous list.
		auxObject = bufferMap.get(SECTION_BLOCKED_COUNTRY);
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;
			auxObject = sectionConfigMap.get(ConfigurationManager.VALUE_COUNTRY);
			if (auxObject != null) {
				blockedCountries = (ArrayList<String>) auxObject;
			}
		}
		
		// This section is a single element whose closing tag endElement stores under its own name.
		// So the URL text sits in the inner map under the same key as the section.
		auxObject = bufferMap.get(ConfigurationManager.VALUE_WH_RADIO);
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;
			auxObject = sectionConfigMap.get(ConfigurationManager.VALUE_WH_RADIO);
			whRadioUrl = GlobalUtil.getStringValue(auxObject);
		}
		
		// Unlike the single-element sections above and below, pricewise expects a child "content"
		// element inside the section.
		auxObject = bufferMap.get(ConfigurationManager.VALUE_PRICEWISE);
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;
			auxObject = sectionConfigMap.get(ConfigurationManager.VALUE_CONTENT);
			pricewiseUrl = GlobalUtil.getStringValue(auxObject);
		}
		
		auxObject = bufferMap.get(ConfigurationManager.VALUE_SHARE_APP_WITH_FRIENDS);
		if (auxObject != null) {
			HashMap<String, Object> sectionConfigMap = (HashMap<String, Object>) auxObject;
			auxObject = sectionConfigMap.get(ConfigurationManager.VALUE_SHARE_APP_WITH_FRIENDS);
			shareAppWithFriendsUrl = GlobalUtil.getStringValue(auxObject);
		}
		
		// Drops the buffered sections. The lists already assigned to splashAdsFuture and
		// blockedCountries stay alive, because the fields hold their own references.
		bufferMap.clear();
	}

	/**
	 * Resets most fields to fixed values. It is used by the constructor and as the fallback in
	 * loadFromUrl. appVersion, appHouseAdsUrl, splashAdsCurrentUrl and splashAdsFuture are not set
	 * here, so on first construction they keep their Java defaults or initial empty list.
	 */
	private void setDefaultConfig() {

		// HELP
		appHelpUrl = "http://www.turfdaily.example/help/help_centre.sd?cat_id=24&story_id=801543&subcat_id=277";

		// TERMS AND CONDITIONS
		appTermsAndConditionsUrl = "http://www.turfdaily.example/shared/help_info.sd?cat_id=26&subcat_id=69&headline=TERMSANDCONDITIONS";

		// DEFAULT REGISTER
		registerUrl = "https://reg.turfdaily.example/account/account.sd?protoSecure=0";

		// APPLICATION DEFAULT URLS
		appAdsUrl = "http://mobile.turfdaily.example/rss/iphone-ads.sd?device=android&" +  ConfigurationManager.APP_VERSION_POSTFIX;
		// Defaults carry APP_VERSION_POSTFIX as a query parameter. Values from the server document
		// are used exactly as sent, with nothing appended.
		appAdsResultsUrl = "http://mobile.turfdaily.example/rss/iphone-ads-results.sd?device=android&" + ConfigurationManager.APP_VERSION_POSTFIX;
		appUseAdNetwork = false;
		loginUrl = "https://reg.turfdaily.example/xml/login_xml.sd";
		logOutUrl = "https://reg.turfdaily.example/xml/logout_xml.sd";
		forgottenRPPassUrl = "https://reg.turfdaily.example/xml/forgotten_password_xml.sd";
		shareAppWithFriendsUrl = "http://www.getjar.com/mobile/APP_ID/turf-daily/";
		pricewiseUrl = "http://mobile.turfdaily.example/xml/pricewise_xml.sd?" + ConfigurationManager.APP_VERSION_POSTFIX;

		// SERVICE URL
		diffusionHostName = "push0.turfdaily.example";
		// Used as the port whenever the config has no diffusion section or no port element.
		diffusionPort = 443;

		// CARDS urls
		bigRacesUrl = "http://mobile.turfdaily.example/xml/cards_list_xml.sd?action_type=BigRaces" + "&r_date=%@" + "&" + ConfigurationManager.APP_VERSION_POSTFIX;
		// The %@ tokens are left in the string as placeholders. This class never substitutes them.
		cardsListUrl = "http://mobile.turfdaily.example/xml/cards_list_xml.sd?action_type=listByDateTime" + "&r_date=%@" + "&" + ConfigurationManager.APP_VERSION_POSTFIX;
		cardsDetailsUrl = "http://mobile.turfdaily.example/xml/card_xml.sd?race_id=%@&r_date=%@&" + ConfigurationManager.APP_VERSION_POSTFIX;
		// Built from cardsDetailsUrl, so it must be assigned after that line, or it would use a
		// stale or null value. Because the base already ends in APP_VERSION_POSTFIX, the result
		// carries that parameter twice.
		cardsDetailFormUrl = cardsDetailsUrl + "&action_type=form&" + ConfigurationManager.APP_VERSION_POSTFIX;
		cardsDetailTipsUrl = cardsDetailsUrl + "&action_type=tipster&" + ConfigurationManager.APP_VERSION_POSTFIX;
		nextRaceOffUrl = "http://mobile.turfdaily.example/xml/cards_list_xml.sd?action_type=nextRaces" + "&r_date=%@&" + ConfigurationManager.APP_VERSION_POSTFIX;
		horseSearchUrl = "http://mobile.turfdaily.example/xml/horse_search_xml.sd?r_date=%@" + "&search=%@&" + ConfigurationManager.APP_VERSION_POSTFIX;
		horseDetailsUrl = "http://mobile.turfdaily.example/xml/horse_xml.sd?horse_id=%@&" + ConfigurationManager.APP_VERSION_POSTFIX;
		liveReporterUrl = "http://mobile.turfdaily.example/xml/live_reports_xml.sd?r_date=%@" + "&crs_ids=%@&" + ConfigurationManager.APP_VERSION_POSTFIX;

		// RESULTS urls
		resultsListUrl = "http://mobile.turfdaily.example/xml/results_list_xml.sd?action_type=results&r_date=%@&" + ConfigurationManager.APP_VERSION_POSTFIX;
		resultDetailsUrl = "http://mobile.turfdaily.example/xml/result_xml.sd?action_type=raceResult&race_id=%@&r_date=%@&" + ConfigurationManager.APP_VERSION_POSTFIX;

		// CMS urls
		tipsUrl = "http://mobile.turfdaily.example/xml/news_xml.sd?r_date=%@&" + ConfigurationManager.APP_VERSION_POSTFIX;
		tipsVideoUrl = "http://mobile.turfdaily.example/rss/iphone-youtube-tipsters.sd?device=android&" + ConfigurationManager.APP_VERSION_POSTFIX;
		newsVideosUrl = "http://mobile.turfdaily.example/rss/iphone-youtube.sd?device=android&" + ConfigurationManager.APP_VERSION_POSTFIX;
		newsTopStoriesUrl = "http://mobile.turfdaily.example/rss/iphone-top.sd?device=android&" + ConfigurationManager.APP_VERSION_POSTFIX;
		storyDetailUrl = "http://mobile.turfdaily.example/news/get_iphone_story2.sd?story=%@&" + ConfigurationManager.APP_VERSION_POSTFIX;
		cssUrl = "http://mobile.turfdaily.example//css/iphone2.css";
		marketUpdateUrl = "http://mobile.turfdaily.example/xml/market_updates_xml.sd?r_date=%@&" + ConfigurationManager.APP_VERSION_POSTFIX;

		// SPLASH urls
		splashAdsDelay = 2;

		cardsDateMenuUrl = "http://mobile.turfdaily.example/xml/date_menu_xml.sd?action_type=card&" + ConfigurationManager.APP_VERSION_POSTFIX;
		resultsDateMenuUrl = "http://mobile.turfdaily.example/xml/date_menu_xml.sd?action_type=result&" + ConfigurationManager.APP_VERSION_POSTFIX;

		whRadioUrl = "http://horses.wagerhouse.stream.example/scarlettec/horses.mp3.m3u";

		predictorUrl = "http://mobile.turfdaily.example/xml/predictor_xml.sd?race_id=%@&r_date=%@&" + ConfigurationManager.APP_VERSION_POSTFIX;

		// Gives getAppServerDate a non-null value before any server date is known.
		appServerDate = new Date();

		// A fresh list each time, so a list a caller obtained earlier from getBlockedCountries is
		// not changed by a reset.
		blockedCountries = new ArrayList<String>();
		blockedCountries.add("BG");
		blockedCountries.add("CU");
		blockedCountries.add("FR");
		blockedCountries.add("GF");
		blockedCountries.add("GP");
		blockedCountries.add("HK");
		blockedCountries.add("IR");
		blockedCountries.add("IL");
		blockedCountries.add("IT");
		blockedCountries.add("MQ");
		blockedCountries.add("MM");
		blockedCountries.add("KP");
		blockedCountries.add("PH");
		blockedCountries.add("RE");
		blockedCountries.add("SD");
		blockedCountries.add("SY");
		blockedCountries.add("TR");
		blockedCountries.add("US");

		// Default only. The diffusion section replaces it when present.
		bookmaker = "WH_OXI";
	}

	/***********************************************************************/
	/*** XML Parsing Secction **********************************************/
	/***********************************************************************/

	private static final String VALUE_FORGOTTEN_PASSWORD = "forgottenPassword";
	/**
	 * Element names looked up in the section maps. As with the section names, lookups use exactly
	 * this case.
	 */
	private static final String VALUE_TIPS = "tips";
	private static final String VALUE_TIPSVIDEO = "tipsVideo";
	public static final String VALUE_SHARE_APP_WITH_FRIENDS = "shareAppWithFriends";
	private static final String VALUE_MARKET_UPDATES = "marketUpdates";
	private static final String VALUE_CSS_URL = "cssUrl";
	private static final String VALUE_LOGOUT = "logout";
	private static final String VALUE_LOGIN = "login";
	private static final String VALUE_REGISTER = "register";
	private static final String VALUE_USEADNETWORK = "useAdNetwork";
	private static final String VALUE_BOOKMAKER = "bookmaker";
	private static final String VALUE_BIGRACES = "bigRaces";
	private static final String VALUE_LIST = "list";
	private static final String VALUE_DETAILS = "details";
	private static final String VALUE_HELP = "help";
	private static final String VALUE_TERMSANDCONDITIONS = "termsAndConditions";
	private static final String VALUE_VIDEO = "video";
	private static final String VALUE_TOPSTORIES = "topStories";
	private static final String VALUE_STORY = "story";
	private static final String VALUE_CURRENT = "current";
	private static final String VALUE_FORM = "form";
	private static final String VALUE_DELAY = "delay";
	private static final String VALUE_FUTURE = "future";
	private static final String VALUE_NEXTRACEOFF = "nextRaceOff";
	private static final String VALUE_HORSESEARCH = "horseSearch";
	private static final String VALUE_HORSE = "horse";
	private static final String VALUE_LIVEREPORTER = "liveReporter";
	private static final String VALUE_RESULT = "result";
	private static final String VALUE_DETAIL = "detail";
	private static final String VALUE_PORT = "port";
	private static final String VALUE_HOST = "host";
	private static final String VALUE_MAIN = "main";
	private static final String VALUE_COUNTRY = "country";
	private static final String VALUE_SERVERDATE = "serverDate";
	private static final String VALUE_PREDICTOR = "predictor";
	private static final String VALUE_DATEMENU = "dateMenu";
	private static final String VALUE_WH_RADIO = "williamHillRadio";
	private static final String VALUE_VERSIONCHECK = "versionCheck";
	private static final String VALUE_HORSEAD = "horseAd";
	private static final String VALUE_PRICEWISE = "pricewise";	
	private static final String VALUE_CONTENT = "content";

	/**
	 * Starts every parse with a fresh text buffer and map, so nothing from a previous load leaks
	 * in. currentSection is not reset, and it keeps the previous parse's last section until a
	 * section tag appears.
	 */
	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
		bufferMap = new HashMap<String, Object>();
	}

	@Override
	public final void characters(final char[] ch, final int start, final int length) throws SAXException {
		super.characters(ch, start, length);
		// Only the first character of each chunk is checked. A chunk starting with a newline or
		// space, such as the indentation between tags, is skipped whole, and any other chunk is
		// appended whole. Split text accumulates across calls until endElement.
		if (ch[start] != '\n' && ch[start] != ' ') {
			builder.append(ch, start, length);
		}
	}

	/**
	 * Files the collected text under the element's local name in the current section's map,
	 * creating that map on first use. Section closing tags pass through here as well and store
	 * whatever text is pending under the section's own name.
	 */
	@Override
	public final void endElement(final String uri, final String localName, final String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Before any section tag, currentSection is null. HashMap accepts the null key, so such
		// elements are buffered but never read by setActualConfig.
		Object auxObject = bufferMap.get(currentSection);
		if (auxObject == null) {
			auxObject = new HashMap<String, Object>();
			bufferMap.put(currentSection, auxObject);
		}

		HashMap<String, Object> auxMap = (HashMap<String, Object>) auxObject;
		// "future" and "country" can repeat, so each occurrence is appended to a list. For
		// example, two country elements X and Y give [X, Y]. The key keeps the case the document
		// used.
		if (localName.equalsIgnoreCase(VALUE_FUTURE)) {
			if (auxMap.get(localName) == null) {
				auxMap.put(localName, new ArrayList<String>());
			}

			ArrayList<String> auxList = (ArrayList<String>) auxMap.get(localName);
			auxList.add(builder.toString());
		} else if (localName.equalsIgnoreCase(VALUE_COUNTRY)) {
			if (auxMap.get(localName) == null) {
				auxMap.put(localName, new ArrayList<String>());
			}

			ArrayList<String> auxList = (ArrayList<String>) auxMap.get(localName);
			auxList.add(builder.toString());
		} else {
			// All other elements overwrite, so when a tag repeats within a section the last text
			// wins.
			auxMap.put(localName, builder.toString());
		}
		// Emptied after every element so the next element's text starts clean. It is not cleared
		// in startElement, so text read before a nested opening tag carries into that child.
		if (builder != null) {
			builder.setLength(0);
		}
	}

	/**
	 * Switches the current section only on recognised section tags. Any other element leaves the
	 * previous section in place, which is how leaf elements get attributed to the enclosing
	 * section.
	 */
	@Override
	public final void startElement(final String uri, final String localName, final String name, final Attributes atts) throws SAXException {
		super.startElement(uri, localName, name, atts);

		if (localName.equalsIgnoreCase(SECTION_ADS)) {
			currentSection = SECTION_ADS;
		} else if (localName.equalsIgnoreCase(SECTION_APP)) {
			currentSection = SECTION_APP;
		} else if (localName.equalsIgnoreCase(SECTION_CARDS)) {
			currentSection = SECTION_CARDS;
		} else if (localName.equalsIgnoreCase(SECTION_CMS)) {
			currentSection = SECTION_CMS;
		} else if (localName.equalsIgnoreCase(SECTION_DIFFUSION)) {
			currentSection = SECTION_DIFFUSION;
		} else if (localName.equalsIgnoreCase(SECTION_MEMBERSHIP)) {
			currentSection = SECTION_MEMBERSHIP;
		} else if (localName.equalsIgnoreCase(SECTION_MEMBERSHIP)) {
			currentSection = SECTION_MEMBERSHIP;
		} else if (localName.equalsIgnoreCase(SECTION_RESULTS)) {
			currentSection = SECTION_RESULTS;
		} else if (localName.equalsIgnoreCase(SECTION_SPLASH)) {
			currentSection = SECTION_SPLASH;
		} else if (localName.equalsIgnoreCase(SECTION_BLOCKED_COUNTRY)) {
			currentSection = SECTION_BLOCKED_COUNTRY;
		} else if (localName.equalsIgnoreCase(ConfigurationManager.VALUE_PRICEWISE)) {
			currentSection = ConfigurationManager.VALUE_PRICEWISE;
		} else if (localName.equalsIgnoreCase(ConfigurationManager.VALUE_SHARE_APP_WITH_FRIENDS)) {
			currentSection = ConfigurationManager.VALUE_SHARE_APP_WITH_FRIENDS;
		} else if (localName.equalsIgnoreCase(ConfigurationManager.VALUE_WH_RADIO)) {
			currentSection = ConfigurationManager.VALUE_WH_RADIO;
		}
	}

	public String getAppHelpUrl() {
		return appHelpUrl;
	}

	public String getAppTermsAndConditionsUrl() {
		return appTermsAndConditionsUrl;
	}

	public String getRegisterUrl() {
		return registerUrl;
	}

	public String getAppAdsUrl() {
		return appAdsUrl;
	}

	public String getAppAdsResultsUrl() {
		return appAdsResultsUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public String getLogOutUrl() {
		return logOutUrl;
	}

	public String getDiffusionHostName() {
		return diffusionHostName;
	}

	public String getBigRacesUrl() {
		return bigRacesUrl;
	}

	public String getCardsListUrl() {
		return cardsListUrl;
	}

	public String getCardsDetailsUrl() {
		return cardsDetailsUrl;
	}

	public String getCardsDetailFormUrl() {
		return cardsDetailFormUrl;
	}

	public String getCardsDetailTipsUrl() {
		return cardsDetailTipsUrl;
	}

	public String getNextRaceOffUrl() {
		return nextRaceOffUrl;
	}

	public String getHorseSearchUrl() {
		return horseSearchUrl;
	}

	public String getHorseDetailsUrl() {
		return horseDetailsUrl;
	}

	public String getLiveReporterUrl() {
		return liveReporterUrl;
	}

	public String getResultsListUrl() {
		return resultsListUrl;
	}

	public String getResultDetailsUrl() {
		return resultDetailsUrl;
	}

	public String getTipsUrl() {
		return tipsUrl;
	}

	public String getTipsVideoUrl() {
		return tipsVideoUrl;
	}

	public String getNewsVideosUrl() {
		return newsVideosUrl;
	}

	public String getNewsTopStoriesUrl() {
		return newsTopStoriesUrl;
	}

	public String getStoryDetailUrl() {
		return storyDetailUrl;
	}

	public String getCardsDateMenuUrl() {
		return cardsDateMenuUrl;
	}

	public String getResultsDateMenuUrl() {
		return resultsDateMenuUrl;
	}

	public int getSplashAdsDelay() {
		return splashAdsDelay;
	}

	public boolean isAppUseAdNetwork() {
		return appUseAdNetwork;
	}

	public int getDiffusionPort() {
		return diffusionPort;
	}

	/**
	 * Reads and may update state. When GlobalUtil.compareDates returns true for the current client
	 * time against the stored date, the stored date is replaced by the client time, and later
	 * calls return that value.
	 */
	public Date getAppServerDate() {
		Date actualClientDate = new Date();

		if (GlobalUtil.compareDates(actualClientDate, appServerDate)) {
			appServerDate = actualClientDate;
		}

		return appServerDate;
	}

	public String getAppHouseAdsUrl() {
		return appHouseAdsUrl;
	}

	public String getSplashAdsCurrentUrl() {
		return splashAdsCurrentUrl;
	}

	/**
	 * Returns the field itself, so changes made by the caller alter the singleton's list until the
	 * next load replaces it.
	 */
	public ArrayList<String> getSplashAdsFuture() {
		return splashAdsFuture;
	}

	/**
	 * Stays 0 until a loaded document supplies versionCheck, because setDefaultConfig never sets
	 * it.
	 */
	public int getAppVersion() {
		return appVersion;
	}

	/**
	 * Returns the live list held by the singleton. A reload or reset swaps in a new list rather
	 * than editing this one.
	 */
	public ArrayList<String> getBlockedCountries() {
		return blockedCountries;
	}

	public String getBookmaker() {
		return bookmaker;
	}

	public String getWhRadioUrl() {
		return whRadioUrl;
	}

	/**
	 * Overwritten again by the next loadFromUrl if the document has a williamHillRadio section, or
	 * by any fallback to the defaults.
	 */
	public void setWhRadioUrl(String whRadioUrl) {
		this.whRadioUrl = whRadioUrl;
	}

	public String getPredictorUrl() {
		return predictorUrl;
	}

	public String getCssUrl() {
		return cssUrl;
	}

	public String getForgottenRPPassUrl() {
		return forgottenRPPassUrl;
	}

	public String getMarketUpdateUrl() {
		return marketUpdateUrl;
	}

	/**
	 * Overwritten by the next load if the document has a cms section, or by a fallback to the
	 * defaults.
	 */
	public void setMarketUpdateUrl(String marketUpdateUrl) {
		this.marketUpdateUrl = marketUpdateUrl;
	}

	public String getPricewiseUrl() {
		return pricewiseUrl;
	}

	/**
	 * Overwritten by the next load if the document has a pricewise section, or by a fallback to
	 * the defaults.
	 */
	public void setPricewiseUrl(String pricewiseUrl) {
		this.pricewiseUrl = pricewiseUrl;
	}

	public String getShareAppWithFriendsUrl() {
		return shareAppWithFriendsUrl;
	}

	/**
	 * Overwritten by the next load if the document has a shareAppWithFriends section, or by a
	 * fallback to the defaults.
	 */
	public void setShareAppWithFriendsUrl(String shareAppWithFriendsUrl) {
		this.shareAppWithFriendsUrl = shareAppWithFriendsUrl;
	}

}

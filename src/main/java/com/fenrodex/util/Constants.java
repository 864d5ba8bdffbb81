/*
 * Holds shared literals for the app: String.format templates, date and number patterns, HTML
 * fragments, preference keys, request parameter names and character sets for input. Every member
 * is static and holds no logic; the char and CharSequence arrays are not final, and the rest are.
 */
package com.fenrodex.util;

public class Constants {
       
    /**
     * Pattern letters follow SimpleDateFormat rules: HH is the 24-hour clock and hh the 12-hour
     * one, which is paired with the a marker in the save and time formats below.
     */
    public static final String GLOBAL_DATE_FORMATTER_WITH_TIME_STRING = "yyyy-MM-dd HH:mm:ss";
    
    public static final String GLOBAL_DATE_FORMATTER_STRING = "yyyy-MM-dd";
        
    public static final String AFFILIATE_ID = "301";
    
    /**
     * Digits are not pattern letters, so 00:00 is printed literally and every value formatted with
     * this shows midnight.
     */
    public static final String HORSE_BIRTHDAY_FORMATTER_WITH_TIME_STRING = "yyyy-MM-dd 00:00";
    
    public static final String APPEND_FORMAT_STRING = " %s";
    
    public static final String APPEND_WHIT_BRACKET_FORMAT_STRING = " (%s)";
    
    public static final String BIG_RACE_ID = "big_race";
    
    public static final String SPACE_SEPARATE_FORMAT_FOR_RESULTS = "%s %s %s";
    
    public static final String SPACE_SEPARATE_FORMAT = "%s %s";
    
    public static final String OF_SEPARATE_FORMAT_STRING = "%s of %s";
    
    public static final String BET_STAKE_LINE2_FORMAT_STRING = "%s%s %s";

    public static final String DEC_SEPARATE_FORMAT_STRING = "%s - %s";
    
    public static final String COMA_APPEND_STRING_FORMAT = ",%s";

    public static final String BET_RECEIPT_EACH_WAY_FORMAT_STRING = "%s Each Way, %s\n%s\n%s";

    /**
     * Mixes text and HTML: "A", "B", "C" gives "A <b>- BC</b>", so the output holds markup to be
     * rendered as HTML.
     */
    public static final String BET_SLIP_HEADER_FORMAT_STRING = "%s <b>- %s%s</b>";

    public static final String BET_RECEIPT_WIN_FORMAT_STRING = "%s Win\n%s\n%s";

    public static final String SINGLE_BET_TITLE_STRING = "%s @ %s";

    public static final String STAKE_FORMAT_STRING = "%s/%s";

    public static final String STRING_SPACE_TWOSTRING_FORMAT = "%s %s%s";
    
    public static final String DEC_APPEND_FORMAT_STRING = " - %s";

    public static final String MINES_ONE_STRING = "-1";
    
    public static final String DOUBLE_DEC_SEPARATE_FORMAT_STRING = "%s - %s - %s";
    
    public static final String DOUBLE_STRING_FORMAT = "%s%s";

    public static final String ARROW_SYMBOL = " <b>&rsaquo;</b> ";
    
    public static final String HTML_BULLET_STRING = "&bull;";
    
    public static final String HTML_BOLD_CLOSE = "</b>";
    
    public static final String HTML_BOLD_OPEN = "<b>";

    public static final String BOLD_STRING_FORMAT = "<b>%s</b>";
    
    public static final String BRACKET_FORMAT_STRING = "<small>(%s)</small>";

    public static final String MDASH = "&mdash;";

    /**
     * Number pattern with one forced decimal: 3 gives "3.0" and 3.27 gives "3.3".
     */
    public static final String WH_BUG_FORMAT = "0.0";
    
    public static final String SAVE_DATE_FORMAT_STRING = "hh:mma dd/MM/yyyy";
    
    public static final String SAVE_TIME_FORMAT_STRING = "hh:mma";
    
    public static final String CALL_STRING_FORMAT = "tel:%s";
    
    /**
     * Uses %d, so it needs an integer argument: String.format with 2 gives "cardText2", while a
     * String argument throws IllegalFormatConversionException.
     */
    public static final String CARD_TEXT_FORMAT_STRING = "cardText%d";
    
    public static final String EMPTY_STRING = "";
    
    public static final String ZERO_STRING = "0";
    
    public static final String ONE_STRING = "1";
    
    public static final String TWO_STRING = "2";
    
    public static final String THREE_STRING = "3";

    public static final String NONE = "none";
    
    public static final String ID = "id";
    
    public static final String SLASH_STRING = "/";
    
    public static final String STRING_FORMAT = "%s";
    
    public static final String DEC_STRING = "-";
    
    public static final String UNDERLINE_STRING = "_";
    
    public static final String NEWLINE_STRING = "\n";

    public static final String VERTICAL_DESH_STRING = "|";
    
    public static final String TOPIC_UID_FORMAT = "%s/%s/%s";
    
    public static final String PACKAGE_NAME_COM_RACINGPOST = "com.fenrodex";
    
    /**
     * Example: "X" and "4" give "X Cl4".
     */
    public static final String RACE_TITLE_STRING_FORMAT = "%s Cl%s";
    
    public static final String NR_STRING = "NR";
    
    /**
     * Suffix templates for place numbers: "1" with this one gives "1st", "2" with the next "2nd",
     * "3" with the one after "3rd", and the last form covers the rest, such as "4th"; the caller
     * picks which one applies.
     */
    public static final String FIRST_FORMAT_STRING = "%sst";
    
    public static final String SECOND_FORMAT_STRING = "%snd";
    
    public static final String THIRD_FORMAT_STRING = "%srd";

    public static final String SERIAL_FORMAT_STRING = "%sth";
    
    /**
     * Two forced decimals: 2.5 formats as "2.50".
     */
    public static final String DECIMAL_FORMAT = "0.00";
    
    /**
     * One or more digits; with String.matches, "123" passes while "" and "12a" fail.
     */
    public static final String DECIMAL_PATERN = "\\d+";
    
    public static final String DOG_STRING = "@";
    
    public static final String DOT_STRING = ".";

    public static final String PEDIGREE_FORMAT_STRING = "%s (%s %s %s)";
    
    public static final String REPLACE_DOG_STRING = "%@";
    
    public static final char DOT_CHAR = '.';
    
    public static final String HORSE_YO_FORMAT_STRING = "<b>%s</b>-y-o";
    
    public static final String HORSE_YO_POSTFIX = "y-o";
    
    public static final String HORSE_YO_STANDARD_FORMAT_STRING = "%s-y-o";
    
    public static final String DATE_FORMAT_RACE_DATE = "dd MMM yy";
    
    public static final String DEFAULT_LOCALE = "en-gb";
    
    public static final String DEFAULT_LANGUAGE = "en";
    
    public static final String PALKA_SYMBOL = "|";
    
    /**
     * The bar escaped for regular expressions as String.split needs; a bare | is an empty
     * alternation that would split between every character.
     */
    public static final String PALKA_SYMBOL_EXPR = "\\|";
    
    public static final String DATE_FORMAT_HORSE_BIRTHDAY = "ddMMMyy";
    
    public static final String POSITION_FORMAT_STRING = "<b>%s</b>/%s";
    
    public static final String EARNING_FORMAT_STRING = "&pound;%s";

    public static final String COMMENTARY_TOPIC = "COMMENTARY";
    
    public static final String BB_SEPARATOR = "<b></b>";
    
    public static final String HORSE_TOPIC = "/WIN/";
    
    public static final String PRC_HIST_TOPIC = "PRC_HIST";
    
    public static final int COMMENT_LABEL_HEIGHT = 3;

    public static final String TIPSTER_APPEND_STRING_FORMAT = "&t=%s";
    
    public static final String VALUE_RATE = "applicationLaunches";
    
    public static final String PREFS_RATE = "applicationRate";
    
    /**
     * Characters accepted for a deposit amount: the ten digits plus a decimal point.
     */
    public static char[] depositChars = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.' };
    /**
     * Digits only, with no decimal point.
     */
    public static char[] cv2Chars = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
    
    /**Preference Save keys strings**/
    public static final String PREFS_ODDS_DISPLAY = "oddsDisplay";
    public static final String PREFS_FORM_LINES = "formLines";
    public static final String PREFS_RUNNER_ORDER = "runnerOrder";
    public static final String PREFS_RUNNER_INFO = "runnerInfo";
    public static final String PREFS_ENABLE_HORSE_COMMENT = "enableHorseComment";
    
    public static final String VALUE_MODIFIER_W = "W";
    public static final String ZERO_VALUE = "0";
    
    /**
     * Seven choices, "2" to "8", as CharSequence values.
     */
    public static CharSequence[] formLines = new CharSequence[] { "2", "3", "4", "5", "6", "7", "8" };
    
    public static final String LOCATION_NUMBER_FORMAT = "0.0000000";
    public static final String APP_ID_RPI_PHONE = "RPAndroid";
    public static final String STATUS_LOADING = "loading";
    public static final String STATUS_AT_THE_POST = "at the post";
    public static final String STATUS_GOING_BEHIND = "going behind";
    public static final String STATUS_GOING_DOWN = "going down";
    public static final String STATUS_OFF_AND_RUNNING = "off and running";

    public static final String GENERAL_TOPIC = "GENERAL";
	public static final String SEMICOLON_STRING = ";";
	
	/**
	 * Up to five digits, an optional point, then up to two digits: "12345.67" and "1." match,
	 * "123456" and "1.234" do not, and since every part is optional the empty string matches too.
	 */
	public static final String FLOAT_PATTERN = "^\\d{0,5}\\.?\\d{0,2}$";
	
	public static final String POST_PARAMETOR_EMAIL = "email";
	public static final String POST_PARAMETOR_PASSWORD = "password";
	public static final String POST_PARAMETOR_LOGIN = "login";

	public static final String DATE_FORMAT_MULTIPLE_BET = "dd MMM yyyy";
	/**
	 * 12-hour time with the AM/PM marker.
	 */
	public static final String TIME_FROMAT = "hh:mm a";

	/**
	 * E gives the short day-of-week name; the news variant drops the seconds.
	 */
	public static final String FULL_DATA_FORMATTER_STRING = "E, dd MMM yyyy HH:mm:ss";
	public static final String FORMATTER_STRING_FOR_NEWS = "E, dd MMM yyyy HH:mm";
    public static final String DIFFUSION_DATE_FORMATTER_STRING = "dd-MM-yyyy";
    
	public static final String INCORRECT_H6 = "<h6>";
	public static final String INCORRECT_F18 = "<f18>";
	public static final String INCORRECT_H2 = "<h2>";
	public static final String INCORRECT_H1 = "<h1>";
	public static final String INCORRECT_C = "<c>";
	
	public static final String HTML_NEWLINE_STRING = "<br/>";
	public static final String HTML_STRONG_OPEN = "<strong>";
	public static final String HTML_STRONG_CLOSE = "</strong>";

	public static final String DIFFUSION_FD_TAG = "<FD>";
	public static final String SPACE_STRING = " ";
	public static final char ZERO_CHAR = '0';
	public static final String DATE_FORMAT_DATE_MENU = "EEE, MMMMM dd";
	public static final String DATE_FORMAT_HEADER = "MMM d";
	public static final String DATE_FORMAT_HEADER_LIST_ITEM = "MMMMM yyyy";
	
}

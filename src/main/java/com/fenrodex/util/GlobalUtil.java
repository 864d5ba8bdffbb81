/*
 * Static, stateless helpers that turn raw feed strings into lookup keys and display text. One
 * group builds keys: getRunnerTopicUID joins a trimmed race date, getMeetingTopic's course key and
 * getDiffTime's colon-free time, and getHorseUniqueIdromName runs names through unescape before
 * stripping them. Another group formats values for display: ordinals, currency symbols, decimal
 * numbers, 24-hour times and HTML breadcrumbs. The rest compare calendar days, convert dp to
 * pixels, choose analytics page names by activity type and hash strings with MD5. Only getOrder
 * reads shared state, the context held by ContextHolder.
 */
package com.fenrodex.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.text.Spanned;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.activity.AccountActivity;
import com.fenrodex.activity.BetSlipActivity;
import com.fenrodex.activity.CardDetailActivity;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.FreeBetOfferActivity;
import com.fenrodex.activity.HelpAndInfromationActivity;
import com.fenrodex.activity.HorseDetailActivity;
import com.fenrodex.activity.HorseSearchListActivity;
import com.fenrodex.activity.LiveReporterActivity;
import com.fenrodex.activity.LogInOutActivity;
import com.fenrodex.activity.NewsActivity;
import com.fenrodex.activity.NewsDetailActivity;
import com.fenrodex.activity.OpenBetsActivity;
import com.fenrodex.activity.OpenBetsDetailActivity;
import com.fenrodex.activity.PredictorActivity;
import com.fenrodex.activity.PriceWiseActivity;
import com.fenrodex.activity.RPLogInOutActivity;
import com.fenrodex.activity.RegisterForgottenWithdrawActivity;
import com.fenrodex.activity.ResultDetailActivity;
import com.fenrodex.activity.ResultHorseDetailActivity;
import com.fenrodex.activity.ResultListActivity;
import com.fenrodex.activity.RunnerInfoActivity;
import com.fenrodex.activity.SelfTestActivity;
import com.fenrodex.activity.TipstersListActivity;
import com.fenrodex.activity.TopUpActivity;
import com.fenrodex.bo.PriceWiseRunner;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GlobalUtil {
    /**
     * Course-name country suffixes. getMeetingTopic strips these same six literals, so a course
     * and its suffixed form give one key.
     */
    public static final String POSTFIX_US = "(US)";
    public static final String POSTFIX_AW = "(AW)";
    public static final String POSTFIX_UAE = "(UAE)";
    public static final String POSTFIX_FR = "(FR)";
    public static final String POSTFIX_GER = "(GER)";
    public static final String POSTFIX_IRE = "(IRE)";

    /**
     * Null passes through as null instead of becoming the text "null".
     */
    public static String getStringValue(Object value) {
        return (value == null) ? null : value.toString();
    }

    /**
     * Converts a 12-hour time plus an AM/PM marker into a four-digit 24-hour string. For example,
     * "02:30" with "PM" parses as "02:30 PM" and formats as "1430", and "12:05" with "AM" gives
     * "0005". Input that does not parse returns the fixed fallback "1010".
     */
    public static String getNormalTime(String time, String ampm) {
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        SimpleDateFormat dfNormal = new SimpleDateFormat("HHmm", Locale.ENGLISH);

        Date dt;
        String result = "1010";
        try {
            dt = df.parse(time + " " + ampm);
            result = dfNormal.format(dt);
        } catch (ParseException e) {
            return result;
        }

        return result;
    }

    /**
     * Parses an RSS pubDate such as "Wed, 16 Dec 2026 09:30:00 +0000". A trailing zone is applied;
     * a date without one is read as local time.
     */
    public static Date parsePubDate(String pubDate) throws ParseException {
        try {
            // The English locale lets day and month names such as "Wed" and "Dec" parse whatever
            // the device locale is.
            return new SimpleDateFormat(Constants.FULL_DATA_FORMATTER_STRING + " Z", Locale.ENGLISH).parse(pubDate);
        } catch (ParseException e) {
            return new SimpleDateFormat(Constants.FULL_DATA_FORMATTER_STRING, Locale.ENGLISH).parse(pubDate);
        }
    }

    /**
     * "%" is escaped before "#" so that the "%" inside an inserted "%23" is not escaped again into
     * "%2523". Double quotes are dropped, not encoded. For example, "a#b%" becomes "a%23b%25".
     */
    public static String replaceForURL(String val) {
        return val.replaceAll("%", "%25").replaceAll("#", "%23").replaceAll(
                "\"", "");
    }

    /**
     * Joins path segments 2 to 4 of a slash-separated topic. It needs at least six segments,
     * otherwise it returns "". With a leading slash, "/T/D/M/H/X" splits into "", "T", "D", "M",
     * "H", "X" and gives "D/M/H".
     */
    public static String getTopicUID(String topic) {
        String[] stringArray = topic.split("/");
        String result = "";

        if (stringArray.length > 5) {
            result = String.format("%s/%s/%s", stringArray[2], stringArray[3],
                    stringArray[4]);
        }

        return result;
    }

    /**
     * Builds a three-part slash-joined key, the same shape getTopicUID extracts, from the runner's
     * trimmed race date, its course name passed through getMeetingTopic and its race time passed
     * through getDiffTime. For example, course "Kempton (AW)" and time "14:30" supply "KEMPTON"
     * and "1430".
     */
    public static String getRunnerTopicUID(PriceWiseRunner runner) {
        String meetingName = runner.getCourseName();

        return String.format("%s/%s/%s", runner.getRaceDate().trim(),
                getMeetingTopic(meetingName), getDiffTime(runner.getRaceTime()));
    }

    /**
     * Codes match case-insensitively, and the symbol is returned as a Spanned so that entities
     * such as "&pound;" render as characters. Any unlisted code gives an empty Spanned.
     */
    public static Spanned getCurrencySymbol(String currencyCode) {
        String currency = "";

        if (currencyCode.equalsIgnoreCase("AUD")
                || currencyCode.equalsIgnoreCase("CAD")
                || currencyCode.equalsIgnoreCase("HKD")
                || currencyCode.equalsIgnoreCase("SGD")
                || currencyCode.equalsIgnoreCase("USD")) {
            currency = "$";
        } else if (currencyCode.equalsIgnoreCase("CHF")) {
            currency = "CHF";
        } else if (currencyCode.equalsIgnoreCase("DKK")
                || currencyCode.equalsIgnoreCase("SEK")) {
            currency = "kr";
        } else if (currencyCode.equalsIgnoreCase("JPY")) {
            currency = "&yen;";
        } else if (currencyCode.equalsIgnoreCase("EUR")) {
            currency = "&euro;";
        } else if (currencyCode.equalsIgnoreCase("GBP")) {
            currency = "&pound;";
        }

        return Html.fromHtml(currency);
    }

    /**
     * Removes each country suffix, trims, then turns every inner space into "_" and upper-cases,
     * so "Down Royal (IRE)" becomes "DOWN_ROYAL". Trimming first stops the space left before a
     * removed suffix from becoming a trailing underscore.
     */
    public static String getMeetingTopic(String input) {
        return input.replace("(AW)", "").replace("(FR)", "")
                .replace("(GER)", "").replace("(IRE)", "").replace("(US)", "")
                .replace("(UAE)", "").trim().replace(" ", "_").toUpperCase();
    }

    /**
     * Drops only the first "GENERAL" and every slash, so "GENERAL/AB12/" gives "AB12".
     */
    public static String getHorseUniqueId(String messagePart) {
        return messagePart.replaceFirst("GENERAL", "").replaceAll("/", "");
    }

    public static String getHorseUniqueIdromName(String name) {
        // Keeps letters, digits, spaces and hyphens. The apostrophe produced by unescape is
        // stripped here, e.g. "Sea&acute;s Gift" gives "SEAS_GIFT". Each space becomes its own
        // underscore.
        return unescape(name).replaceAll("[^a-zA-Z 0-9 -]+", "").trim()
                .replace(" ", "_").toUpperCase();
    }

    /**
     * Builds an HTML breadcrumb with the last argument first: all three present gives "third ›
     * second › first". If only third is empty, the result is "second › first". If first or second
     * is empty, only first is kept, even when first itself is empty.
     */
    public static String getHistoryString(String first, String second,
                                          String third) {
        StringBuffer buff = new StringBuffer();
        if (first.equals("") || second.equals("") || third.equals("")) {
            if (first.equals("") || second.equals("")) {
                buff.append(first);
            } else {
                buff.append(second);
                buff.append(" <b>&rsaquo;</b> ");
                buff.append(first);
            }
        } else {
            buff.append(third);
            buff.append(" <b>&rsaquo;</b> ");
            buff.append(second);
            buff.append(" <b>&rsaquo;</b> ");
            buff.append(first);
        }

        return buff.toString();
    }

    /**
     * Linear scan that stops at the first match. An empty array gives false.
     */
    public static boolean isArrayContainsChar(char arr[], char word) {
        boolean res = false;

        for (char c : arr) {
            if (c == word) {
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * Parses the text as a Float and formats it with the given pattern using English symbols, so
     * the separators stay "," and "." on any device locale. For example, "1234.5" with "#,##0.00"
     * gives "1,234.50". Null gives "", and non-numeric text throws NumberFormatException.
     */
    public static String getNumberInFormat(String balanceString, String format) {
        String result;
        if (balanceString != null) {
            Float balance = new Float(balanceString);
            DecimalFormat decimalFormat = new DecimalFormat(format, new DecimalFormatSymbols(
                    Locale.ENGLISH));
            result = decimalFormat.format(balance);
        }
        else {
            result = "";
        }

        return result;
    }

    /**
     * Appends an English ordinal suffix. The last two digits are checked for 11 to 13, which
     * always take "th", so "112" gives "112th". Otherwise the last digit decides, so "22" gives
     * "22nd" and "103" gives "103rd". "0" is returned with no suffix.
     */
    public static String getOrderNumber(String number) {
        if (number.equals("0")) {
            return number;
        }

        String lastNumber;

        if (number.length() > 1) {
            if (number.length() == 2) {
                lastNumber = number;
            } else {
                lastNumber = number.substring(number.length() - 2,
                        number.length());
            }

            if (lastNumber.equals("11") || lastNumber.equals("12")
                    || lastNumber.equals("13")) {
                return String.format("%sth", number);
            }

            lastNumber = number.substring(number.length() - 1);
        } else {
            lastNumber = number;
        }

        if (lastNumber.equals("1")) {
            return String.format("%sst", number);
        } else if (lastNumber.equals("2")) {
            return String.format("%snd", number);
        } else if (lastNumber.equals("3")) {
            return String.format("%srd", number);
        } else {
            return String.format("%sth", number);
        }
    }

    /**
     * Uses the same digit rules as getOrderNumber but returns only the suffix, read from string
     * resources through the ContextHolder context, which must be set before the call. "0" returns
     * "" without reading any resource.
     */
    public static String getOrder(String number) {
        if (number.equals("0")) {
            return "";
        }

        Context context = ContextHolder.getInstance().getContext();
        String lastNumber;

        if (number.length() > 1) {
            if (number.length() == 2) {
                lastNumber = number;
            } else {
                lastNumber = number.substring(number.length() - 2,
                        number.length());
            }

            if (lastNumber.equals("11") || lastNumber.equals("12")
                    || lastNumber.equals("13")) {
                return context.getString(R.string.th);
            }

            lastNumber = number.substring(number.length() - 1);
        } else {
            lastNumber = number;
        }

        if (lastNumber.equals("1")) {
            return context.getString(R.string.st);
        } else if (lastNumber.equals("2")) {
            return context.getString(R.string.nd);
        } else if (lastNumber.equals("3")) {
            return context.getString(R.string.rd);
        } else {
            return context.getString(R.string.th);
        }
    }

    /**
     * Decodes only "&acute;" into an apostrophe and "&lt;" and "&gt;" into angle brackets; every
     * other entity is left as it is.
     */
    public static String unescape(String s) {
        return s.replaceAll("&acute;", "'").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
    }

    /**
     * Returns true only when first falls on a later calendar day than second. Formatting to
     * "yyyy-MM-dd" and parsing back drops the time of day in the default time zone, so two times
     * on the same day give false. A parse failure also gives false.
     */
    public static boolean compareDates(Date first, Date second) {
        boolean result = false;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String firstString = df.format(first);
        String secondString = df.format(second);
        Date firstDate;
        Date secondDate;

        try {
            firstDate = df.parse(firstString);
            secondDate = df.parse(secondString);

            if (firstDate.compareTo(secondDate) > 0) {
                result = true;
            }
        } catch (ParseException e) {
        }

        return result;
    }

    /**
     * Scales dp by the display density and adds 0.5 before the int cast, which rounds non-negative
     * results to the nearest pixel. For example, 3 at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int convertDpiToPixels(Context context, int value) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * This method defines which page string is tracked for the given activity
     *
     * @param activity      - current Activity object for which we want get string
     * @param isEventMethod - flag which identify action type: is it is event - true, is it
     *                      is not event - false
     * @return - null if activity mustn't be tracked, in other case the page string,
     * with "_landscape" appended for non-event calls in landscape orientation.
     */
    public static String calculateViewForTrack(Activity activity, boolean isEventMethod) {
        String retValue = null;

        // The first instanceof that matches decides the page. Both horse detail activity types
        // report "/horse_detail_page".
        if (activity instanceof LogInOutActivity) {
            retValue = "/login_out_page";
        } else if (activity instanceof TopUpActivity) {
            retValue = "/top_up_page";
        } else if (activity instanceof BetSlipActivity) {
            retValue = "/bet_slip_page";
        } else if (activity instanceof OpenBetsActivity) {
            retValue = "/open_bets_page";
        } else if (activity instanceof OpenBetsDetailActivity) {
            retValue = "/open_bets_detail_page";
        } else if (activity instanceof RegisterForgottenWithdrawActivity) {
            retValue = "/register_forgotten_withdraw_page";
        } else if (activity instanceof NewsActivity) {
            retValue = "/news_page";
        } else if (activity instanceof NewsDetailActivity) {
            retValue = "/news_detail_page";
        } else if (activity instanceof CardListActivity) {
            retValue = "/cards_page";
        } else if (activity instanceof CardDetailActivity) {
            retValue = "/card_detail_page";
        } else if (activity instanceof HorseDetailActivity) {
            retValue = "/horse_detail_page";
        } else if (activity instanceof HorseSearchListActivity) {
            retValue = "/horse_search_page";
        } else if (activity instanceof ResultListActivity) {
            retValue = "/results_page";
        } else if (activity instanceof ResultDetailActivity) {
            retValue = "/result_detail_page";
        } else if (activity instanceof ResultHorseDetailActivity) {
            retValue = "/horse_detail_page";
        } else if (activity instanceof AccountActivity) {
            retValue = "/account_page";
        } else if (activity instanceof TipstersListActivity) {
            retValue = "/tipsters_page";
        } else if (activity instanceof SelfTestActivity) {
            retValue = "/self_test_page";
        } else if (activity instanceof RunnerInfoActivity) {
            retValue = "/runner_info_page";
        } else if (activity instanceof LiveReporterActivity) {
            retValue = "/live_reporter_page";
        } else if (activity instanceof FreeBetOfferActivity) {
            retValue = "/free_bet_information_page";
        } else if (activity instanceof HelpAndInfromationActivity) {
            retValue = "/help_and_information_page";
        } else if (activity instanceof PredictorActivity) {
            retValue = "/predictor_page";
        } else if (activity instanceof RPLogInOutActivity) {
            retValue = "/rp_login_page";
        } else if (activity instanceof PriceWiseActivity) {
            retValue = "/pricewise_page";
        }

        // The landscape suffix applies only to page views, not to events, and only to tracked
        // activities, so an untracked activity still returns null.
        if (retValue != null &&
                !isEventMethod &&
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            retValue = retValue + "_landscape";
        }

        return retValue;
    }

    /**
     * This method returns MD5 hash string from input string and encoding
     *
     * @param input    - string from which we want get MD5 hash
     * @param encoding - name of the encoding
     * @return - MD5 representation of incoming string
     */
    public static String getMd5Hash(String input, String encoding) {
        String md5 = null;

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // Bytes come from the caller's encoding, so the same text can hash differently under
            // different encodings.
            byte[] messageDigest = digest.digest(input.getBytes(encoding));

            // Create Hex String
            BigInteger number = new BigInteger(1, messageDigest);
            // The digest was read as a positive BigInteger (signum 1), so no minus sign appears.
            // toString(16) drops leading zero digits, and the loop puts them back to make 32 hex
            // characters.
            md5 = number.toString(16);

            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }

        // Returns null when MD5 or the named encoding is unavailable, because both exceptions are
        // caught and ignored.
        return md5;
    }

    /**
     * Removes every colon, then trims, so "14:30" gives "1430". getRunnerTopicUID uses it for the
     * time segment.
     */
    public static String getDiffTime(String fullTime) {
        return fullTime.replace(":", "").trim();
    }
}

package com.fenrodex.data.helper;

/**
 * Constants for using inside data framework and database.
 */
public class SQLConstants {

    /** TABLE_MEETING. */
    public static final String TABLE_MEETING   = "Meeting";

    /** TABLE_RACE. */
    public static final String TABLE_RACE       = "Race";

    /** TABLE_RUNNER. */
    public static final String TABLE_RUNNER     = "Runner";
    
    /** TABLE_NEWS_CSS. */
    public static final String TABLE_NEWS_CSS    = "News_css";
    
    /** TABLE_NEWS. */
    public static final String TABLE_NEWS    = "News";    

    /** TABLE_RECORD. */
    public static final String TABLE_RECORD     = "Record";

    /** TABLE_RESULT. */
    public static final String TABLE_RESULT     = "Result";
    
    /** TABLE_SELECTION. */
    public static final String TABLE_SELECTION     = "Selection";

    /** FIELD_RACE_ID. */
    public static final String FIELD_RACE_ID    = "race_id";

    /** FIELD_ID. */
    public static final String FIELD_ID         = "id";

    /** FIELD_NAME. */
    public static final String FIELD_NAME       = "name";

    /** FIELD_SAVE_DATE. */
    public static final String FIELD_SAVE_DATE      = "save_date";

    /** FIELD_DATE. */
    public static final String FIELD_DATE      = "date";

    /** FIELD_MEETING_ID. */
    public static final String FIELD_MEETING_ID = "meeting_id";

    /** FIELD_TIME. */
    public static final String FIELD_TIME       = "time";

    /** FIELD_AMPM. */
    public static final String FIELD_AMPM       = "ampm";

    /** FIELD_TITLE. */
    public static final String FIELD_TITLE      = "title";

    /** FIELD_DISTANCE. */
    public static final String FIELD_DISTANCE   = "distance";

    /** FIELD_RACE_DESCRIPTION. */
    public static final String FIELD_RACE_DESCRIPTION   = "race_description";

    /** FIELD_GROUP. */
    public static final String FIELD_GROUP      = "grup";

    /** FIELD_DETAILS_AVAILABLE. */
    public static final String FIELD_DETAILS_AVAILABLE = "details_available";

    /** FIELD_TIPS_ALLOWED. */
    public static final String FIELD_TIPS_ALLOWED = "tips_allowed";

    /** FIELD_PREDICTOR_ALLOWED. */
    public static final String FIELD_PREDICTOR_ALLOWED = "predictor_allowed";

    /** FIELD_BETTING_ALLOWED. */
    public static final String FIELD_BETTING_ALLOWED = "betting_allowed";

    /** FIELD_COMMENTARY_ALLOWED. */
    public static final String FIELD_COMMENTARY_ALLOWED = "commentary_allowed";

    /** FIELD_CLASS. */
    public static final String FIELD_CLASS      = "class";

    /** FIELD_AGES_ALLOWED. */
    public static final String FIELD_AGES_ALLOWED = "ages_allowed";

    /** FIELD_TYPE. */
    public static final String FIELD_TYPE       = "type";

    /** FIELD_GOING. */
    public static final String FIELD_GOING      = "going";

    /** FIELD_TV_TEXT. */
    public static final String FIELD_TV_TEXT    = "tv_text";

    /** FIELD_BOOKMAKER. */
    public static final String FIELD_BOOKMAKER  = "bookmaker";

    /** FIELD_ADDCHANGE_DELAY. */
    public static final String FIELD_ADDCHANGE_DELAY = "addchange_delay";

    /** FIELD_DIOMED_VERDICT. */
    public static final String FIELD_DIOMED_VERDICT = "diomed_verdict";

    /** FIELD_KEY_STATS. */
    public static final String FIELD_KEY_STATS  = "keystats";

    /** FIELD_NUMBER. */
    public static final String FIELD_NUMBER     = "number";

    /** FIELD_DRAW. */
    public static final String FIELD_DRAW       = "draw";

    /** FIELD_SILK. */
    public static final String FIELD_SILK       = "silk";

    /** FIELD_TRAINER. */
    public static final String FIELD_TRAINER    = "trainer";

    /** FIELD_JOCKEY. */
    public static final String FIELD_JOCKEY     = "jockey";

    /** FIELD_AGE. */
    public static final String FIELD_AGE        = "age";

    /** FIELD_WEIGHT. */
    public static final String FIELD_WEIGHT     = "weight";

    /** FIELD_SEX. */
    public static final String FIELD_SEX        = "sex";

    /** FIELD_COMMENT. */
    public static final String FIELD_COMMENT    = "comment";

    /** FIELD_RPR. */
    public static final String FIELD_RPR        = "rpr";

    /** FIELD_TOP_SPEED. */
    public static final String FIELD_TOP_SPEED  = "top_speed";

    /** FIELD_FORM. */
    public static final String FIELD_FORM       = "form";

    /** FIELD_TIPS_QUANTITY. */
    public static final String FIELD_TIPS_QUANTITY = "tips_quantity";

    /** FIELD_RUNNER_ID. */
    public static final String FIELD_RUNNER_ID  = "runner_id";

    /** FIELD_OWNER. */
    public static final String FIELD_OWNER      = "owner";

    /** FIELD_BREEDER. */
    public static final String FIELD_BREEDER    = "breeder";

    /** FIELD_COLOUR. */
    public static final String FIELD_COLOUR     = "colour";

    /** FIELD_BIRTH_DATE. */
    public static final String FIELD_BIRTH_DATE = "birth_date";

    /** FIELD_COUNTRY. */
    public static final String FIELD_COUNTRY    = "country";

    /** FIELD_AVG. */
    public static final String FIELD_AVG        = "avg";

    /** FIELD_HORSEDAM_NAME. */
    public static final String FIELD_HORSEDAM_NAME  = "horsedam_name";

    /** FIELD_HORSEDAM_COUNTRY. */
    public static final String FIELD_HORSEDAM_COUNTRY = "horsedam_country";

    /** FIELD_HORSEDAM_AVG. */
    public static final String FIELD_HORSEDAM_AVG = "horsedam_avg";

    /** FIELD_DAMSIR_NAME. */
    public static final String FIELD_DAMSIR_NAME    = "damsir_name";

    /** FIELD_DAMSIR_COUNTRY. */
    public static final String FIELD_DAMSIR_COUNTRY = "damsir_country";

    /** FIELD_DAMSIR_AVG. */
    public static final String FIELD_DAMSIR_AVG   = "damsir_avg";

    /** FIELD_HORSESIR_NAME. */
    public static final String FIELD_HORSESIR_NAME    = "horsesir_name";

    /** FIELD_HORSESIR_COUNTRY. */
    public static final String FIELD_HORSESIR_COUNTRY = "horsesir_country";

    /** FIELD_HORSESIR_AVG. */
    public static final String FIELD_HORSESIR_AVG   = "horsedir_avg";

    /** FIELD_SIRESIR_NAME. */
    public static final String FIELD_SIRESIR_NAME    = "siresir_name";

    /** FIELD_SIRESIR_COUNTRY. */
    public static final String FIELD_SIRESIR_COUNTRY = "siresir_country";

    /** FIELD_SIRESIR_AVG. */
    public static final String FIELD_SIRESIR_AVG   = "siresir_avg";

    /** FIELD_RUNNER_NAME. */
    public static final String FIELD_RUNNER_NAME    = "runner_name";

    /** FIELD_OUTCOME_POSITION. */
    public static final String FIELD_OUTCOME_POSITION   = "outcome_position";

    /** FIELD_NORUNNERS. */
    public static final String FIELD_NORUNNERS  = "norunners";

    /** FIELD_JOCKEY_NAME. */
    public static final String FIELD_JOCKEY_NAME    = "jockey_name";

    /** FIELD_OR. */
    public static final String FIELD_OR    = "orr";

    /** FIELD_STARTS. */
    public static final String FIELD_STARTS     = "starts";

    /** FIELD_WINS. */
    public static final String FIELD_WINS    = "wins";

    /** FIELD_SECOND_PLACES. */
    public static final String FIELD_SECOND_PLACES = "second_places";

    /** FIELD_EARNINGS. */
    public static final String FIELD_EARNINGS   = "earnings";

    /** FIELD_SOURCE. */
    public static final String FIELD_SOURCE   = "source";

    /** FIELD_TS. */
    public static final String FIELD_TS        = "ts";

    /** FIELD_RACE_TITLE. */
    public static final String FIELD_RACE_TITLE    = "race_title";

    /** FIELD_RACE_DATE. */
    public static final String FIELD_RACE_DATE     = "race_date";

    /** FIELD_COURSE. */
    public static final String FIELD_COURSE     = "course";

    /** FIELD_RACE_TYPE. */
    public static final String FIELD_RACE_TYPE     = "race_type";
    
    /** FIELD_DESCRIPTION. */
    public static final String FIELD_DESCRIPTION    = "description";

    /** FIELD_LINK. */
    public static final String FIELD_LINK     = "link";

    /** FIELD_GUID. */
    public static final String FIELD_GUID        = "guid";

    /** FIELD_PUB_DATE. */
    public static final String FIELD_PUB_DATE   = "pub_date";

    /** FIELD_IMAGE. */
    public static final String FIELD_IMAGE        = "image";
    
    /** FIELD_FULLSCREEN. */
    public static final String FIELD_FULLSCREEN    = "fullscreen";

    /** FIELD_IMAGE_WIDTH. */
    public static final String FIELD_IMAGE_WIDTH        = "image_width";

    /** FIELD_IMAGE_HEIGHT. */
    public static final String FIELD_IMAGE_HEIGHT        = "image_height";

    /** FIELD_CSS_BODY. */
    public static final String FIELD_CSS_BODY    = "css_body";

    /** FIELD_CSS_URL. */
    public static final String FIELD_CSS_URL    = "css_url";

    /** FIELD_STORY_DETAIL. */
    public static final String FIELD_STORY_DETAIL        = "story_detail";

}

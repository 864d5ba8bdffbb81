/*
 * Carries the outcome of a background data operation to a consumer: an untyped payload, an int
 * type code that tells the receiver how to read it, and flags for whether the data changed and
 * whether it is an error. The two constructors differ only in whether the caller chooses
 * dataChanged; error is false after either one and changes only through setError.
 */
package com.fenrodex.task;

public class DataEvent {
    
    // Types.
    public static final int GET_TOP_STORIES_NEWS = 0;
    /**
     * Receivers can tell events apart only by these plain int values, which getType returns
     * unchanged.
     */
    public static final int GET_TOP_STORIES_VIDEO = 1;
    public static final int GET_CARD_LIST_DATA = 2;
    public static final int GET_CARD_DETAIL_DATA = 3;
    public static final int GET_HORSE_DETAIL_DATA = 3;
    public static final int GET_RESULT_LIST_DATA = 4;
    public static final int GET_RESULT_DETAILS_DATA = 5;
    public static final int GET_NEXT_RACE_DATA = 6;
    public static final int GET_AUTHENTICATE_ACCOUNT = 7;
    public static final int EVENT_TYPE_LOAD = 8;
    public static final int EVENT_TYPE_SLEEP = 9;
    public static final int VALIDATE_USERNAME = 10;
    public static final int PLACE_SINGLE_BET = 11;
    public static final int REFRESH_SESSION_TOKEN = 12;
    public static final int GET_BALANCE_DATA = 13;
    public static final int ACCESS_ACCOUNT = 14;
    public static final int VALIDATE_SELECTION = 15;
    public static final int GET_CARD_PAYMENT_DETAILS = 16;
    public static final int MAKE_CARD_PAYMENT = 17;
    public static final int VIEW_OPEN_BETS = 18;
    public static final int VIEW_BET_HISTORY = 19;
    public static final int GET_HORSE_SEARCH_LIST_DATA = 20;
    public static final int GET_BIG_RACES_DATA = 21;
    public static final int GET_DATE_MENU_DATA = 22;
    public static final int GET_BANNER_DATA = 23;
    public static final int TIMER_DATA = 24;
    public static final int GET_RESULT_BANNER_DATA = 25;
    public static final int GET_TIPSTERS_LIST_DATA = 26;
    public static final int GET_TIPSTERS_VIDEO_DATA = 27;
    public static final int GET_LIVE_REPORTS_DATA = 28;
    public static final int GET_PREDICTOR_DATA = 29; 
    public static final int GET_RADIO_DATA = 30;
    public static final int SAVE_TOP_STORIES = 31;
    public static final int LOAD_TOP_STORIES = 32;
    public static final int SAVE_CARDS = 33;
    public static final int LOAD_CARDS = 34;
    public static final int LOAD_CARD_DETAILS = 35;
    public static final int LOAD_HORSE_DETAILS = 36;
    public static final int GET_AUTHENTICATE_RP_ACCOUNT = 37;
    public static final int DELETE_OLD_MEETINGS = 38;

    public static final int GET_PRICEWISE_DATA = 40;
    public static final int GET_FORGOTTEN_PASS_DATA = 41;

    
    
    // Data criptor.
    private Object data;
    /**
     * Set to true by the two-argument constructor, and chosen by the caller in the three-argument
     * one.
     */
    private boolean dataChanged;
    /**
     * Starts false under both constructors, the three-argument one relying on the field default,
     * and is changed only by setError.
     */
    private boolean error;
    
    // Event type.
    private int type;
    
    /**
     * DataTask and SingleDataTask build their events here, so their results always arrive with
     * dataChanged true and error false.
     */
    public DataEvent(final Object pData, final int pType) {
        this.data = pData;
        this.type = pType;
        this.dataChanged = true;
        this.error = false;
    }
    
    /**
     * Error is not assigned here and keeps its default of false.
     */
    public DataEvent(final Object pData, final int pType, final boolean pDataChanged) {
        this.data = pData;
        this.type = pType;
        this.dataChanged = pDataChanged;
    }

    
    /**
     * @return the data
     */
    public final Object getData() {
        return data;
    }

    /**
     * @return the type
     */
    public final int getType() {
        return type;
    }

    /**
     * @return the dataChanged
     */
    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * @param pDataChanged the dataChanged to set
     */
    public void setDataChanged(final boolean pDataChanged) {
        this.dataChanged = pDataChanged;
    }

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

}

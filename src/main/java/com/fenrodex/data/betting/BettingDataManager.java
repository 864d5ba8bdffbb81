/*
 * Keeps one shared betting session for the app and runs each account request through it. A do*
 * method records the current operation and UI listener, builds a JSON request from the session
 * token and fixed app fields, and starts a new data manager for that call; the manager sends its
 * reply back to handleEvent. handleEvent first checks every JSON reply for the invalid-session
 * code. On that code it logs out, logs in again with the saved credentials, and keeps the
 * interrupted operation in previousOperation so the login reply can resume it. Most successful
 * replies end in a balance request, and the balance reply checks previousOperation, then
 * currentOperation, to decide whether to start a deferred call or notify the listener. Screens
 * read and write the token, stake settings, free bets and bet-slip page between calls.
 */
package com.fenrodex.data.betting;

import android.util.Log;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.bo.BettingInfo;
import com.fenrodex.bo.FreeBet;
import com.fenrodex.bo.OpenBet;
import com.fenrodex.bo.OpenBetSelection;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.DataManager;
import com.fenrodex.geo.GpsLocationListener;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataConsumer;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.GlobalUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DataConsumer so that each request's data manager can deliver its reply to
 * handleEvent, and so that invalidate can cancel pending work through DataManager.
 */
public class BettingDataManager implements DataConsumer
{

	/* Input params */
	public static final String PARAM_USER_NAME    = "userName";
	public static final String PARAM_PASSWORD     = "password";
	public static final String PARAM_APP_ID       = "appId";
	public static final String PARAM_LANGUAGE     = "language";
	public static final String PARAM_LOCALE       = "locale";
	public static final String PARAM_IP_ADDRESS   = "ipAddress";
	
	/**
	 * Keys of the searchCriteria sub-object that doGetOpenBets nests inside its request.
	 */
	public static final String PARAM_FROM_DATE    = "fromDateTime";
	public static final String PARAM_TO_DATE      = "toDateTime";
	
	/**
	 * The token is sent with every request after login and is read back from most replies.
	 */
	public static final String PARAM_TOKEN        = "token";
	public static final String PARAM_SEARCH_CRITERIA = "searchCriteria";
	
	public static final String PARAM_PAY_METHOD_ID = "payMethodId";
	public static final String PARAM_DEVICE_UDID = "deviceUDID";
	public static final String PARAM_CARD_NUMBER = "cardNumber";
	public static final String PARAM_CURRENCY = "currency";
	public static final String PARAM_PRICE_NUM = "priceNum";
	/**
	 * Outgoing priceNum and priceDen are strings built from a fraction; priceNum, priceDen and
	 * priceDec are also read from a price-changed reply to a bet placement.
	 */
	public static final String PARAM_PRICE_DEN = "priceDen";
	public static final String PARAM_PRICE_DEC = "priceDec";
	
	public static final String PARAM_SELECTION_ID  = "selectionId";
	
	public static final String PARAM_UNIT_STAKE    = "unitStake";
	
	public static final String PARAM_MIN_STAKE     = "minStake";
	public static final String PARAM_MAX_STAKE     = "maxStake";
	public static final String PARAM_EACH_WAY      = "eachWay";
	public static final String PARAM_TAKE_SP       = "takeSp";
	public static final String PARAM_AFFILIATE_ID       = "affiliateId";
	public static final String PARAM_FREE_BETS          = "freebets";
	public static final String PARAM_TOTAL_STAKE        = "totalStake";
	public static final String PARAM_ESTAMTED_RETURNS   = "estimatedReturns";
	public static final String PARAM_BET_REFERENCE      = "betReference";
	public static final String PARAM_RECEIPT_ID         = "receiptId";
	
	public static final String PARAM_BALANCE      = "balance";
	
	public static final String PARAM_AMOUNT       = "amount";
	public static final String PARAM_SECYRITY_CODE       = "csc";
	
	public static final String PARAM_DEVICE_LOCATION       = "deviceLocation";
	
	public static final String OUTPUT_STATUS_MESSAGE_SUCCESS = "success";
	
	/**
	 * Operation codes kept in currentOperation and previousOperation and passed as the first
	 * argument of handleBettingEvent, so the listener knows which request a reply answers.
	 */
	public static final int EXTERNAL_OPERATION_NO_OPERATION = 0;
	public static final int EXTERNAL_OPERATION_LOGIN = 1;
	public static final int EXTERNAL_OPERATION_GET_PAYMENT_DETAILS = 2;
	public static final int EXTERNAL_OPERATION_MAKE_PAYMENT = 3;
	public static final int EXTERNAL_OPERATION_GET_OPEN_BETS = 4;
	public static final int EXTERNAL_OPERATION_VALIDATE_SELECTION = 5;
	public static final int EXTERNAL_OPERATION_PALCE_SINGLE_BET = 6;
	public static final int EXTERNAL_OPERATION_VALIDATE_USERNAME = 7;
	
	/**
	 * SP and Evs are the fraction strings that the price-building code treats specially; Y and N
	 * encode the eachWay and takeSp flags in a bet request.
	 */
	public static final String VALUE_SP    = "SP";
	public static final String VALUE_EVS   = "Evs";
	public static final String VALUE_SINGLE_BET    = "SGL";
	public static final String VALUE_MULTIPLE_BET  = "MLT";
	public static final String VALUE_YES  = "Y";
	public static final String VALUE_NO   = "N";
	
	/* Output params */
	public static final String STATUS_CODE_INVALID_SESSION = "-20";
	/**
	 * Unlike the invalid-session code above, which is compared as raw statusCode text, these are
	 * compared with the int from getErrorCode. On a bet placement, -14 and 60 lead to the Error
	 * page, 61 and 68 to MarketSuspended, and 62 to PriceChanged.
	 */
	public static final int STATUS_JSON_INVALID_INTEGER_VALUE = -14;
	
	public static final int STATUS_NOT_RECOGNISE_CREDENTIALS      = 21;
	public static final int STATUS_CODE_NO_BETS                   = 35;
	public static final int STATUS_CODE_PLACE_BET_FAILED          = 60;
	public static final int STATUS_MARKET_SUSPENDED               = 61;
	public static final int STATUS_PRICE_CHANGED                  = 62;
	public static final int STATUS_INSUFFICIENT_FUNDS             = 63;
	public static final int STATUS_SELECTION_STARTED              = 68;
	
	/**
	 * A failed login with either of these codes shows the app's own login error text instead of
	 * the server message.
	 */
	private static final String CODE_21 = "21";
	private static final String CODE_22 = "22";
	
	public static final String PARAM_STATUS_CODE       = "statusCode";
	public static final String PARAM_STATUS_MESSAGE    = "statusMessage";
	
	/**
	 * Keys of each free-bet object that parseFreeBets reads.
	 */
	public static final String PROPERTY_OFFER_NAME        = "offerName";
	public static final String PROPERTY_EXPIRE_DATE        = "expiryDate";
	public static final String PROPERTY_VALUE             = "value";
	public static final String PROPERTY_TOKEN_ID          = "tokenId";
	
	/**
	 * Keys of each bet object in an open-bets reply, read by parseOpenBets.
	 */
	public static final String PROPERTY_BETS               = "bets";
	public static final String PROPERTY_BET_TYPE           = "betType";
	public static final String PROPERTY_BET_DATE_TIME      = "betDateTime";
	public static final String PROPERTY_SETTLED            = "settled";
	public static final String PROPERTY_BET_MODIFIER       = "betModifier";
	public static final String PROPERTY_BET_REFERENCE      = "betReference";
	public static final String PROPERTY_TOTAL_STAKE        = "totalStake";
	public static final String PROPERTY_ESTIMATED_RETURNS  = "estimatedReturns";
	public static final String PROPERTY_UNIT_STAKE         = "unitStake";
	public static final String PROPERTY_RECEIPT_ID         = "receiptId";
	
	/**
	 * Keys of each selection inside a bet, and of its nested price object.
	 */
	public static final String PROPERTY_SELECTIONS         = "selections";
	public static final String PROPERTY_EVENT_DESC         = "eventDesc";
	public static final String PROPERTY_EVENT_TYPE_DESC    = "eventTypeDesc";
	public static final String PROPERTY_MARKET_DESC        = "marketDesc";
	public static final String PROPERTY_PRICE              = "price";
	public static final String PROPERTY_PRICE_DEC          = "dec";
	public static final String PROPERTY_PRICE_DEN          = "den";
	public static final String PROPERTY_PRICE_NUM          = "num";
	public static final String PROPERTY_SELCTION_DESC      = "selectionDesc";
	
	/**
	 * Read from a failed payment reply with error code 52 to put the minimum top-up into the error
	 * message.
	 */
	private static final String MIN_TOPUP = "minTopup";
	
	/**
	 * Credentials are kept after doLogin so handleEvent can log in again when the server reports
	 * an invalid session; logout sets both to null.
	 */
	private String userLogin;
	private String userPassword;
	private String userCurrency;
	/**
	 * Replaced by the token in most successful replies and in some failure replies, so the next
	 * request always carries the newest one handleEvent has seen.
	 */
	private String sessionToken;
	private boolean isLogged;
	private String userBalance;
	private String userPayMethod;
	private String userCardNumber;
	private List<OpenBet> userBets;
	private List<FreeBet> freeBets;
	/**
	 * Index into freeBets of the free bet chosen for the next bet, or -1 for none; it must stay
	 * below freeBets.size() because doPlaceSingleBet reads that element.
	 */
	private int selectedFreeBetIndex;
	private OpenBet selectedBet;
	private boolean isTryedLogin;
	/**
	 * The balance reply reuses these dates to rerun doGetOpenBets after a re-login, and reuses
	 * depositText and cv2Text to rerun doMakePayment. Only the setters fill them, so the UI must
	 * set them before it makes the call.
	 */
	private String openBetsFromDate;
	private String openBetsToDate;
	private String depositText;
	private String cv2Text;
	private String typedLogin;
	
	private String stakeText;
	
	private boolean isTopUpFromBetSlip;
	
	private String minStake;
	private String maxStake;
	/**
	 * Unit stake that is replayed to doPlaceSingleBet after a re-login during bet placement; it
	 * must be non-null then, because toString is called on it.
	 */
	private Float stake;
	private boolean takeSp;
	private boolean eachWay;
	/**
	 * Filled from a successful place-bet reply for the receipt page.
	 */
	private Float totalStake;
	private String betReference;
	private String receiptId;
	private Float estimatedReturns;
	/**
	 * New price from a place-bet reply with code 62, shown on the PriceChanged page.
	 */
	private Integer priceChangedNum;
	private Integer priceChangedDen;
	private Float priceChangedDec;
	private String fraction;
	
	/**
	 * Which bet-slip screen the UI should show; handleEvent sets it from the results of validation
	 * and bet placement.
	 */
	private BetSlipPage currentBetSlipPage;
	
	/**
	 * handleEvent sets this to false as soon as a validate or place-bet reply arrives, whatever
	 * the outcome.
	 */
	private boolean bettingAction;
	
	public enum BetSlipPage
	{
		Place,
		Receipt,
		PriceChanged,
		NoLocation,
		MarketSuspended,
		GeoBlocked,
		Error,
	}
	
	public enum PreviousPage
	{
		Cards,
		Predictor,
		PriceWise,
	}
	
	private PreviousPage previousPage;
	
	public String getUserBalance() {
		return userBalance;
	}

	/* Singleton inner part ===========================================================*/
	private static BettingDataManager instance;
	/**
	 * currentOperation is the request in progress. previousOperation is a call interrupted by an
	 * expired session, or one deferred until a balance reply; the balance reply checks it before
	 * currentOperation.
	 */
	private int currentOperation;
	private int previousOperation;
	private IBettingListener currentUIListener;
	private boolean needValidateSel;
	private boolean fromPricewise;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BettingDataManager getInstance()
	{
		if(instance == null)
			instance = new BettingDataManager();
		return instance;
	}
	
	/**
	 * Starts logged out, with no operation pending, no free bet chosen (-1) and empty input texts,
	 * so the getters return "" rather than null before the UI sets them.
	 */
	protected BettingDataManager()
	{
		userCurrency = "&pound;";
		freeBets = new ArrayList<FreeBet>();
		selectedFreeBetIndex = -1;
		
		isLogged = false;
		isTopUpFromBetSlip = false;
		
		currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
		previousOperation = EXTERNAL_OPERATION_NO_OPERATION;
		
		depositText = "";
		cv2Text = "";
		stakeText = "";
	}

	/**
	 * Throws so that the single instance cannot be copied through clone.
	 */
	@Override
	protected final Object clone() throws CloneNotSupportedException 
	{
		throw new CloneNotSupportedException("Singleton");
	}
	
	/* Common functions ===============================================================*/

	// Event types: 7 login, 13 balance, 16 payment details, 17 make payment,
	// 18 open bets, 15 validate selection, 11 place single bet
	@Override
	public void handleEvent(DataEvent event)
	{
		// Any reply, success or failure, marks the app as online before it is parsed.
		ContextHolder.getInstance().setOnlineMode(true);
		
		if(event.getData() instanceof JSONObject)
		{
			try {
				// This check runs before the switch on event type, so an invalid-session reply to
				// any request restarts the login. Non-JSON data skips the check.
				if(((JSONObject)event.getData()).getString(PARAM_STATUS_CODE).equals(STATUS_CODE_INVALID_SESSION))
				{
					// Copied first because logout sets userLogin and userPassword to null.
					String login = userLogin;
					String pass = userPassword;
					logout();
					// Must come before doLogin, which overwrites currentOperation with LOGIN. For
					// example, an expired session during GET_OPEN_BETS sets previousOperation to
					// 4, and the balance reply after the new login then reruns doGetOpenBets.
					previousOperation = currentOperation;
					doLogin(login, pass, currentUIListener);
					return;
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		if(event.getType() == DataEvent.GET_AUTHENTICATE_ACCOUNT)
		{
			try 
			{
				JSONObject recievedData = (JSONObject) event.getData();
				if(recievedData.getString(PARAM_STATUS_MESSAGE).equals(OUTPUT_STATUS_MESSAGE_SUCCESS))
				{
					isLogged = true;
					userCurrency = recievedData.getString(PARAM_CURRENCY);
					sessionToken = recievedData.getString(PARAM_TOKEN);
					
					// An interrupted payment-details call is resumed directly. An interrupted bet
					// first revalidates the selection and leaves previousOperation set, so the
					// balance reply after validation places the bet. Any other case fetches the
					// balance, and the balance reply reports the login.
					if(previousOperation == EXTERNAL_OPERATION_GET_PAYMENT_DETAILS)
					{
						previousOperation = EXTERNAL_OPERATION_NO_OPERATION;
						doGetPaymentDetails(currentUIListener);
					}
					else if(previousOperation == EXTERNAL_OPERATION_PALCE_SINGLE_BET)
					{
						BettingInfo info = CardDataManager.getInstance().getCurrentBettingInfo();
						doValidateSelection(info.getSelectionId(), info.getFraction(), currentUIListener);
					}
					else
						doGetBalanceInternal();
				}
				else
				{
					// Both operations are cleared so that no deferred call runs after a failed
					// login.
					isLogged = false;
					currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
					previousOperation = EXTERNAL_OPERATION_NO_OPERATION;
					String errorCode = recievedData.getString(PARAM_STATUS_CODE);
					String errorMessage = recievedData.getString(PARAM_STATUS_MESSAGE);
					
					if(errorCode.equals(CODE_21) || errorCode.equals(CODE_22))
						errorMessage = ContextHolder.getInstance().getContext().getString(R.string.loginErrorMessage);
					
					if(currentUIListener != null)
						currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_LOGIN, errorMessage, getErrorCode(recievedData));
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else if(event.getType() == DataEvent.GET_BALANCE_DATA)
		{
			try 
			{
				JSONObject recievedData = (JSONObject) event.getData();
				if(recievedData.getString(PARAM_STATUS_MESSAGE).equals(OUTPUT_STATUS_MESSAGE_SUCCESS))
				{
					userCurrency = recievedData.getString(PARAM_CURRENCY);
					userBalance = recievedData.getString(PARAM_BALANCE);
					// A deferred call wins over notifying the listener. Each branch clears only
					// the field it acts on, so the next balance reply falls through to the
					// currentOperation checks and notifies.
					if(previousOperation == EXTERNAL_OPERATION_GET_OPEN_BETS)
					{
						previousOperation = EXTERNAL_OPERATION_NO_OPERATION;
						doGetOpenBets(openBetsFromDate, openBetsToDate, currentUIListener);
					}
					else if(previousOperation == EXTERNAL_OPERATION_MAKE_PAYMENT)
					{
						previousOperation = EXTERNAL_OPERATION_NO_OPERATION;
						doMakePayment(depositText, cv2Text, currentUIListener);
					}
					else if(previousOperation == EXTERNAL_OPERATION_PALCE_SINGLE_BET)
					{
						previousOperation = EXTERNAL_OPERATION_NO_OPERATION;
						BettingInfo info = CardDataManager.getInstance().getCurrentBettingInfo();
						// Replays the bet with the stored stake, takeSp and eachWay fields;
						// Float.toString turns, for example, 2.5f into "2.5".
						doPlaceSingleBet(info, stake.toString(), takeSp, eachWay, currentUIListener);
					}
					else if(currentOperation == EXTERNAL_OPERATION_LOGIN)
					{
						currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
						if(currentUIListener != null)
							currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_LOGIN, null, 0);
					}
					else if(currentOperation == EXTERNAL_OPERATION_GET_PAYMENT_DETAILS)
					{
						currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
						if(currentUIListener != null)
							currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_GET_PAYMENT_DETAILS, null, 0);
					}
					else if(currentOperation == EXTERNAL_OPERATION_MAKE_PAYMENT)
					{
						currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
						if(currentUIListener != null)
							currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_MAKE_PAYMENT, null, 0);
					}
					else if(currentOperation == EXTERNAL_OPERATION_VALIDATE_SELECTION)
					{
						// A validation reaches this branch only through a balance request, so the
						// slip shows the Place page with fresh balance figures.
						currentBetSlipPage = BetSlipPage.Place;
						currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
						if(currentUIListener != null)
							currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_VALIDATE_SELECTION, null, 0);
					}
					else if(currentOperation == EXTERNAL_OPERATION_PALCE_SINGLE_BET)
					{
						currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
						if(currentUIListener != null)
							currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_PALCE_SINGLE_BET, null, 0);
					}
				}
				else
				{
					// A failed balance call is reported as a login event with code 0, whatever
					// operation started it.
					currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
					String errorMessage = recievedData.getString(PARAM_STATUS_MESSAGE);
					if(currentUIListener != null)
						currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_LOGIN, errorMessage, 0);
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else if(event.getType() == DataEvent.GET_CARD_PAYMENT_DETAILS)
		{
			try 
			{
				JSONObject recievedData = (JSONObject) event.getData();
				if(recievedData.getString(PARAM_STATUS_MESSAGE).equals(OUTPUT_STATUS_MESSAGE_SUCCESS))
				{
					// Stores the card and pay method that doMakePayment sends later; the balance
					// reply that follows notifies GET_PAYMENT_DETAILS.
					userCardNumber = recievedData.getString(PARAM_CARD_NUMBER);
					userPayMethod = recievedData.getString(PARAM_PAY_METHOD_ID);
					sessionToken = recievedData.getString(PARAM_TOKEN);
					doGetBalanceInternal();
				}
				else
				{
					currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
					String errorMessage = recievedData.getString(PARAM_STATUS_MESSAGE);
					// A failed payment-details call is reported as a login event with the parsed
					// status code.
					if(currentUIListener != null)
						currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_LOGIN, errorMessage, getErrorCode(recievedData));
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else if(event.getType() == DataEvent.MAKE_CARD_PAYMENT)
		{
			try 
			{
				JSONObject recievedData = (JSONObject) event.getData();
				if(recievedData.getString(PARAM_STATUS_MESSAGE).equals(OUTPUT_STATUS_MESSAGE_SUCCESS))
				{
					sessionToken = recievedData.getString(PARAM_TOKEN);
					doGetBalanceInternal();
				}
				else
				{
					currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
					String errorMessage = recievedData.getString(PARAM_STATUS_MESSAGE);
					if(currentUIListener != null)
					{
						int errorCode = getErrorCode(recievedData);
						
						// Code 52 rebuilds the message from a string resource, using the server
						// message, the currency symbol for userCurrency and the minTopup value
						// from the reply.
						if(errorCode == 52)
						{
							errorMessage = String.format(ContextHolder.getInstance().getContext().getResources().getString(R.string.topupLessFundsError), errorMessage,
									GlobalUtil.getCurrencySymbol(getUserCurrency()), recievedData.getString(MIN_TOPUP));
						}
						
						currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_MAKE_PAYMENT, errorMessage, errorCode);
					}
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else if(event.getType() == DataEvent.VIEW_OPEN_BETS)
		{
			try 
			{
				JSONObject recievedData = (JSONObject) event.getData();
				if(recievedData.getString(PARAM_STATUS_MESSAGE).equals(OUTPUT_STATUS_MESSAGE_SUCCESS))
				{
					// Open bets notify the listener directly, without a balance refresh.
					sessionToken = recievedData.getString(PARAM_TOKEN);
					parseOpenBets(recievedData);
					if(currentUIListener != null)
						currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_GET_OPEN_BETS, null, 0);
				}
				else
				{
					currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
					String errorMessage = recievedData.getString(PARAM_STATUS_MESSAGE);
					if(currentUIListener != null)
						currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_GET_OPEN_BETS, errorMessage, getErrorCode(recievedData));
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		else if(event.getType() == DataEvent.VALIDATE_SELECTION)
		{
			try
			{
				JSONObject recievedData = (JSONObject) event.getData();
				
				setBettingAction(false);
				
				// A price-changed code is checked before the status message and goes straight to a
				// balance request, without reading the token or stake limits. When no deferred
				// call is pending, the balance reply then shows the Place page as it does for a
				// success.
				if(getErrorCode(recievedData) == STATUS_PRICE_CHANGED)
				{
					doGetBalanceInternal();
					return;
				}
				
				if(recievedData.getString(PARAM_STATUS_MESSAGE).equals(OUTPUT_STATUS_MESSAGE_SUCCESS))
				{
					sessionToken = recievedData.getString(PARAM_TOKEN);
					minStake = recievedData.getString(PARAM_MIN_STAKE);
					maxStake = recievedData.getString(PARAM_MAX_STAKE);
					
					// isNull is true for a missing or JSON-null key; in that case the free-bet
					// list is emptied, otherwise parseFreeBets replaces it.
					if(!recievedData.isNull(PARAM_FREE_BETS))
						parseFreeBets(recievedData.getJSONArray(PARAM_FREE_BETS));
					else
						freeBets.clear();
					
					doGetBalanceInternal();
				}
				else
				{
					// Only these two failure codes carry a token worth keeping.
					if(getErrorCode(recievedData) == STATUS_SELECTION_STARTED || getErrorCode(recievedData) == STATUS_CODE_PLACE_BET_FAILED)
					{
						sessionToken = recievedData.getString(PARAM_TOKEN);
					}
					
					// Both operations are cleared so that a bet waiting on this validation after a
					// re-login is not placed.
					currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
					previousOperation = EXTERNAL_OPERATION_NO_OPERATION;
					String errorMessage = recievedData.getString(PARAM_STATUS_MESSAGE);
					if(currentUIListener != null)
						currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_VALIDATE_SELECTION, errorMessage, getErrorCode(recievedData));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		else if(event.getType() == DataEvent.PLACE_SINGLE_BET)
		{
			try
			{
				JSONObject recievedData = (JSONObject) event.getData();
				
				setBettingAction(false);
				
				if(recievedData.getString(PARAM_STATUS_MESSAGE).equals(OUTPUT_STATUS_MESSAGE_SUCCESS))
				{
					sessionToken = recievedData.getString(PARAM_TOKEN);
					// Amounts are read as doubles and narrowed to Float for the receipt.
					totalStake = new Float(recievedData.getDouble(PARAM_TOTAL_STAKE));
					betReference = recievedData.getString(PARAM_BET_REFERENCE);
					receiptId = recievedData.getString(PARAM_RECEIPT_ID);
					estimatedReturns = new Float(recievedData.getDouble(PARAM_ESTAMTED_RETURNS));
					
					currentBetSlipPage = BetSlipPage.Receipt;
					
					// Records a view of the receipt page in analytics, then refreshes the balance;
					// the balance reply notifies PLACE_SINGLE_BET.
					AnalitycsManager.getInstance().trackView("bet_receipt_page");
					
					doGetBalanceInternal();
				}
				else
				{
					// Only the codes handled below set a bet-slip page and keep the token; any
					// other failure leaves both unchanged and just notifies.
					if(getErrorCode(recievedData) == STATUS_PRICE_CHANGED)
					{
						sessionToken = recievedData.getString(PARAM_TOKEN);
						priceChangedNum = new Integer(recievedData.getInt(PARAM_PRICE_NUM));
						priceChangedDen = new Integer(recievedData.getInt(PARAM_PRICE_DEN));
						priceChangedDec = new Float(recievedData.getDouble(PARAM_PRICE_DEC));
						
						currentBetSlipPage = BetSlipPage.PriceChanged;
					}
					else if(getErrorCode(recievedData) == STATUS_CODE_PLACE_BET_FAILED || getErrorCode(recievedData) == STATUS_JSON_INVALID_INTEGER_VALUE)
					{
						currentBetSlipPage = BetSlipPage.Error;
						sessionToken = recievedData.getString(PARAM_TOKEN);
					}
					else if(getErrorCode(recievedData) == STATUS_MARKET_SUSPENDED || getErrorCode(recievedData) == STATUS_SELECTION_STARTED)
					{
						currentBetSlipPage = BetSlipPage.MarketSuspended;
						sessionToken = recievedData.getString(PARAM_TOKEN);
					}
					
					currentOperation = EXTERNAL_OPERATION_NO_OPERATION;
					String errorMessage = recievedData.getString(PARAM_STATUS_MESSAGE);
					if(currentUIListener != null)
						currentUIListener.handleBettingEvent(EXTERNAL_OPERATION_PALCE_SINGLE_BET, errorMessage, getErrorCode(recievedData));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses statusCode as an int, or returns -1 when the key is missing or not numeric. For
	 * example, "-20" gives -20 and "ok" gives -1.
	 */
	public int getErrorCode(JSONObject recievedData)
	{
		int errorCode = -1;
		try
		{
			String errorCodeStr = recievedData.getString(PARAM_STATUS_CODE);
			errorCode = Integer.parseInt(errorCodeStr);
		}
		catch (JSONException e) 
		{
			
		}
		catch(NumberFormatException e)
		{
			
		}
		
		return errorCode;
	}

	/**
	 * Cancels through the shared DataManager; logout calls this.
	 */
	@Override
	public void invalidate()
	{
		DataManager.getInstance().cancel();
	}
		
	/* Login ==========================================================================*/

	public void doLogin(String login, String password, IBettingListener listener)
	{
		// Each call creates a new LoginDataManager and registers this object for
		// GET_AUTHENTICATE_ACCOUNT, so the reply arrives at handleEvent.
		currentOperation = EXTERNAL_OPERATION_LOGIN;
		currentUIListener = listener;
		
		LoginDataManager loginDataManager = new LoginDataManager();
		loginDataManager.addConsumer(this, DataEvent.GET_AUTHENTICATE_ACCOUNT);
		
		// Saved before the request so that the invalid-session path can log in again.
		userLogin = login;
		userPassword = password;
		
		JSONObject param = new JSONObject();
		try 
		{
			// Encoded with the one-argument URLEncoder overload, which uses the platform default
			// charset; for example, a space becomes "+".
			param.put(PARAM_USER_NAME, URLEncoder.encode(userLogin));
			param.put(PARAM_PASSWORD, URLEncoder.encode(userPassword));
			// Every request this class builds carries these same app id, language and locale
			// fields.
			param.put(PARAM_APP_ID, "RPAndroid");
			param.put(PARAM_LANGUAGE, "en");
			param.put(PARAM_LOCALE, "en-gb");
			
			loginDataManager.setParams(param);
			loginDataManager.loadData();
			
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/* Get Details ====================================================================*/
	
	public void doGetPaymentDetails(IBettingListener listener)
	{
		// Needs the token from a login; the reply goes to the GET_CARD_PAYMENT_DETAILS branch,
		// which stores the card and then fetches the balance.
		currentOperation = EXTERNAL_OPERATION_GET_PAYMENT_DETAILS;
		currentUIListener = listener;
		
		GetPaymentDetailsDataManager manager = new GetPaymentDetailsDataManager();
		manager.addConsumer(this, DataEvent.GET_CARD_PAYMENT_DETAILS);
		
		JSONObject param = new JSONObject();
		try {
			param.put(PARAM_TOKEN, sessionToken);
			param.put(PARAM_APP_ID, "RPAndroid");
			param.put(PARAM_LANGUAGE, "en");
			param.put(PARAM_LOCALE, "en-gb");
			// Every request here except login also sends the device's local address.
			param.put(PARAM_IP_ADDRESS, getLocalIpAddress());
			
			manager.setParams(param);
			manager.loadData();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* Make Payment ===================================================================*/
	
	public void doMakePayment(String deposit, String cv2, IBettingListener listener)
	{
		// Sends the stored userPayMethod, so payment details must be fetched first; deposit and
		// cv2 are sent exactly as given.
		currentOperation = EXTERNAL_OPERATION_MAKE_PAYMENT;
		currentUIListener = listener;
		
		MakePaymentDataManager manager = new MakePaymentDataManager();
		manager.addConsumer(this, DataEvent.MAKE_CARD_PAYMENT);
		
		JSONObject param = new JSONObject();
		try {
			param.put(PARAM_TOKEN, sessionToken);
			param.put(PARAM_PAY_METHOD_ID, userPayMethod);
			param.put(PARAM_SECYRITY_CODE, cv2);
			param.put(PARAM_AMOUNT, deposit);
			param.put(PARAM_DEVICE_UDID, "");
			
			// Both coordinates must be non-null, since doubleValue is called on them. Each one is
			// formatted by GlobalUtil with a seven-decimal pattern and prefixed by a space, so the
			// field is a space, the latitude, a space and the longitude.
			GpsLocationListener gpsLocationListener = GpsLocationListener.getListener();
			Double latitude = gpsLocationListener.getLatitude();
			Double longitude = gpsLocationListener.getLongitude();
	
			String deviceLocation = "";

			deviceLocation += String.format(" %s",GlobalUtil.getNumberInFormat(String.valueOf(latitude.doubleValue()), "0.0000000"));
			deviceLocation += String.format(" %s",GlobalUtil.getNumberInFormat(String.valueOf(longitude.doubleValue()),"0.0000000"));
			
			param.put(PARAM_DEVICE_LOCATION, deviceLocation);
			param.put(PARAM_APP_ID, "RPAndroid");
			param.put(PARAM_LANGUAGE, "en");
			param.put(PARAM_LOCALE, "en-gb");
			param.put(PARAM_IP_ADDRESS, getLocalIpAddress());
			
			manager.setParams(param);
			manager.loadData();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* Open bets ======================================================================*/
	
	public void doGetOpenBets(String fromDate, String toDate, IBettingListener listener)
	{
		// Unlike the other requests, the token travels inside searchCriteria together with the two
		// dates.
		currentOperation = EXTERNAL_OPERATION_GET_OPEN_BETS;
		currentUIListener = listener;
		
		OpenBetsDataManager manager = new OpenBetsDataManager();
		manager.addConsumer(this, DataEvent.VIEW_OPEN_BETS);
		
		JSONObject param = new JSONObject();
		try {
			JSONObject subParam = new JSONObject();
			subParam.put(PARAM_TOKEN, sessionToken);
			subParam.put(PARAM_FROM_DATE, fromDate);
			subParam.put(PARAM_TO_DATE, toDate);
			param.put(PARAM_SEARCH_CRITERIA, subParam);
			param.put(PARAM_APP_ID, "RPAndroid");
			param.put(PARAM_LANGUAGE, "en");
			param.put(PARAM_LOCALE, "en-gb");
			param.put(PARAM_IP_ADDRESS, getLocalIpAddress());
			
			manager.setParams(param);
			manager.loadData();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* Balance ========================================================================*/
	
	private void doGetBalanceInternal()
	{
		// Used after login, payment, validation and bet placement. It leaves currentOperation and
		// previousOperation untouched, so the balance reply knows which flow to finish.
		GetBalanceDataManager manager = new GetBalanceDataManager();
		manager.addConsumer(this, DataEvent.GET_BALANCE_DATA);
		
		JSONObject param = new JSONObject();
		try {
			param.put(PARAM_TOKEN, sessionToken);
			param.put(PARAM_APP_ID, "RPAndroid");
			param.put(PARAM_LANGUAGE, "en");
			param.put(PARAM_LOCALE, "en-gb");
			param.put(PARAM_IP_ADDRESS, getLocalIpAddress());
			
			manager.setParams(param);
			manager.loadData();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* Validate Selection =============================================================*/
	
	public void doValidateSelection(String selectionId, String oddsFract, IBettingListener listener)
	{
		// Turns the fraction into numerator and denominator strings: SP gives 0 and 0, Evs or an
		// empty string gives 1 and 1, and "5/2" gives 5 and 2. Any other value must be non-null
		// and contain a slash.
		String priceNum = "0";
		String priceDen = "0";
		
		if(!oddsFract.equals(VALUE_SP))
		{
			if(oddsFract.equals(VALUE_EVS))
			{
				priceNum = "1";
				priceDen = "1";
			}
			else if(!oddsFract.equals(""))
			{
				String[] values = oddsFract.split("/");
				priceNum = values[0];
				priceDen = values[1];
			}
			else
			{
				priceNum = "1";
				priceDen = "1";
			}
		}
		
		currentOperation = EXTERNAL_OPERATION_VALIDATE_SELECTION;
		currentUIListener = listener;
		
		ValidateSelectionDataManager manager = new ValidateSelectionDataManager();
		manager.addConsumer(this, DataEvent.VALIDATE_SELECTION);
		
		JSONObject param = new JSONObject();
		
		try {
			param.put(PARAM_TOKEN, sessionToken);
			param.put(PARAM_SELECTION_ID, selectionId);
			param.put(PARAM_PRICE_NUM, priceNum);
			param.put(PARAM_PRICE_DEN, priceDen);
			param.put(PARAM_APP_ID, "RPAndroid");
			param.put(PARAM_LANGUAGE, "en");
			param.put(PARAM_LOCALE, "en-gb");
			param.put(PARAM_IP_ADDRESS, getLocalIpAddress());
			
			manager.setParams(param);
			manager.loadData();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* Place single bet ===============================================================*/
	
	public void doPlaceSingleBet(BettingInfo bettingInfo, String unitStake, boolean takeSp, boolean eachWay, IBettingListener listener)
	{
		// Stores takeSp here and eachWay below so that a replay after re-login and the receipt
		// page see the same choices.
		currentOperation = EXTERNAL_OPERATION_PALCE_SINGLE_BET;
		currentUIListener = listener;
		
		this.takeSp = takeSp;
		
		String priceNum = "0";
		String priceDen = "0";
		
		// Only SP and Evs are handled specially here, so any other fraction must be in n/d form.
		// Taking SP then forces 0 and 0 whatever the fraction was.
		if(!bettingInfo.getFraction().equals(VALUE_SP))
		{
			if(bettingInfo.getFraction().equals(VALUE_EVS))
			{
				priceNum = "1";
				priceDen = "1";
			}
			else
			{
				String[] values = bettingInfo.getFraction().split("/");
				priceNum = values[0];
				priceDen = values[1];
			}
		}
		
		String eachWayStr = eachWay ? VALUE_YES : VALUE_NO;
		String takeSpStr = takeSp ? VALUE_YES : VALUE_NO;
		
		if(takeSp)
		{
			priceNum = "0";
			priceDen = "0";
		}
		
		this.eachWay = eachWay;
		
		// The freebets array always holds exactly one entry: the chosen free bet's tokenId, or 0
		// when no free bet is selected.
		int freeBetToken = 0;
		
		if(selectedFreeBetIndex != -1)
			freeBetToken = freeBets.get(selectedFreeBetIndex).getTokenId();
		
		JSONArray array = new JSONArray();
		array.put(new Integer(freeBetToken));
		
		PlaceSingleBetDataManager manager = new PlaceSingleBetDataManager();
		manager.addConsumer(this, DataEvent.PLACE_SINGLE_BET);
		
		JSONObject param = new JSONObject();
		
		try {
			param.put(PARAM_TOKEN, sessionToken);
			param.put(PARAM_AFFILIATE_ID, "301");
			param.put(PARAM_UNIT_STAKE, unitStake);
			param.put(PARAM_SELECTION_ID, bettingInfo.getSelectionId());
			param.put(PARAM_PRICE_NUM, priceNum);
			param.put(PARAM_PRICE_DEN, priceDen);
			param.put(PARAM_EACH_WAY, eachWayStr);
			param.put(PARAM_TAKE_SP, takeSpStr);
			param.put(PARAM_FREE_BETS, array);
			param.put(PARAM_DEVICE_UDID, "");
			
			GpsLocationListener gpsLocationListener = GpsLocationListener.getListener();
			Double latitude = gpsLocationListener.getLatitude();
			Double longitude = gpsLocationListener.getLongitude();
	
			String deviceLocation = "";

			deviceLocation += String.format(" %s",GlobalUtil.getNumberInFormat(String.valueOf(latitude.doubleValue()), "0.0000000"));
			deviceLocation += String.format(" %s",GlobalUtil.getNumberInFormat(String.valueOf(longitude.doubleValue()),"0.0000000"));
			
			param.put(PARAM_DEVICE_LOCATION, deviceLocation);
			
			param.put(PARAM_APP_ID, "RPAndroid");
			param.put(PARAM_LANGUAGE, "en");
			param.put(PARAM_LOCALE, "en-gb");
			param.put(PARAM_IP_ADDRESS, getLocalIpAddress());
			
			manager.setParams(param);
			manager.loadData();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* Validate username =============================================================*/
	
	public void doValidateUserName(String login, DataConsumer listener)
	{
		// The reply goes straight to the given consumer rather than to handleEvent, and this call
		// changes no operation state, listener or token.
		ValidateUsernameDataManager validateDataManager = new ValidateUsernameDataManager();
		validateDataManager.addConsumer(listener, DataEvent.VALIDATE_USERNAME);
		
		JSONObject param = new JSONObject();
		
		try {
			param.put(PARAM_USER_NAME, URLEncoder.encode(login));
			param.put(PARAM_IP_ADDRESS, getLocalIpAddress());
			param.put(PARAM_APP_ID, "RPAndroid");
			param.put(PARAM_LANGUAGE, "en");
			param.put(PARAM_LOCALE, "en-gb");
			
			validateDataManager.setParams(param);
			validateDataManager.loadData();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* Utils ==========================================================================*/
	
	protected String getLocalIpAddress()
	{
		// Returns the first non-loopback address of the first interface that has one, in
		// enumeration order, so it may be an IPv6 address. If no such address exists or listing
		// the interfaces throws SocketException, it returns a fixed literal.
		try 
		{
			for (Enumeration<NetworkInterface> enumInterfaces = NetworkInterface.getNetworkInterfaces(); enumInterfaces.hasMoreElements();) 
			{
				NetworkInterface intr = enumInterfaces.nextElement();
				
				for (Enumeration<InetAddress> enumIpAddresses = intr.getInetAddresses(); enumIpAddresses.hasMoreElements();) 
				{
					InetAddress address = enumIpAddresses.nextElement();
					
					if (!address.isLoopbackAddress())
						return address.getHostAddress().toString();
				}
			}
		} 
		catch (SocketException e) 
		{
			
		}
		return "192.168.124.9";
	}
	
	public boolean isLogged()
	{
		return isLogged;
	}
	
	public String getUserCurrency()
	{
		return userCurrency;
	}
	
	public String getUserLogin()
	{
		return userLogin;
	}
	
	public String getUserPassword()
	{
		return userPassword;
	}
	
	/**
	 * Clears account data and cancels pending requests. The session token, operations and bet-slip
	 * fields stay as they are; the next successful login replaces the token.
	 */
	public void logout()
	{
		isLogged = false;
		freeBets.clear();
		invalidate();
		userLogin = null;
		userPassword = null;
		userBalance = null;
		userCurrency = null;
		userPayMethod = null;
		userCardNumber = null;
		userBets = null;
	}
	
	public String getUserPayMethod()
	{
		return userPayMethod;
	}
	
	public String getUserCardNumber()
	{
		return userCardNumber;
	}
	
	/**
	 * Builds a new list and inserts each bet at index 0, so bets A, B, C in the reply become C, B,
	 * A. A missing or null bets key keeps the previous list. A JSONException part-way through is
	 * logged, and userBets keeps the bets parsed so far.
	 */
	public void parseOpenBets(JSONObject output)
	{
		try {
			if(!output.isNull(PROPERTY_BETS))
			{
				final JSONArray betsArray = output.getJSONArray(PROPERTY_BETS);
				final int size = betsArray.length();
				userBets = new ArrayList<OpenBet>(size);
				
				for(int i = 0; i < size; i++)
				{
					final JSONObject currentElement = betsArray.getJSONObject(i);
					OpenBet bet = new OpenBet();
					bet.setSettled(currentElement.getString(PROPERTY_SETTLED));
					bet.setBetDateTime(currentElement.getString(PROPERTY_BET_DATE_TIME));
					bet.setBetModifier(currentElement.getString(PROPERTY_BET_MODIFIER));
					bet.setBetReference(currentElement.getString(PROPERTY_BET_REFERENCE));
					bet.setBetType(currentElement.getString(PROPERTY_BET_TYPE));
					bet.setEstimatedReturns(currentElement.getString(PROPERTY_ESTIMATED_RETURNS));
					bet.setReceiptId(currentElement.getString(PROPERTY_RECEIPT_ID));
					bet.setTotalStake(currentElement.getString(PROPERTY_TOTAL_STAKE));
					bet.setUnitStake(currentElement.getString(PROPERTY_UNIT_STAKE));
					
					final JSONArray selectionsArray = currentElement.getJSONArray(PROPERTY_SELECTIONS);
					bet.setSelections(new ArrayList<OpenBetSelection>());
					
					final int selectionsSize = selectionsArray.length();
					for(int j = 0; j < selectionsSize; j++)
					{
						final JSONObject currentSelectionElement = selectionsArray.getJSONObject(j);
						OpenBetSelection selection = new OpenBetSelection();
						selection.setEventDesc(currentSelectionElement.getString(PROPERTY_EVENT_DESC));
						selection.setEventTypeDesc(currentSelectionElement.getString(PROPERTY_EVENT_TYPE_DESC));
						selection.setMarketDesc(currentSelectionElement.getString(PROPERTY_MARKET_DESC));
						JSONObject price = currentSelectionElement.getJSONObject(PROPERTY_PRICE);
						selection.setPriceDec(price.getString(PROPERTY_PRICE_DEC));
						selection.setPriceDen(price.getString(PROPERTY_PRICE_DEN));
						selection.setPriceNum(price.getString(PROPERTY_PRICE_NUM));
						selection.setSelectionDesc(currentSelectionElement.getString(PROPERTY_SELCTION_DESC));
						
						bet.getSelections().add(selection);
					}
					
					// Inserting at the front reverses the reply order.
					userBets.add(0, bet);
				}
			}
		}
		catch (JSONException e) 
		{
			Log.e(getClass().getName(), Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Replaces freeBets with a new list. A bad expiry date is logged and that bet is still added
	 * with no expiry set, whereas a JSON error stops the loop and keeps the bets added so far.
	 */
	public void parseFreeBets(JSONArray array)
	{
		try
		{
			freeBets = new ArrayList<FreeBet>(array.length());
			
			for(int i = 0; i < array.length(); i++)
			{
				final JSONObject object = array.getJSONObject(i);
				FreeBet freeBet = new FreeBet();
				freeBet.setValue(object.getInt(PROPERTY_VALUE));
				
				// Created for each item; it parses in the device's default time zone.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				try 
				{
					freeBet.setExpiryDate(dateFormat.parse(object.getString(PROPERTY_EXPIRE_DATE)));
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
				}
				
				freeBet.setOfferName(object.getString(PROPERTY_OFFER_NAME));
				freeBet.setTokenId(object.getInt(PROPERTY_TOKEN_ID));
				
				freeBets.add(freeBet);
			}
		}
		catch(JSONException e)
		{
			Log.e(getClass().getName(), Log.getStackTraceString(e));
		}
	}
	
	public List<OpenBet> getUserBets()
	{
		return userBets;
	}
	
	public boolean isTryedLogin()
	{
		return isTryedLogin;
	}
	
	public void setTryedLogin(boolean isTryedLogin)
	{
		this.isTryedLogin = isTryedLogin;
	}
	
	public OpenBet getSelectedBet()
	{
		return selectedBet;
	}
	
	public void setSelectedBet(OpenBet selectedBet)
	{
		this.selectedBet = selectedBet;
	}
	
	/**
	 * Read again by the balance reply when a payment interrupted by an expired session is
	 * replayed.
	 */
	public void setDepositText(String text)
	{
		depositText  = text;
	}
	
	public String getDepositText()
	{
		return depositText;
	}
	
	public void setCv2Text(String text)
	{
		cv2Text  = text;
	}
	
	public String getCv2Text()
	{
		return cv2Text;
	}
	
	/**
	 * Must be set before doGetOpenBets if the call may need to be replayed after a re-login.
	 */
	public void setOpenBetsFromDate(String date)
	{
		openBetsFromDate = date;
	}
	
	public void setOpenBetsToDate(String date)
	{
		openBetsToDate = date;
	}
	
	public String getMinStake()
	{
		return minStake;
	}
	
	public void setMinStake(String minStake)
	{
		this.minStake = minStake;
	}
	
	public String getMaxStake()
	{
		return maxStake;
	}
	
	public void setMaxStake(String maxStake)
	{
		this.maxStake = maxStake;
	}
	
	public Float getStake()
	{
		return stake;
	}
	
	/**
	 * Set by the UI before placing a bet; the replay after a re-login calls toString on it.
	 */
	public void setStake(Float stake)
	{
		this.stake = stake;
	}
	
	public void setTotalStake(Float totalStake)
	{
		this.totalStake = totalStake;
	}
	
	public Float getTotalStake()
	{
		return totalStake;
	}
	
	public String getFraction()
	{
		return fraction;
	}
	
	public void setFraction(String fraction)
	{
		this.fraction = fraction;
	}
	
	public void setEstimatedReturns(Float estimatedReturns)
	{
		this.estimatedReturns = estimatedReturns;
	}
	
	public Float getEstimatedReturns()
	{
		return estimatedReturns;
	}
	
	public String getBetReference()
	{
		return betReference;
	}
	
	public Integer getPriceChangedNum()
	{
		return priceChangedNum;
	}
	
	public Integer getPriceChangedDen()
	{
		return priceChangedDen;
	}
	
	public Float getPriceChangedDec()
	{
		return priceChangedDec;
	}
	
	public void setPriceChangedDec(Float priceChangedDec)
	{
		this.priceChangedDec = priceChangedDec;
	}
	
	public boolean isEachWay()
	{
		return eachWay;
	}
	
	public String getReceiptId()
	{
		return receiptId;
	}
	
	public String getTypedLogin()
	{
		return typedLogin;
	}
	
	public void setTypedLogin(String typedLogin)
	{
		this.typedLogin = typedLogin;
	}
	
	public String getStakeText()
	{
		return stakeText;
	}
	
	public void setStakeText(String stake)
	{
		this.stakeText = stake;
	}
	
	public boolean getTakeSp()
	{
		return takeSp;
	}
	
	public boolean isTopUpFromBetSlip()
	{
		return isTopUpFromBetSlip;
	}
	
	public void setTopUpFromBetSlip(boolean isTopUp)
	{
		this.isTopUpFromBetSlip = isTopUp;
	}
	
	public void setEachWay(boolean eachWay)
	{
		this.eachWay = eachWay;
	}
	
	public void setTakeSp(boolean takeSp)
	{
		this.takeSp = takeSp;
	}
	
	/**
	 * A fixed currency code, separate from userCurrency, which comes from the server.
	 */
	public String getDefaultUserCurrency()
	{
		return "GBP";
	}
	
	public List<FreeBet> getFreeBets()
	{
		return freeBets;
	}
	
	public int getSelectedFreeBetIndex()
	{
		return selectedFreeBetIndex;
	}
	
	/**
	 * Pass -1 or an index valid for the current freeBets; a validation reply can replace or clear
	 * that list.
	 */
	public void setSelectedFreeBetIndex(int index)
	{
		selectedFreeBetIndex = index;
	}
	
	public BetSlipPage getCurrentBetSlipPage()
	{
		return currentBetSlipPage;
	}
	
	/**
	 * The UI can set the page directly; handleEvent overwrites it on the next validation or bet
	 * reply.
	 */
	public void setCurrentBetSlipPage(BetSlipPage currentPage)
	{
		currentBetSlipPage = currentPage;
	}
	
	public boolean isNeedValidateSel()
	{
		return needValidateSel;
	}
	
	public void setNeedValidateSel(boolean needValidateSel)
	{
		this.needValidateSel = needValidateSel;
	}
	
	public boolean isBettingAction()
	{
		return bettingAction;
	}
	
	public synchronized void setBettingAction(boolean bettingAction)
	{
		this.bettingAction = bettingAction;
	}
	
	public IBettingListener getCurrentUIListener()
	{
		return currentUIListener;
	}
	
	/**
	 * Replaces the listener that the next replies handled in handleEvent will notify; each do*
	 * call except doValidateUserName also sets it.
	 */
	public void setCurrentUIListener(IBettingListener listener)
	{
		this.currentUIListener = listener;
	}
	
	public PreviousPage getPreviousPage()
	{
		return previousPage;
	}
	
	public void setPreviousPage(PreviousPage previousPage)
	{
		this.previousPage = previousPage;
	}
	
	public boolean isFromPricewise()
	{
		return fromPricewise;
	}
	
	public void setFromPricewise(boolean fromPricewise)
	{
		this.fromPricewise = fromPricewise;
	}
}

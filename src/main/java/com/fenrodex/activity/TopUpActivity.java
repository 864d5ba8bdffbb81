/*
 * Runs the account top-up screen. It shows a loading layout, asks the betting data manager for
 * payment details on every resume, and swaps in either the top-up form or a no-card screen when
 * the manager calls back through handleBettingEvent. The form checks the deposit amount and the
 * CV2 as they are typed. The deposit button hands both values to the manager and shows the loading
 * layout again until the payment result arrives. Both screens offer a help button and a phone
 * number whose tap opens one shared call dialog, which initHeader builds before any later layout
 * can use it.
 */
package com.fenrodex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.data.betting.IBettingListener;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.Constants;
import com.fenrodex.util.GlobalUtil;

public class TopUpActivity extends BaseActivity implements IBettingListener {
	
	/**
	 * Number shown as the call dialog title and dialled by its Call button. Each phone tap sets it
	 * just before showing the dialog.
	 */
	private CharSequence currentDialogTitle;
	
	/**
	 * Built once in initCallConfirmDialog and reused by the phone links on both screens.
	 */
	private AlertDialog callConfirmDialog;
	
	/**
	 * Kept so initViews, which runs after every details load, successful payment and error retry,
	 * can detach the previous watcher before adding a new one instead of stacking them.
	 */
	private TextWatcher depositWatcher;
	
	private TextWatcher cv2Watcher;
	
	@Override
	public  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader();
	}

	@Override
	public void handleEvent(DataEvent dataEvent) {

	}
	
	protected void initHeader() {
		
		// requestWindowFeature must come before the first setContentView, and setFeatureInt for
		// the custom title must come after it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.loading_screen);
		 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.simple_header);
		 
		 TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
	     titleLabel.setText(getString(R.string.topUpText));
	     
	     ImageView loading = (ImageView)findViewById(R.id.loading_image);
	     loading.setVisibility(View.VISIBLE);
	     ImageManager.showLoading(loading);
	     
	     // Built here so phone taps in either later layout find the dialog ready.
	     initCallConfirmDialog();
	     
	}
	
	 protected void showHelpAndInfo () {
    	 Intent intent = new Intent(this, HelpAndInfromationActivity.class);
     	 startActivity(intent);
     }
	 
	protected void initCallConfirmDialog() {
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only Call or Cancel closes it.
		builder.setCancelable(false)
	           .setPositiveButton(getString(R.string.call), new DialogInterface.OnClickListener() { 
	               public void onClick(DialogInterface dialog, int id) {

	               // Dials whatever number the last tap stored; for example, a stored "123" gives
	               // "tel:123".
	               String telUri = String.format("tel:%s", currentDialogTitle);

								
					    // ACTION_CALL places the call without showing the dialer first, which
					    // needs the CALL_PHONE permission.
					    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
					        
					     startActivity(intent);
	                }
	           })
	           .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           }); 

			callConfirmDialog = builder.create();
	}
	
	/**
	 * Fills the top-up form from the manager's cached card number, balance and currency, and wires
	 * its listeners. It replaces the loading layout only while contentView records that layout, so
	 * it can also be re-run on a form that is already shown.
	 */
	public void initViews() {
		
		if (contentView == R.layout.loading_screen) {
			
			 ImageView loading = (ImageView)findViewById(R.id.loading_image);
		     ImageManager.hideLoading(loading);
		     loading.setVisibility(View.INVISIBLE);
		     
		     setContentView(R.layout.top_up);
		     
		   
		}
		 	Button whILogo = (Button) findViewById(R.id.whILogo);
	    	whILogo.requestFocus();
	    	whILogo.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			    	
			    	AnalitycsManager.getInstance().trackClickEvent(TopUpActivity.this,"show_help_and_info", "");
			    	
			    	showHelpAndInfo();
			    }
			});
	    	
	    	BettingDataManager manager = BettingDataManager.getInstance();
	    	
	    	TextView currentMethod = (TextView)findViewById(R.id.currentMethod);
	    	currentMethod.setText(manager.getUserCardNumber());
	    	
	    	TextView currentBalance = (TextView)findViewById(R.id.currentBalance);
	    	// Shows the currency symbol followed by the balance formatted with the pattern 0.00.
	    	currentBalance.setText(String.format("%s %s", 
	    			GlobalUtil.getCurrencySymbol(manager.getUserCurrency()), 
	    			GlobalUtil.getNumberInFormat(manager.getUserBalance(), "0.00")));
	    	
	    	TextView userCurrency = (TextView)findViewById(R.id.userCurrency);
	    	userCurrency.setText(GlobalUtil.getCurrencySymbol(manager.getUserCurrency()));
	    	
	    	final String strOutside = getString(R.string.phoneOutside);
		    
		    ClickableSpan phone = new ClickableSpan() {
			    
		        @Override
		        public void onClick(View widget) {
		        	AnalitycsManager.getInstance().trackClickEvent(TopUpActivity.this,"call_phone_outside", "");

		        	currentDialogTitle = strOutside;
		        	callConfirmDialog.setTitle(currentDialogTitle);
		        	callConfirmDialog.show();
		        }

		    };
		    
		    SpannableString spannableString = new SpannableString(strOutside);
		    spannableString.setSpan(phone, 0, strOutside.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		    
		    TextView outsideButton = (TextView) findViewById(R.id.phoneOutside);
		    outsideButton.setText(spannableString);
		    
		    MovementMethod mMetod = outsideButton.getMovementMethod();
		    // A ClickableSpan only receives taps while the TextView uses LinkMovementMethod, so it
		    // is installed here when links are clickable.
		    if ((mMetod == null || !(mMetod instanceof LinkMovementMethod))) {
		        if (outsideButton.getLinksClickable()) {
		        	outsideButton.setMovementMethod(LinkMovementMethod.getInstance());
		        }
		    }
		    
		    outsideButton.setOnClickListener(new OnClickListener() {
				    public void onClick(View v) {
				    	// When LinkMovementMethod is active the span has already shown the dialog,
				    	// so this listener returns early to avoid tracking and showing it twice.
				    	// It acts only when the movement method was not installed.
				    	if (((TextView) v).getMovementMethod() instanceof LinkMovementMethod) return;
				    	AnalitycsManager.getInstance().trackClickEvent(TopUpActivity.this,"call_phone_outside", "");

				    	currentDialogTitle = strOutside;
				    	callConfirmDialog.setTitle(currentDialogTitle);
				    	callConfirmDialog.show();
				    }
				});
		    
		    final EditText deposit = (EditText) findViewById(R.id.depositTextBox);
		    // Drops the watcher from an earlier initViews run before the text is changed or a new
		    // watcher is added.
		    deposit.removeTextChangedListener(depositWatcher);
		    
		    if (manager.isTopUpFromBetSlip()) {
		    	
		    	View view = findViewById(R.id.makeTopUptext);
		    	view.setVisibility(View.VISIBLE);
		    	
		    	view = findViewById(R.id.deviderAfterTopUpText);
		    	view.setVisibility(View.VISIBLE);
		    	
		    	// Suggests the shortfall, total stake minus balance. For example, a stake of 10
		    	// and a balance of 3.5 give 6.5, formatted with the pattern 0.00.
		    	String depositStr = GlobalUtil.getNumberInFormat(new Float(manager.getTotalStake() - new Float(manager.getUserBalance()) ).toString(), "0.00");
		    	
		    	// Set while no deposit watcher is attached, so this text skips the input checks
		    	// below.
		    	deposit.setText(depositStr);	    	
		    }
		    
		    deposit.addTextChangedListener(depositWatcher = new TextWatcher() {
		    	  // Last accepted text, restored whenever an edit is rejected. It starts empty, so
		    	  // a first invalid edit clears the box.
		    	  String str = "";
		    	
		    	  @Override
		    	  public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	      
		              // No need to implement anything for this method
		              
		          }
		    	  
		    	  @Override
		           public void beforeTextChanged(CharSequence s,
		                   int start, int count, int after) {
		               
		               // No need to implement anything for this method. 
		           }

		    	  @Override
		    	  public void afterTextChanged(Editable s) {
		              
		              // up to 5 integer digits and up to 2 decimals; otherwise restore the last valid text
		              if (!s.toString().matches("^\\d{0,5}\\.?\\d{0,2}$")) {
		            	  
		            	  // Changing s inside afterTextChanged fires this method again, so each
		            	  // correction is checked once more. The restored text matches and is
		            	  // stored again unchanged.
		            	  s.replace(0, s.length(), str);
		            	  
		              } else if (s.toString().length() == 2 && s.charAt(0) == '0' && s.charAt(1) != '.') {
		            	  
		            	  // Blocks a leading zero before a digit: typing 5 after 0 gives 05, which
		            	  // is cut back to 0.
		            	  s.delete(s.length() - 1, s.length());
		            	  
		              } else {
		            	  
		            	  if (s.toString().length() > 0 && s.charAt(0) == '.') {
			            	  
			            	  // For example, .5 becomes 0.5. The insert re-enters this method,
			            	  // which then stores 0.5.
			            	  s.insert(0, "0");
			            	  
			              }
		            	  
		            	  // The pattern alone lets six or seven digits through without a dot,
		            	  // because the decimal group can also match digits; for example, 123456
		            	  // splits as 12345 and 6. This check rejects such text, so whole amounts
		            	  // stay at five digits.
		            	  if (s.toString().length() > 5 && !s.toString().contains(".")) {
		            		  s.replace(0, s.length(), str);
		            	  } else {
		            		  str = s.toString();  
		            	  }
		              }
		              
		              
		          }
		      });
		    
		    final EditText cv2 = (EditText) findViewById(R.id.cv2TextBox);
		    cv2.removeTextChangedListener(cv2Watcher);
		    
		    cv2.addTextChangedListener(cv2Watcher = new TextWatcher() {
		    	  // Previous text, used to tell an edit that adds characters from one that removes
		    	  // them.
		    	  String str = "";
		    	  
		    	  @Override
		    	  public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	      
		              // No need to implement anything for this method
		              
		          }
		    	  
		    	  @Override
		           public void beforeTextChanged(CharSequence s,
		                   int start, int count, int after) {
		               
		               // No need to implement anything for this method. 
		           }

		    	  @Override
		    	  public void afterTextChanged(Editable s) {
		              
		              // Checks only when the text got longer, and then only its final character
		              // against Constants.cv2Chars. Edits that keep or shrink the length pass
		              // through unchecked.
		              if (s.toString().length() > str.length() && !GlobalUtil.isArrayContainsChar(Constants.cv2Chars, s.charAt(s.length() - 1))) {
		            	  
		            	  s.delete(s.length() - 1, s.length());
		            	  
		              } 
		              // Stored after any trim, so the next length comparison uses the accepted
		              // text.
		              str = s.toString();
		              
		          }
		      });
		    
		     Button depositButton = (Button) findViewById(R.id.depositButton);
		     depositButton.setOnClickListener(new OnClickListener() {
				    public void onClick(View v) {
				    	
				    	AnalitycsManager.getInstance().trackClickEvent(TopUpActivity.this,"deposit_process", "");
				    	
				    	// The checks run in order: deposit empty, CV2 empty, CV2 not exactly three
				    	// characters. The payment starts only when all three pass.
				    	if (deposit.getText().toString() != null && deposit.getText().length() != 0) {
				    		if (cv2.getText().toString() != null && cv2.getText().length() != 0) {
				    			if (cv2.getText().length() != 3) {
				    				
				    				//show alert message(Cv2 must contain three digits)
				    				 showAlertView(getString(R.string.topUp), getString(R.string.cv2ThreeDigits));
				    				
				    			} else {
				    				makePayment();
				    			}
				    			
				    		} else {
				    			//show alert message(Cv2 Field is empty)
				    			showAlertView(getString(R.string.topUp), getString(R.string.cv2FieldEmpty));
				    			
				    		}
				    	} else {
				    		
				    		//show alert message(Deposit Field is empty)
				    		 showAlertView(getString(R.string.topUp), getString(R.string.depositFieldEmpty));
				    		
				    	}
				    	
				    }
				});
	}
	
	/**
	 * Shows a message dialog with a single button that only dismisses it.
	 */
	protected void showAlertView(String title, String message) {
		
		  AlertDialog alert;
		  
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle(title);
		  builder.setMessage(message);
		  builder.setNegativeButton(getString(R.string.dialogOkButton), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	               dialog.dismiss();
	           }
		  });
		  
		  alert = builder.create();
		  alert.show();
		  
	}
	
	/**
	 * Replaces the screen with the no-card layout, sets the title bar text, and wires the help
	 * button, the registration link and the phone link. Unlike initViews, it always calls
	 * setContentView.
	 */
	public void initNoPaymentViews() {
		
			if (contentView == R.layout.loading_screen) {
				
			     ImageView loading = (ImageView)findViewById(R.id.loading_image);
			     ImageManager.hideLoading(loading);
			     loading.setVisibility(View.INVISIBLE);
			   
			}
			
		    TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
		    titleLabel.setText(getString(R.string.noCardRegistered));
			
			setContentView(R.layout.no_payment_details);
			
		 	Button whILogo = (Button) findViewById(R.id.whILogo);
	    	whILogo.requestFocus();
	    	whILogo.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			    	
			    	AnalitycsManager.getInstance().trackClickEvent(TopUpActivity.this,"show_help_and_info", "");
			    	
			    	showHelpAndInfo();
			    }
			});
	    	
      		TextView linkWH = (TextView) findViewById(R.id.mobileLink);
      		linkWH.setOnClickListener(new OnClickListener() {
      		    public void onClick(View v) {
      		    	
      		    	String uriStr = "https://mobet.williamhill.com/#!/iphone/acc/en-gb?action=GoRegister&affiliateID=YOUR_AFFILIATE_ID";
      		    	
      		    	// Opens the registration page in whatever app handles ACTION_VIEW for this
      		    	// URI.
      		    	Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uriStr));
      		    	startActivity(intent);
      		    	
      		    }
      		});
		    
      		final String strOutside = getString(R.string.phoneOutside);
		    
		    // Uses the same arrangement of span, movement method and fallback listener as
		    // initViews, so a tap shows the call dialog only once.
		    ClickableSpan phone = new ClickableSpan() {
			    
		        @Override
		        public void onClick(View widget) {
		        	
		        	AnalitycsManager.getInstance().trackClickEvent(TopUpActivity.this,"call_phone_outside", "");
		        	
		        	currentDialogTitle = strOutside;
		        	callConfirmDialog.setTitle(currentDialogTitle);
		        	callConfirmDialog.show();
		        }

		    };
		    
		    SpannableString spannableString = new SpannableString(strOutside);
		    spannableString.setSpan(phone, 0, strOutside.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		    
		    TextView outsideButton = (TextView) findViewById(R.id.phoneOutside);
		    outsideButton.setText(spannableString);
		    
		    MovementMethod mMetod = outsideButton.getMovementMethod();
		    if ((mMetod == null || !(mMetod instanceof LinkMovementMethod))) {
		        if (outsideButton.getLinksClickable()) {
		        	outsideButton.setMovementMethod(LinkMovementMethod.getInstance());
		        }
		    }
		    
		    outsideButton.setOnClickListener(new OnClickListener() {
				    public void onClick(View v) {
				    	
				    	if (((TextView) v).getMovementMethod() instanceof LinkMovementMethod) return;
				    	AnalitycsManager.getInstance().trackClickEvent(TopUpActivity.this,"call_phone_outside", "");
				    	
				    	currentDialogTitle = strOutside;
				    	callConfirmDialog.setTitle(currentDialogTitle);
				    	callConfirmDialog.show();
				    }
				});
		    
		
	}
	
	/**
	 * Stores the deposit and CV2 in the manager so an error retry can put them back into the
	 * rebuilt form. It then starts the payment with this activity as listener and shows the
	 * loading layout until handleBettingEvent gets the result.
	 */
	private void  makePayment() {
		
		BettingDataManager manager = BettingDataManager.getInstance();
		
		EditText depositTextBox = (EditText) findViewById(R.id.depositTextBox);
		EditText cv2TextBox = (EditText) findViewById(R.id.cv2TextBox);
		
		String depositText = depositTextBox.getText().toString();
		String cv2Text = cv2TextBox.getText().toString();
		
		manager.setDepositText(depositText);
		manager.setCv2Text(cv2Text);
		
		manager.doMakePayment(depositText, cv2Text, this);
		
		setContentView(R.layout.loading_screen);
		
		ImageView loading = (ImageView)findViewById(R.id.loading_image);
	    loading.setVisibility(View.VISIBLE);
	    ImageManager.showLoading(loading);
	    
	}
	
	@Override
	public void invalidate() {
		
	}
	
	
	@Override
	protected final void onResume() {
		super.onResume();
		// Details are fetched on every resume, so returning from the help screen, the dialer or
		// the browser rebuilds the screen from newly requested data.
		loadData();
	}
	
	private void loadData() {
		
		 BettingDataManager manager = BettingDataManager.getInstance();
		 manager.doGetPaymentDetails(this);
		
	}

	/**
	 * Handles manager callbacks. A nonzero errorCode means failure; otherwise the operation value
	 * picks which success path runs.
	 */
	@Override
	public void handleBettingEvent(int operation, Object data, int errorCode) {
		
			if (errorCode != 0) {
				
				// 67: no payment card registered
				if (errorCode == 67) {
					initNoPaymentViews();
				} else {
					
					AlertDialog alert;
					 
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.topUpError));
					// The error data is rendered as HTML in the dialog message.
					builder.setMessage(Html.fromHtml(data.toString()));
					
					builder.setNegativeButton(TopUpActivity.this.getString(R.string.dialogOkButton), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				               dialog.dismiss();
				               
				               // The form is rebuilt only if the failure left the loading layout
				               // up, as after makePayment. Otherwise OK just closes the dialog.
				               if (contentView == R.layout.loading_screen) {
					               
					               BettingDataManager manager = BettingDataManager.getInstance();
				    	    	   
					    	       ImageView loading = (ImageView)findViewById(R.id.loading_image);
					    	       ImageManager.hideLoading(loading);
					    	       loading.setVisibility(View.INVISIBLE); 
				    	    	   
					    	     setContentView(R.layout.top_up);
					    	     initViews();
					    	    	
					    	     // The values are restored after initViews attaches its watchers,
					    	     // so they go through the same input checks as typed text.
					    	     EditText cv2 = (EditText)findViewById(R.id.cv2TextBox);
					    	     cv2.setText(manager.getCv2Text());
					    	    	
					    	     EditText deposit = (EditText)findViewById(R.id.depositTextBox);
					    	     deposit.setText(manager.getDepositText());
					    	    	
				               }
				           }
					});
					
					alert = builder.create();				
					alert.show();
					  
				}
				
			} else {
				
				// 2: payment details loaded, 3: payment made
				if (operation == BettingDataManager.EXTERNAL_OPERATION_GET_PAYMENT_DETAILS) {
					initViews();
				} else if (operation == BettingDataManager.EXTERNAL_OPERATION_MAKE_PAYMENT) {
					// initViews re-reads the card number, balance and currency from the manager,
					// so the form shows whatever the manager holds once the payment callback
					// arrives.
					showAlertView(getString(R.string.information), getString(R.string.topUpSuccess));
		    		
					initViews();
				}
			}
	}

}

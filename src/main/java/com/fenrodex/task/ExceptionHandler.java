/*
 * Turns exceptions reported by the background tasks into feedback on the current activity: network
 * failures and format failures each raise an alert dialog, and other exceptions show a short
 * toast. One shared instance keeps a haveEx flag so only one alert is open at a time; building a
 * dialog sets it, and the dialog's button, cancel and key listeners clear it. Afterwards a current
 * BaseActivity is told either that the connection was lost or to hide its loading indicator.
 */
package com.fenrodex.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.activity.BaseActivity;
import com.fenrodex.activity.BetSlipActivity;
import com.fenrodex.activity.LogInOutActivity;
import com.fenrodex.activity.OpenBetsActivity;
import com.fenrodex.activity.OpenBetsDetailActivity;
import com.fenrodex.activity.SelfTestActivity;
import com.fenrodex.activity.TopUpActivity;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class ExceptionHandler {

    private static ExceptionHandler instance;
    
    /**
     * True while an alert raised here is open; both dialog branches skip building a new alert
     * while it is set.
     */
    private boolean haveEx = false;
    
    private ExceptionHandler() {
        
    }
    
    /**
     * Created on the first call and shared by every caller, which is what lets haveEx hold across
     * tasks.
     */
    public static ExceptionHandler getInstance() {
        if(instance == null) {
            instance = new ExceptionHandler();
        }
        return instance;
    }
    
    /**
     * Only the first element of exceptions is examined, and a null array does nothing; isCancelled
     * suppresses dialogs and toasts but not the loseConnection or hideLoading call at the end.
     */
    public void handle(final boolean isCancelled, final boolean quit, final Exception... exceptions) {
        if(exceptions != null) {
            final Throwable e = exceptions[0];
            final Context context = ContextHolder.getInstance().getCurrentActivity();
            Log.d("ex_handl",Log.getStackTraceString(e));
            if (e instanceof IOException
                    || e instanceof SocketTimeoutException
                    || e instanceof SocketTimeoutException
                    || e instanceof UnknownHostException
                    ) {
                if (!isCancelled && !haveEx) {
                    haveEx = true;
                    final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
                    // Login, open bets, top-up and bet slip screens get an untitled dialog with a
                    // login error text instead of the generic offline title and message.
                    if(context instanceof LogInOutActivity || context instanceof OpenBetsActivity ||
                    		context instanceof OpenBetsDetailActivity || context instanceof TopUpActivity
                    		|| context instanceof BetSlipActivity){
                    	myAlertDialog.setTitle("");
                        myAlertDialog.setMessage(context.getString(R.string.whErrorLogin));
                    } else {
                    	 myAlertDialog.setTitle(context.getString(R.string.offlineErrorTitle));
                         myAlertDialog.setMessage(context.getString(R.string.offlineErrorMessage));
                    }
                    myAlertDialog.setNeutralButton(context.getString(R.string.dialogOkButton), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface arg0, final int arg1) {
                        	ExceptionHandler.getInstance().clearHaveEx();
                            arg0.dismiss();
                        }
                    });
                  myAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                  	
                  	@Override
                  	public void onCancel(final DialogInterface dialog) {
                  		ExceptionHandler.getInstance().clearHaveEx();						
                  		dialog.dismiss();		
                  	}
                  });
                  // Any key event clears the flag, and returning false leaves the key to normal
                  // handling, so Back still cancels the dialog.
                  myAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

					@Override
					public boolean onKey(DialogInterface dialoginterface, int i,
							KeyEvent keyevent) {
						ExceptionHandler.getInstance().clearHaveEx();
						return false;
					}});
                  
                  	
                  // On SelfTestActivity the dialog is built but never shown, so the flag is reset
                  // at once; otherwise it would stay true with no listener to clear it and would
                  // block every later alert.
                  if(!(context instanceof SelfTestActivity)) {
                  myAlertDialog.show();
                  } else {
                  haveEx = false;
                  }
                }
            } else if (e instanceof MalformedURLException
                    || e instanceof JSONException || e instanceof StringIndexOutOfBoundsException) {
                if (!isCancelled && !haveEx) {
                	haveEx = true;
                    final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
                    myAlertDialog.setMessage(context.getString(R.string.wrongFormat));
                    myAlertDialog.setNegativeButton(context.getString(R.string.dialogOkButton), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface arg0, final int arg1) {
                        	ExceptionHandler.getInstance().clearHaveEx();
                            arg0.dismiss();
                        }
                    });
                    myAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(final DialogInterface dialog) {
							ExceptionHandler.getInstance().clearHaveEx();
							dialog.dismiss();
						}
					});
                    myAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

						@Override
						public boolean onKey(final DialogInterface dialoginterface, final int i,
								final KeyEvent keyevent) {
							ExceptionHandler.getInstance().clearHaveEx();
							return false;
						}});
                    myAlertDialog.show();
                }
            } else if (e instanceof OutOfMemoryError) {
                System.gc();
            } else {
                // Display non-quiting errors as a toast pop up.
                if (!isCancelled){
                    // Other exception types get a toast of their toString text with no haveEx
                    // guard, so repeated errors each show one.
                    Toast.makeText(ContextHolder.getInstance().getContext(), exceptions[0].toString(), Toast.LENGTH_SHORT).show();
                }
            }

            // SocketTimeoutException extends InterruptedIOException in java.io, so a timeout is
            // excluded here: it gets the offline dialog above but reaches hideLoading, while an
            // UnknownHostException or other IOException calls loseConnection.
            if ((e instanceof IOException || e instanceof SocketTimeoutException || e instanceof UnknownHostException)
                    && !(e instanceof InterruptedIOException)) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).loseConnection();
                }
            } else {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideLoading();
                }
            }

        }
    }
    
    public void clearHaveEx() {
    	haveEx = false;
    }
}

/*
 * Lets a user ask for a forgotten account password by username and email, or write to support via
 * an email app instead. The send button posts both fields to the configured URL in a
 * SingleDataTask, parses the XML reply into a success flag and delivers it back through
 * handleEvent as GET_FORGOTTEN_PASS_DATA. handleEvent then either shows the confirmation and hides
 * the form or shows the mismatch message in red. initViews runs on each resume, so the click
 * listeners are set again every time the screen returns.
 */
package com.fenrodex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.http.HttpClient;
import com.fenrodex.task.DataConsumer;
import com.fenrodex.task.DataEvent;
import com.fenrodex.task.DataOperation;
import com.fenrodex.task.SingleDataTask;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.xml.RPXMLParser;
import com.fenrodex.xml.handler.SendEmailXMLHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class RPForgottenPassActivity extends Activity implements DataConsumer {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.rp_forgotten_pass);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.simple_header);
		TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.forgottenPasswordHeader));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initViews();
	}
	
	private void initViews() {
		
		// Opens an email chooser addressed to the support address from resources, with a preset
		// subject and body.
		LinearLayout layout = (LinearLayout) findViewById(R.id.emailRPButton);
		layout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("plain/text");
				i.putExtra(android.content.Intent.EXTRA_EMAIL,
		    			new String[]{RPForgottenPassActivity.this.getString(R.string.infoRPL)});
				i.putExtra(Intent.EXTRA_SUBJECT, RPForgottenPassActivity.this.getString(R.string.forgottenPasswordHeader));
		    	i.putExtra(Intent.EXTRA_TEXT, RPForgottenPassActivity.this.getString(R.string.forgottenPassRPText));
		    	startActivity(Intent.createChooser(i,""));
			}
		});
		
		final EditText email = (EditText) findViewById(R.id.emailTextbox);
		final EditText username = (EditText) findViewById(R.id.userNameTextbox);
		Button button = (Button) findViewById(R.id.sendButton);
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Both fields must be non-empty before any request is sent; whitespace-only input
				// passes this check. Otherwise an alert is shown and no network call happens.
				if(!email.getText().toString().equals("") && !username.getText().toString().equals("")) {
					DataOperation dataOperation = new DataOperation() {
						
						// Runs inside SingleDataTask; the values are escaped with replaceForURL
						// before being sent as the login and email form pairs.
						public Object launch() throws IOException, JSONException {
							String url = ConfigurationManager.getInstance().getForgottenRPPassUrl();
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("login",GlobalUtil.replaceForURL(username.getText().toString())));
							nameValuePairs.add(new BasicNameValuePair("email",GlobalUtil.replaceForURL(email.getText().toString())));
							HttpClient client = HttpClient.getInstance();				
							String xml = client.post(url, nameValuePairs);
							RPXMLParser parser = new RPXMLParser();
							SendEmailXMLHandler handler = new SendEmailXMLHandler();
							parser.parceString(xml, handler);
							// The handler's success flag becomes the event data that handleEvent
							// reads as a Boolean.
							return handler.isSuccessful();
						}
						
						public int getEventType() {
							return DataEvent.GET_FORGOTTEN_PASS_DATA;
						}
					};
					
					// This activity is passed as the consumer, so the result arrives in
					// handleEvent below.
					SingleDataTask dataTask = new SingleDataTask(RPForgottenPassActivity.this);
					dataTask.execute(dataOperation);
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(RPForgottenPassActivity.this);
					builder.setTitle(R.string.forgottenPassInncorH);
					builder.setMessage(R.string.forgottenPassInncor);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		});
	}
		
	public void handleEvent(DataEvent event) {
		if(event.getType() == DataEvent.GET_FORGOTTEN_PASS_DATA) {
			Boolean isSuccessful = (Boolean) event.getData();
			// Success replaces the texts with the sent confirmation and hides every input, the
			// send button, the bottom text and the support-email button, so no second request can
			// be sent.
			if(isSuccessful) {
				TextView textView = (TextView) findViewById(R.id.rpForgottenTextHeader);
				textView.setText(getString(R.string.emailSent));
				textView.setTextColor(getResources().getColor(R.color.black));
				textView.setVisibility(View.VISIBLE);
				
				TextView textView1 = (TextView) findViewById(R.id.rpForgottenText);
				textView1.setTextColor(getResources().getColor(R.color.black));
				textView1.setText(getString(R.string.emailSentText));
				
				findViewById(R.id.emailTextbox).setVisibility(View.GONE);
				findViewById(R.id.userNameTextbox).setVisibility(View.GONE);
				findViewById(R.id.sendButton).setVisibility(View.GONE);
				findViewById(R.id.rpForgottenBotom).setVisibility(View.GONE);
				findViewById(R.id.emailRPButton).setVisibility(View.GONE);
			}else {
				// Failure leaves the form visible for another try, turns both texts red and shows
				// the fuller bottom explanation.
				TextView textView = (TextView) findViewById(R.id.rpForgottenTextHeader);
				textView.setVisibility(View.VISIBLE);
				textView.setTextColor(getResources().getColor(R.color.red));
				textView.setText(getString(R.string.forgottenPassInncorL));
				
				TextView textView1 = (TextView) findViewById(R.id.rpForgottenText);
				textView1.setTextColor(getResources().getColor(R.color.red));
				textView1.setText(getString(R.string.forgottenPassNoMatch));
				
				TextView textView2 = (TextView) findViewById(R.id.rpForgottenBotom);
				textView2.setText(getString(R.string.rpForgottenBotomFull));
				
			}
		}
	}

	/**
	 * No-op; DataConsumer requires it but this screen has nothing to redraw.
	 */
	public void invalidate() {}
}

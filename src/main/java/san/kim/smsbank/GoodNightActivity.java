/*
 * Lists good-night message texts in a ListView. They are loaded over HTTP from the good night
 * category, or taken from the built-in offlineMessages when the request throws or returns anything
 * but 200. onCreate sets up an ad, a footer rating button and an item click that opens a messaging
 * app, then runs a single SMSTask. That task shows a progress dialog on the UI thread and fills
 * smsStrList from the response on a worker thread. Back on the UI thread it attaches the adapter
 * and closes the dialog.
 */
package san.kim.smsbank;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import san.kim.smsbank.sms.SMSReaderListAdapter;
import san.kim.smsbank.sms.SMSStructure;

public class GoodNightActivity extends Activity{
	SMSReaderListAdapter _adapter;
	ListView smsListView;
	int count = 0;
	/**
	 * Written by preparesmsStrList in the background and read in onPostExecute; the AsyncTask
	 * ordering between those two steps is what makes the appended entries visible without
	 * synchronisation.
	 */
	List<SMSStructure> smsStrList = new ArrayList<SMSStructure>();
	/**
	 * Each entry ends with sms_end. The single space after the trailing "sms_end " is skipped
	 * as blank.
	 */
	String offlineMessages = "Zindagi me kamyabi ki MANZIL k liye KHUWAB zarori hai Or khuwab dekhne k liye NEEND! Tu apni MANZIL ki pehli siri charho! Aur. . . . , So Jao GOOD NIGHT. sms_end "
	+ "Let the sweetest person come to your dreams tonight\u00e2\u20ac\u00a6. But do not make it a habit because I am not free every night . Good night and have a nice dreams !! sms_end "
			+ "My heart Reacted\u00e2\u20ac\u00a6. My eyes Detected\u00e2\u20ac\u00a6. Between Thousands were Rejected.... But only U were Selected to be.... my sweetest love 4Ever!! Good Night. sms_end "
			+ "Dfrnt styls of gud ni8 Dad-gud ni8 son, Frnd-gud ni8 yaar, Lover-gud ni8 janu, But Mom-So ja kamine, phone wali se subha baat kr lena. Mom alwys rocks. sms_end "
			+ "Aakash ke taro me khoya hai jaha sara, Lagta he pyara ek ek tara, Un taro me sabse pyara hai ek sitara, Jo is wakt pad raha hai sms hamara... Gud nite ! sms_end "
			+ "Moon is happy and Sun is upset, why ? Because sun is missing you, And moon is gonna be with you, For the rest of the night, Have a great and a wonderful night. GOOD NIGHT sms_end "
			+ "I wish God made me an SMS, so that I can reach you in Seconds, Cost you nothing, you will read me and I could see you smiling which is worth millions for me!!! Good Morning and Smile For Me!!! sms_end "
			+ "Black sky wd sweet solo moon, wd millions of stars brings U silent hours 2 take a nice rest. good night. sms_end "
			+ "Ho Mubarak Apko Ye Suhani Raat, Mile Khwabo Me B Khuda Ka Sath, Khule Jab Apki Aankhe To, Dhero Khushiya Ho Apke Sath.Gni8 sms_end "
			+ "Go 2 bed, Off d light, Out of tension, Dreams come true, Sounds Sleeping, Awake early, Have a beautiful tomorrow. GOOD NI8 sms_end ";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_night);
		Log.d("robin", "asdfa");
		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		smsListView = findViewById(R.id.sms_listview);
		smsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the displayed text of the tapped row's sms_des view, so the draft gets the
				// row's visible text rather than an entry looked up by position.
				String sms = ((TextView) view.findViewById(R.id.sms_des))
						.getText().toString();
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", sms);
				// This type together with the sms_body extra targets an SMS compose screen
				// prefilled with the text; a missing handler is swallowed by MyStartActivity.
				sendIntent.setType("vnd.android-dir/mms-sms");
				MyStartActivity(sendIntent);

			}
		});
		Button rateButton = new Button(this);
		rateButton.setText("Rate us on marketplace");
		// The footer is attached before the adapter is set in onPostExecute, the order older
		// ListView versions (below API 19) insisted on.
		smsListView.addFooterView(rateButton);

		rateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=san.kim.smsbank"));
				// Falls back from the market: URI to the https store URL only when no activity
				// resolves the first one.
				if (!MyStartActivity(intent)) {
					intent.setData(Uri
							.parse("https://play.google.com/store/apps/details?id=san.kim.smsbank"));
					MyStartActivity(intent);
				}
			}

		});

		// Gets the ConnectivityManager
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// check the connectivity of the network and get the sms from the
		// internet
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// The same task runs whether or not a connection is reported; the else branch differs only
		// by the toast, and the task itself falls back to offlineMessages on any failure.
		if (networkInfo != null && networkInfo.isConnected()) {
			SMSTask task = new SMSTask();
			task.execute();
		} else {
			SMSTask task = new SMSTask();
			task.execute();

			Context context = getApplicationContext();
			CharSequence text = "It seems network is down! please connect to internet in order to get the latest messages";
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			Toast toast1 = Toast.makeText(context, text, duration);
			toast1.show();
			toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
		}

	}

	/**
	 * Turns ActivityNotFoundException into a false return so callers can react; any other
	 * exception from startActivity is not caught.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Executed once from onCreate with no arguments; the returned String is whichever text was
	 * parsed into smsStrList.
	 */
	private class SMSTask extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog;
		String response = "";

		@Override
		protected void onPreExecute() {

			// Created and shown on the UI thread before the background work begins;
			// setCanceledOnTouchOutside(false) keeps taps outside it from closing it.
			Dialog = new ProgressDialog(GoodNightActivity.this);
			Dialog.setMessage("Please wait while messages are loading....");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();
		}

		/**
		 * Reads the body in 4096-byte chunks until read returns -1 or 0, then decodes it with the
		 * default charset. A null entity throws NullPointerException, which
		 * doInBackground catches.
		 */
		protected String getTextFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
			InputStream in = entity.getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n = 1;
			while (n > 0) {
				byte[] b = new byte[4096];
				n = in.read(b);
				if (n > 0)
					out.write(b, 0, n);
			}
			in.close();
			return out.toString();
		}

		@Override
		protected String doInBackground(String... urls) {
			String responseFromServer = "";
			try {
				// urls is empty because execute() gets no arguments; this logs the array
				// reference, not a URL.
				Log.i("inside doInBackgroup", urls.toString());
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				// the space in the category name has to be percent-encoded
				HttpGet httpGet = new HttpGet(
						"http://smsbank-service.example/service/message/good%20night");

				HttpResponse response = httpClient.execute(httpGet,
						localContext);

				HttpEntity entity = response.getEntity();
				// The whole body is consumed before the status is known, so on a non-200 reply it
				// is read and then dropped for offlineMessages.
				responseFromServer = getTextFromEntity(entity);
				// After the body is read the client's connections are released; getStatusLine
				// below uses the response already in memory.
				httpClient.getConnectionManager().shutdown();
				Log.i("got the sms text from internet", responseFromServer);
				Integer statusCode = response.getStatusLine().getStatusCode();
				Log.i("running in live mode", responseFromServer);
				Log.d("header value is :", statusCode.toString());
				if (statusCode!= 200) {
					Log.i("status code is not 200", statusCode.toString());
					preparesmsStrList(offlineMessages);
					responseFromServer = offlineMessages;
				} else {
					// Only a 200 reply's body is parsed.
					preparesmsStrList(responseFromServer);
				}

			} catch (Exception e) {
				// Reached on a failure in the request, the body read (a null entity included) or
				// the status lookup. preparesmsStrList never throws out, so no server entries were
				// added before this, and only the offline set is appended.
				preparesmsStrList(offlineMessages);
				responseFromServer = offlineMessages;
			}
			// Always non-null: it is initialised to "" and each path sets it to a non-null string.
			return responseFromServer;
		}

		/**
		 * Appends to smsStrList without clearing it; pieces are not trimmed, and blank ones are
		 * skipped. For example, "x sms_end y sms_end " yields "x " and " y ".
		 */
		private void preparesmsStrList(String smsSet) {
			try {
				Log.d("sms string value is :", smsSet);
				// "sms_end" is passed as a regex but contains no metacharacters, so it splits on
				// the literal marker; a non-blank tail after the last marker is kept as an entry.
				String[] oneSms = smsSet.split("sms_end");
				for (String str : oneSms) {
					if (str.trim().length() == 0)
						continue;
					Log.d("one sms is :", str);
					SMSStructure smsStructure = new SMSStructure();
					smsStructure.setSmsDescription(str);
					smsStrList.add(smsStructure);
					Log.d("smsStructure : ", smsStructure.getSmsDescription());
					Log.d("list value is", smsStrList.toString());
				}
				// Counts completed calls, so one parse adds one whatever the number of entries.
				count++;
			} catch (Exception e) {
				Log.d("error while preparing smsStrList :", e.toString());
			}
		}

		/**
		 * Called on the UI thread with doInBackground's result; the adapter is attached before the
		 * dialog is dismissed.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {

				Log.d("inside post execute", "as");
				if (result != null) {

					if (smsStrList != null) {
						_adapter = new SMSReaderListAdapter(
								GoodNightActivity.this, smsStrList);
						smsListView.setAdapter(_adapter);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {

				// If the activity's window has already gone when the task completes, dismiss can
				// throw; the empty catch discards that exception.
				Dialog.dismiss();

			} catch (Exception e) {
			}

		}
	}
}

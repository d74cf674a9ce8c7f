/*
 * Shows a scrollable list of short message texts, fetched over HTTP from the funny category and
 * replaced by the built-in offlineMessages whenever the request fails or does not answer 200.
 * onCreate wires up the list, a footer rating button and an ad, then starts one SMSTask. The task
 * shows a progress dialog, downloads the text on a worker thread, splits it into smsStrList, and
 * binds that list to the ListView back on the UI thread. Tapping an entry hands its text to a
 * messaging app, and the footer opens the store page for this package.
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

public class FunnyActivity extends Activity {
	SMSReaderListAdapter _adapter;
	ListView smsListView;
	int count = 0;
	/**
	 * Filled only by preparesmsStrList on the AsyncTask worker thread and read by onPostExecute
	 * afterwards; AsyncTask makes writes done in doInBackground visible in onPostExecute, so no
	 * locking is used.
	 */
	List<SMSStructure> smsStrList = new ArrayList<SMSStructure>();
	/**
	 * Entries are separated by the sms_end marker, the format preparesmsStrList splits on. The
	 * single space left after the last "sms_end " is skipped as blank.
	 */
	String offlineMessages = "Birdy birdy in the sky Dropped a poopy in my eyes, I do not worry I do not cry I am just happy that cows don't fly! sms_end "
			+ "In a train, ticket checker to a saint: Ticket please! Saint: I don't have. TT: Where do you want to go? Saint: Lord Ram's birth place, Ayodhya! TT: Come, lets go! Saint: Where? TT: Lord Krishna'a birth place, Jail. sms_end "
			+ "One boy went to meet his girlfriend when he came back at home mom asked kahaan gaey they ? boy:us se milney mom: kis liye? boy: haan bohat kiss liye:D sms_end "
			+ "Girl before finding her Love: He should love me more and more everyday He should never let me sad He should always understand me He should be perfect !! . After finding her boyfriend: So what if he is not loving me unconditional, I understand and love him anyway So what if he is sometimes makes me sad, that is ok, still he is the best for me! So what if he is not fully understanding me, I will understand him So what if he is not perfect, I am not perfect too! sms_end "
			+ "Any man who can drive safely while kissing a pretty girl is simply not giving the kiss the attention it deserves. sms_end "
			+ "If I was an artist, you would be my picture! If I was a poet, you would be my inspiration! If I was an author you would be my story! But I'm only a cartoonist! sms_end "
			+ "Kiss Is The Key Of Love, Love Is The Lock Of Marriage, Marriage Is The Box Of Children, And too many Children means more Problem for the world So Please Stop Kissing and Save the world for a while... sms_end "
			+ "Exams are like girl friends - difficult 2 understand - too many questions - more explanations are needed And results are most of the time failure... sms_end "
			+ "Can v do romance in the evening today? I'm in a good mood Just a little bit of kissing and biting reply me soon! urs lovingly \"MOSQUITO\" sms_end "
			+ "Never miss an opportunity to say \"I love you\" to someone you really really like say it directly or indirectly, coz it is not everyday you will meet the person who has the magic power to let you fall in love with. Good Luck with finding the right person. sms_end ";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funny);
		Log.d("robin", "asdfa");
		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		smsListView = findViewById(R.id.sms_listview);
		smsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The text comes from the clicked row's sms_des view, not from smsStrList by
				// position, so what is sent is exactly what the row shows.
				String sms = ((TextView) view.findViewById(R.id.sms_des))
						.getText().toString();
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", sms);
				// ACTION_VIEW with this MIME type and the sms_body extra asks a messaging app to
				// open a draft holding the text; if no app handles it, MyStartActivity returns
				// false and the tap does nothing.
				sendIntent.setType("vnd.android-dir/mms-sms");
				MyStartActivity(sendIntent);

			}
		});
		Button rateButton = new Button(this);
		rateButton.setText("Rate us on marketplace");
		// The footer is added here, before onPostExecute calls setAdapter, which is the order
		// ListView required before API level 19.
		smsListView.addFooterView(rateButton);

		rateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=san.kim.smsbank"));
				// The market: scheme is tried first; when no app claims it, the same intent is
				// retried with the https store page, which a browser can open.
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

		// Both branches start the same task, so a request is attempted even when no active network
		// is reported, and any failure there falls back to offlineMessages; offline, the user also
		// gets the toast.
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
	 * Returns true once startActivity accepts the intent and false only for
	 * ActivityNotFoundException, so callers can try an alternative; other exceptions still
	 * propagate.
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
	 * Started with no parameters from onCreate; its String result is the text that was parsed,
	 * either the server body or offlineMessages.
	 */
	private class SMSTask extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog;
		String response = "";

		@Override
		protected void onPreExecute() {

			// onPreExecute runs on the UI thread before doInBackground, so the dialog is showing
			// before the request starts; touches outside it do not cancel it.
			Dialog = new ProgressDialog(FunnyActivity.this);
			Dialog.setMessage("Please wait while messages are loading....");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();
		}

		/**
		 * Reads the whole body in 4096-byte chunks until read returns -1 or 0, then decodes it
		 * with the platform default charset. A null entity makes getContent throw
		 * NullPointerException, which doInBackground catches.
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
				// execute() is called with no arguments, so urls is an empty array and this logs
				// only the array's identity.
				Log.i("inside doInBackgroup", urls.toString());
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				HttpGet httpGet = new HttpGet(
						"http://smsbank-service.example/service/message/funny");

				HttpResponse response = httpClient.execute(httpGet,
						localContext);

				HttpEntity entity = response.getEntity();
				// The body is read fully before the status code is checked, so a non-200 body is
				// downloaded and then replaced by offlineMessages.
				responseFromServer = getTextFromEntity(entity);
				// The status line is already held by the response object, so reading it below
				// still works after the connections are shut down.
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
					// Only a 200 reply's body is split into the list.
					preparesmsStrList(responseFromServer);
				}

			} catch (Exception e) {
				// Any exception from the request, the read (including a null entity) or the status
				// lookup lands here. preparesmsStrList catches its own errors, so nothing has been
				// appended yet, and the list ends up holding only the offline entries.
				preparesmsStrList(offlineMessages);
				responseFromServer = offlineMessages;
			}
			// Never null, because it starts as "" and every path assigns a non-null string.
			return responseFromServer;
		}

		/**
		 * Appends one SMSStructure per non-blank sms_end-separated piece to smsStrList and never
		 * clears it. Pieces keep their surrounding spaces: "a sms_end b sms_end " gives "a " and
		 * " b ".
		 */
		private void preparesmsStrList(String smsSet) {
			try {
				Log.d("sms string value is :", smsSet);
				// split takes a regex, but "sms_end" has no special characters, so it matches
				// literally; any text after the last marker becomes a final piece and is kept if
				// not blank.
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
				// Goes up once per call that finishes without an exception, not once per entry.
				count++;
			} catch (Exception e) {
				Log.d("error while preparing smsStrList :", e.toString());
			}
		}

		/**
		 * Runs on the UI thread after doInBackground returns; it sets the adapter over smsStrList
		 * first and only then dismisses the progress dialog.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {

				Log.d("inside post execute", "as");
				if (result != null) {

					if (smsStrList != null) {
						_adapter = new SMSReaderListAdapter(
								FunnyActivity.this, smsStrList);
						smsListView.setAdapter(_adapter);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {

				// dismiss can throw if the activity's window is gone by the time the task
				// finishes; the empty catch ignores that.
				Dialog.dismiss();

			} catch (Exception e) {
			}

		}
	}
}

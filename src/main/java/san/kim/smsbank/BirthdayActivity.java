/*
 * Shows a list of birthday text messages and lets the user open any of them in a messaging app as
 * a prefilled draft. onCreate sets up the ad banner, the row click handler and a footer rating
 * button, then starts SMSTask. SMSTask fetches message text over HTTP on a background thread and
 * splits it into SMSStructure items in smsStrList. On a non-200 status or any exception it uses
 * the built-in offlineMessages string instead. onPostExecute then binds smsStrList to the ListView
 * through SMSReaderListAdapter and closes the progress dialog; preparesmsStrList writes the shared
 * smsStrList and count only from doInBackground.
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
import android.widget.AdapterView;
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

public class BirthdayActivity extends Activity {

	/**
	 * Stays null until onPostExecute builds it from smsStrList.
	 */
	SMSReaderListAdapter _adapter;
	
	ListView smsListView;
	
	/**
	 * Rises by one for each preparesmsStrList call that finishes its split without an exception,
	 * so a single load leaves it at 1.
	 */
	int count =0;
	
	/**
	 * Filled in doInBackground and handed to the adapter in onPostExecute; each load appends to
	 * it.
	 */
	List<SMSStructure> smsStrList = new ArrayList<SMSStructure>();
	
    // messages are separated by the "sms_end" marker
    String offlineMessages = "if kisses were rain id send u showers, "
    		+ "if fun was time id send u hrs, if u needed a friend id send u me! *Happy Birthday To You Sweetheart*"
    		+ " sms_end " + "Its a nice feeling when you know that someone likes you, someone thinks about you, someone needs you;"
    		+ " but it feels much better when you know that someone never ever forgets your birthday. \"HAPPY BIRTHDAY\"."+ " sms_end " +
    		"The child was born, parents were blessed and i am so lucky to have u as my friend. Happy Birthday to you" + " sms_end " +
    		"One day sky was crying. I ask him why are you crying today. He told me i have lost my beautiful star. "
    		+ "It was a day when you were born. \"HAPPY BIRTHDAY\""+ " sms_end " +
    		"Friendship is about. bringing out the positive when everything seems negative...being accepted for who you are"
    		+"...being able to pick up right where you left off...sharing, talking, and laughing...Friendship is about us, and for that I'm grateful."
    		+ " And I hope you have the best birthday ever, friend" + " sms_end " +
    		"This msg has No Fat No cholesterol n No Addictive this is all natural except, with a lot of sugar."
    		    	+ " But it can never be as sweet as the one reading it.Happy Birthday" + " sms_end " +
    		"Lovely msg for a Lovely Person from Lovely Friend 4 a Lovely Reason at a Lovely Time form a Lovely Mind in a Lovely Mood in a Lovely Style"
    		    + " Have a Lovely \"BirthDay\"" + " sms_end " +
    		"You can spend hundreds on birthdays, thousands on festivals, lakhs on weddings, but to celebrate all you have to spend is your TIME...."
    		    + " sms_end " +
    		"my sweetheartsend to you warm wishes, That your happiness will be As wonderful as the happiness, You have always given me." 
    		    + " Wish you Happy Birthday" + " sms_end " +
    		"IN SOFT GLEAMING NIGHT OF STARS MAY ALL UR DREAMS COM TRUE MAY EVERY STAR OF EVERY NIGHT BRING LOV N JOY 2 U "
    		     + "HAPPY B'DAY 2 U..." + " sms_end "
    ;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthday);

		Log.d("devuser", "asdfa");
		
		// Look up the AdView as a resource and load a request.
		    AdView adView = this.findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);

		
		// The list gets its click handler before any adapter exists, so rows are clickable as soon
		// as onPostExecute binds them.
		smsListView = findViewById(R.id.sms_listview);

		smsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		     @Override
		     public void onItemClick(AdapterView<?> parent, View view,
		             int position, long id) {
		         // Takes the message from the clicked row's sms_des view rather than indexing
		         // smsStrList by position.
		         TextView smsInfo = view.findViewById(R.id.sms_des); 

		         String smsStr = smsInfo.getText().toString();
		         
		         	// ACTION_VIEW with the mms-sms type and an "sms_body" extra asks a messaging
		         	// app to open a new message holding the text; if no app accepts it,
		         	// MyStartActivity returns false and the click has no effect.
		         	Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                	sendIntent.putExtra("sms_body", smsStr); 
                	sendIntent.setType("vnd.android-dir/mms-sms");
                	MyStartActivity(sendIntent);
		     }

		});
		
		

		// Added as a list footer, the button sits after the last message and scrolls with the
		// list.
		Button rateButton = new Button(this);
		rateButton.setText("Rate us on marketplace");
		smsListView.addFooterView(rateButton);

		// Click event for the rate button
		rateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String app = "san.kim.smsbank";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market: URI is tried first; if no activity handles it, the same intent is
				// retried with the https store page so a browser can open it.
				intent.setData(Uri.parse("market://details?id="+app));
				if (!MyStartActivity(intent)) {
				    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+app));
				    MyStartActivity(intent);
				}
				  
			}
		});

		// The task is started in both branches, so loading is always attempted; connectivity only
		// decides whether the user also gets the network-down toast.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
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

			Toast.makeText(context, text, duration).show();

			toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);

		}

	}
	
	/**
	 * Returns true when an activity accepted the intent and false on ActivityNotFoundException,
	 * which lets the rating button fall back to a second URI instead of crashing.
	 */
	private boolean MyStartActivity(Intent aIntent) {
	    try
	    {
	        startActivity(aIntent);
	        return true;
	    }
	    catch (ActivityNotFoundException e)
	    {
	        return false;
	    }
	}
	


	/**
	 * Runs one load: onPreExecute shows a dialog on the UI thread, doInBackground does the request
	 * and list building off it, and onPostExecute binds the result and closes the dialog.
	 */
	private class SMSTask extends AsyncTask<String, Void, String> {

		/**
		 * Shown in onPreExecute and dismissed in onPostExecute; tapping outside does not close it.
		 */
		private ProgressDialog Dialog;
		String response = "";

		@Override
		protected void onPreExecute() {
			Dialog = new ProgressDialog(BirthdayActivity.this);
			Dialog.setMessage("Please wait while messages are loading....");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();
		}

		/**
		 * Reads the whole body in 4096-byte chunks and decodes it at the end with the platform
		 * default charset.
		 */
		protected String getTextFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
			InputStream in = entity.getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// n starts at 1 so the loop body runs at least once; read returns -1 at end of stream,
			// which fails both checks, so nothing is written and the loop stops.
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
				Log.i("inside doInBackgroup", urls.toString());
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				String url = "http://smsbank-service.example/service/message/birthday";

				HttpGet httpGet = new HttpGet(url);

				// A connection failure throws here and lands in the catch below, which loads
				// offlineMessages.
				HttpResponse response = httpClient.execute(httpGet, localContext);
				HttpEntity entity = response.getEntity();

				// The body is read in full before the connection manager is shut down, since
				// shutdown releases the connection the stream reads from.
				String text = getTextFromEntity(entity);
				httpClient.getConnectionManager().shutdown();
				Log.i("got the sms text from internet", text);

				Integer statusCode = response.getStatusLine().getStatusCode();

				responseFromServer = text;
				Log.i("running in live mode", text);

				Log.d("header value is :", statusCode.toString());

				// Only an exact 200 uses the server text; any other code, such as 404 or 500,
				// drops the body and shows the built-in messages.
				if (statusCode != 200) {
					Log.i("status code is not 200", statusCode.toString());

					preparesmsStrList(offlineMessages);

					responseFromServer = offlineMessages;
				} else {
					// A 200 reply's text is split on the same "sms_end" separator as
					// offlineMessages.
					preparesmsStrList(text);
				}

			} catch (Exception ex) {

				// fall back to the built-in messages
				preparesmsStrList(offlineMessages);

				// onPostExecute only checks that this string is non-null; the list itself is what
				// gets shown.
				responseFromServer = offlineMessages;
			}

			return responseFromServer;

		}

		/**
		 * Appends one SMSTypeless item per non-blank piece of smsSet, keeping each piece's
		 * surrounding spaces. For offlineMessages, 10 markers give 11 pieces whose last is " ", so
		 * 10 items are added.
		 */
		private void preparesmsStrList(String smsSet) {

			try {
				Log.d("sms string value is :", smsSet);

				// "a sms_end b sms_end " splits into "a ", " b " and " "; blank pieces such as the
				// space after the last marker are skipped.
				String[] oneSms = smsSet.split("sms_end");

				for (String str : oneSms) {
					if (str.trim().length() == 0)
						continue;
					Log.d("one sms is :", str);
					SMSStructure smsStructure = new SMSStructure();
					smsStructure.setSmsDescription(str);
					smsStrList.add(smsStructure);

					Log.d("smsStructure : ", smsStructure.getSmsDescription());
					Log.d("list value is",
							smsStrList.toString());
				}

				// An exception inside the loop skips this increment but leaves the items already
				// added in smsStrList.
				count++;

			} catch (Exception ex) {
				Log.d("error while preparing smsStrList :", ex.toString());
			}

		}

		@Override
		protected void onPostExecute(String result) {

			try {
				Log.d("inside post execute", "as");

				// doInBackground always returns a non-null string, so the adapter is built; an
				// empty smsStrList shows only the footer button.
				if (result != null && smsStrList != null) {

					_adapter = new SMSReaderListAdapter(
							BirthdayActivity.this, smsStrList);

					smsListView.setAdapter(_adapter);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
			try {
				// dismiss sits in its own try because it can throw if the dialog's window is
				// already gone; any failure is ignored.
				Dialog.dismiss();
			} catch (Exception dex) {

			}
		}
	}
	

}

/*
 * Shows a list of friendship text messages; tapping one opens it as a draft in a messaging app.
 * onCreate loads an ad banner, installs the row click handler and a rating footer button, and
 * starts SMSTask. SMSTask downloads message text over HTTP off the UI thread and splits it into
 * SMSStructure entries in smsStrList. A status other than 200 or any thrown exception switches to
 * the offlineMessages string. The UI-thread step then wraps smsStrList in SMSReaderListAdapter for
 * the ListView and dismisses the progress dialog.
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

public class FriendshipActivity extends Activity {

	/**
	 * Null until the task finishes and onPostExecute creates it.
	 */
	SMSReaderListAdapter _adapter;
	
	ListView smsListView;
	
	/**
	 * Incremented after each preparesmsStrList split that throws no exception, so one load ends
	 * with it at 1.
	 */
	int count =0;
	
	/**
	 * Written by preparesmsStrList on the background thread and read by the adapter after
	 * onPostExecute; entries are appended, never replaced.
	 */
	List<SMSStructure> smsStrList = new ArrayList<SMSStructure>();
	
    // messages are separated by the "sms_end" marker
    String offlineMessages = "Dost ka pyar dua se kam"
    		+ " nahi hota, Dost dur ho to bhi gum nahi hota, Pyar mein aksar dosti kam ho jati hai,"
    		+ " Par dosti mein kabhi pyar kam nahi hota\u00e2\u20ac\u00a6" + " sms_end " +
    		"Zindagi Job hy or Rishte Target. Jawani Comitment,Burhapa "
    		+ "Achievement, Lakin Dosti Salary Hy aur Salary Ko Kabhi Koi Nahi Bhoolta, Jo Waqt K"
    		+ " Sath Sath barhti Jati hy. Aur Purani Dosti Pension ki tarah hy.jo Marne k baad tak"
    		+ " bhi chalti rehti hy. Dedicated to all my frndz\u00e2\u20ac\u00a6." + " sms_end " +
    		"2Friends must be like two zeros (0,0) Whose addition is zero,"
    		+ " Whose subtraction is zero, Whose multiplication is zero But their division is impossible!" 
    		+ " sms_end " +
    		"Most relationships tend to FAIL for 2 reasons"
    		 + " Not because of the ABSENCE of love. Love is always PRESENT."
    		 + " It's just that ONE WAS BEING LOVED TOO MUCH and the other WASN'T BEING LOVED ENOUGH..!!!" 
    		    + " sms_end " +
    		"smile is a language of love smile is a source to win heart"
    		  + " smile is a name of lovely mood smile creates greatness in personality so keep smiling." + " sms_end " +
    		"Friendship never speaks volumes, it never demands proof, it never has a happy"
    		    + " ending too simply coz it doesn't end as long as friends r true, just like U!"+ " sms_end " +
    		"Everyone has a BEST FRIEND during each stage of life, But Only lucky ones have the same friend in all stages of life" 
    		     + " sms_end " +
    		"har shaks yar nahi hota har dost wafadar nahi hota yeh to dil"
    		    + " milne ki baat hai warna saat phero ke baad bhi pyar nahi hota" + " sms_end "
    		+ "LAW OF FRIENDSHIP- Nvr make ur frnds feel lonely wen u r on earth.."
    		+ " Disturb them as much as u can.. Let them feel ur presence! Show them u r damn alive! :-)"
    		+ " sms_end " + "F- Field of luv R- Root of joy I- Island of God E- End of sorrow"
    		+ " N- Name of hope D- Door of understanding.. THATS FRIEND!!! :-)" + " sms_end "
    		;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendship);

		Log.d("devuser", "asdfa");
		
		// Look up the AdView as a resource and load a request.
		    AdView adView = this.findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);

		
		// Clicks are wired before the adapter is set, so rows respond once onPostExecute fills the
		// list.
		smsListView = findViewById(R.id.sms_listview);

		smsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		     @Override
		     public void onItemClick(AdapterView<?> parent, View view,
		             int position, long id) {
		         // The text comes from the row's sms_des view, not from smsStrList at the clicked
		         // position.
		         TextView smsInfo = view.findViewById(R.id.sms_des); 

		         String smsStr = smsInfo.getText().toString();
		         
		         	// The mms-sms type plus the "sms_body" extra lets a messaging app open a new
		         	// message with this text; when nothing handles it, MyStartActivity returns
		         	// false and nothing happens.
		         	Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                	sendIntent.putExtra("sms_body", smsStr); 
                	sendIntent.setType("vnd.android-dir/mms-sms");
                	MyStartActivity(sendIntent);
		     }

		});
		
		

		// As a footer view, the button appears below the last message and scrolls with the list.
		Button rateButton = new Button(this);
		rateButton.setText("Rate us on marketplace");
		smsListView.addFooterView(rateButton);

		// Click event for the rate button
		rateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String app = "san.kim.smsbank";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// First tries the market: URI; if no activity accepts it, the https store page is
				// tried with the same intent so a browser can open it.
				intent.setData(Uri.parse("market://details?id="+app));
				if (!MyStartActivity(intent)) {
				    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+app));
				    MyStartActivity(intent);
				}
				  
			}
		});

		// Both branches start the task, so a load is always attempted; being offline only adds the
		// warning toast.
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
	 * Turns ActivityNotFoundException into false and success into true, so callers can try another
	 * intent without crashing.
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
	 * Each run shows a dialog in onPreExecute, loads and splits text in doInBackground, and binds
	 * the list and closes the dialog in onPostExecute.
	 */
	private class SMSTask extends AsyncTask<String, Void, String> {

		/**
		 * Set up in onPreExecute, closed in onPostExecute; touches outside it do not cancel it.
		 */
		private ProgressDialog Dialog;
		String response = "";

		@Override
		protected void onPreExecute() {
			Dialog = new ProgressDialog(FriendshipActivity.this);
			Dialog.setMessage("Please wait while messages are loading....");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();
		}

		/**
		 * Reads the body to its end in 4096-byte chunks, then decodes it with the platform
		 * default charset.
		 */
		protected String getTextFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
			InputStream in = entity.getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Starting n at 1 enters the loop once; at end of stream read returns -1, nothing is
			// written and the loop exits.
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
				String url = "http://smsbank-service.example/service/message/friendship";

				HttpGet httpGet = new HttpGet(url);

				// If the request cannot be made, the exception goes to the catch below and
				// offlineMessages is loaded instead.
				HttpResponse response = httpClient.execute(httpGet, localContext);
				HttpEntity entity = response.getEntity();

				// The whole body is read before the client's connection manager is shut down, as
				// shutdown releases the connection backing the stream.
				String text = getTextFromEntity(entity);
				httpClient.getConnectionManager().shutdown();
				Log.i("got the sms text from internet", text);

				Integer statusCode = response.getStatusLine().getStatusCode();

				responseFromServer = text;
				Log.i("running in live mode", text);

				Log.d("header value is :", statusCode.toString());

				// Anything but exactly 200, such as 404 or 503, ignores the body and falls back to
				// the built-in messages.
				if (statusCode != 200) {
					Log.i("status code is not 200", statusCode.toString());

					preparesmsStrList(offlineMessages);

					responseFromServer = offlineMessages;
				} else {
					// A 200 reply's text is expected to use the same "sms_end" separator as
					// offlineMessages.
					preparesmsStrList(text);
				}

			} catch (Exception ex) {

				// fall back to the built-in messages
				preparesmsStrList(offlineMessages);

				// Only non-null matters for onPostExecute; the displayed data is smsStrList.
				responseFromServer = offlineMessages;
			}

			return responseFromServer;

		}

		/**
		 * Splits smsSet on "sms_end" and adds an SMSStructure for each non-blank piece, spaces
		 * kept. offlineMessages has 10 markers, giving 11 pieces; the trailing " " is skipped,
		 * leaving 10 items.
		 */
		private void preparesmsStrList(String smsSet) {

			try {
				Log.d("sms string value is :", smsSet);

				// "x sms_end y sms_end " yields "x ", " y " and " "; blank pieces such as the
				// trailing space are skipped.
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

				// Not reached if the loop throws, though items added before the exception remain
				// in smsStrList.
				count++;

			} catch (Exception ex) {
				Log.d("error while preparing smsStrList :", ex.toString());
			}

		}

		@Override
		protected void onPostExecute(String result) {

			try {
				Log.d("inside post execute", "as");

				// The result from doInBackground is never null, so the adapter is created even
				// when smsStrList is empty, in which case only the footer shows.
				if (result != null && smsStrList != null) {

					_adapter = new SMSReaderListAdapter(
							FriendshipActivity.this, smsStrList);

					smsListView.setAdapter(_adapter);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
			try {
				// Wrapped separately because dismiss can throw when the dialog's window no longer
				// exists; such errors are ignored.
				Dialog.dismiss();
			} catch (Exception dex) {

			}
		}
	}
	

}

/*
 * Builds one list row per SMSStructure, showing its description above a fixed prompt with its
 * first words underlined. The constructor keeps the same list it hands to ArrayAdapter, so getView
 * reads descriptions by position from it. Each call inflates a new row instead of reusing
 * convertView.
 */
package san.kim.smsbank.sms;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import san.kim.smsbank.R;

public class SMSReaderListAdapter extends ArrayAdapter<SMSStructure>{

    List<SMSStructure> smsList = null;


    public SMSReaderListAdapter(Activity context, List<SMSStructure> smsStructures)
    {
        // Passes 0 as the layout resource because getView inflates its own rows.
        super(context,0, smsStructures);
        smsList=smsStructures;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Activity activity = (Activity) getContext();
        View rowView = activity.getLayoutInflater().inflate(R.layout.smsadapter_layout, null);


        TextView smsDescription = rowView.findViewById(R.id.sms_des);
        TextView smsInfo = rowView.findViewById(R.id.sms_infor);


        // On any failure the error is logged and the row keeps its layout's texts.
        try{
            Log.d("After title set text", "");
            smsDescription.setText(smsList.get(position).getSmsDescription());

            SpannableString content = new SpannableString("Click on message to send this as SMS....");
            // Characters 0 to 13 cover "Click on mess", so only that stretch is underlined.
            content.setSpan(new UnderlineSpan(), 0, 13, 0);
            smsInfo.setText(content);
        }
        catch(Exception e)
        {
            Log.e("error inside...",e.toString());
            e.printStackTrace();
        }

        return rowView;
    }

}

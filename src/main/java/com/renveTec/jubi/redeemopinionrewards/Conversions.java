/*
 * Shows the signed-in user's conversion history as a table. On creation it reads the saved mobile
 * number and posts it to the getPaymentDetail endpoint through the shared Volley queue. On success
 * it keeps the response and builds one table row per entry. A progress dialog covers the request
 * and is dismissed on both success and error. init relies on myConversiondata having been filled
 * by that response, so it is called only from the response listener.
 */
package com.renveTec.jubi.redeemopinionrewards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversions extends AppCompatActivity{

    /**
     * Tag attached to every request this activity queues, so they can be found by tag on the
     * shared queue.
     */
    static final String REQ_TAG = "VACTIVITY";
    ProgressDialog dialog;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    String mobileNumber;
    /**
     * Request body reused by getConversionData; put replaces the phoneNumber key, so repeated
     * calls never add a second copy of it.
     */
    JSONObject json = new JSONObject();
    String payOutOption;
    JSONObject conversion;
    RequestQueue requestQueue;
    Spinner payout;
    String[] PaymentOption = {"Paytm","Google Tez","Paypal","TransferWise"};
    /**
     * Holds the last getPaymentDetail response; it starts as an empty object, and init reads its
     * message array.
     */
    JSONObject myConversiondata = new JSONObject();

    Button sendPayoutRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversions);

        Toolbar toolbar = findViewById(R.id.toolbar);

        getSupportActionBar().setTitle("Conversions");

        dialog = new ProgressDialog(this);

        sharedpreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Empty string when nothing was saved under mobileNo; the request is still sent with that
        // value.
        mobileNumber = sharedpreferences.getString("mobileNo","");


        // Uses the app-wide queue from MySingleTon rather than creating one for this activity.
        requestQueue= MySingleTon.getInstance(getApplicationContext()).getRequestQueue();

        getConversionData();
    }

    public void getConversionData(){
        dialog.setMessage("Loading Conversion List...");
        dialog.show();
        try {
            json.put("phoneNumber", mobileNumber);
        }catch (JSONException e){
            e.printStackTrace();
        }

        String url  = getResources().getString(R.string.app_base_url)+"getPaymentDetail";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stored before init runs because init reads the rows from this field, not
                        // from the callback argument.
                        myConversiondata = response;

                        dialog.dismiss();

                        // A response with no message array, or an entry missing conversion_date or
                        // amount, throws JSONException inside init; it is only printed, so the
                        // header row may already be on screen without data rows.
                        try {
                            init();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(Conversions.this, "Could not find the detail!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );

        jsonObjectRequest.setTag(REQ_TAG);
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Appends a header row (Sl.No, Conversion Date, Amount) and then one row per element of the
     * response's message array, creating every text view in code rather than inflating it.
     */
    public void init() throws JSONException {


        TableLayout table = findViewById(R.id.table_main);

        TableRow tbrow0 = new TableRow(this);

        TextView tv0 = new TextView(this);
        tv0.setText(" Sl.No ");
        tv0.setTextColor(ContextCompat.getColor(this,R.color.colorFont));
        tbrow0.addView(tv0);

        TextView tv1 = new TextView(this);
        tv1.setText(" Conversion Date ");
        tv1.setTextColor(ContextCompat.getColor(this, R.color.colorFont));
        tbrow0.addView(tv1);

        TextView tv2 = new TextView(this);
        tv2.setText(" Amount ");
        tv2.setTextColor(ContextCompat.getColor(this,R.color.colorFont));
        tbrow0.addView(tv2);
        table.addView(tbrow0);
        // Expects a response shaped like {"message": [{"conversion_date": ..., "amount": ...},
        // ...]}; values are read with getString, so a numeric amount is shown in its string form.
        JSONArray conversionArray = myConversiondata.getJSONArray("message");

        for (int i = 0; i < conversionArray.length(); i++) {
            TableRow tbrow = new TableRow(this);

            TextView slNoView = new TextView(this);
            // Serial numbers are 1-based: the third element (i = 2) is labelled 3.
            slNoView.setText(""+(i+1));
            slNoView.setTextColor(Color.RED);
            slNoView.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
            slNoView.setPadding(5, 5, 5, 5);
            slNoView.setWidth(20);
            slNoView.setTextColor(Color.WHITE);
            slNoView.setGravity(Gravity.CENTER);

            tbrow.addView(slNoView);

            TextView conversionDate = new TextView(this);
            conversionDate.setText(conversionArray.getJSONObject(i).getString("conversion_date"));
            conversionDate.setTextColor(Color.WHITE);
            conversionDate.setGravity(Gravity.CENTER);
            tbrow.addView(conversionDate);


            TextView amountView = new TextView(this);
            amountView.setText(conversionArray.getJSONObject(i).getString("amount"));
            amountView.setTextColor(Color.WHITE);
            amountView.setGravity(Gravity.CENTER);
            tbrow.addView(amountView);
            table.addView(tbrow);
        }
    }



}

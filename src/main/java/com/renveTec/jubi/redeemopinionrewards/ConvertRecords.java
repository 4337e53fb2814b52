/*
 * Lets the user buy one of six fixed in-app products through the Play Billing client and then
 * redeem it. The spinner position is kept in productidposition and indexes two parallel arrays:
 * productList gives the SKU to buy and conversionList gives the amount label sent to the server.
 * After a successful purchase, onPurchasesUpdated saves the purchase token, order id and time in
 * SharedPreferences and posts them with the user's details to savePay. The payMe button later
 * consumes the saved token and, on success, clears those keys and opens Conversions. The purchase
 * must therefore come before payMe, because payMe reads only what onPurchasesUpdated stored.
 */
package com.renveTec.jubi.redeemopinionrewards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the purchase listener for the billing client and the item-selected listener for the
 * amount spinner; ConsumeResponseListener is implemented, but the consume call in payMe uses a
 * listener of its own.
 */
public class ConvertRecords extends AppCompatActivity implements PurchasesUpdatedListener,
        ConsumeResponseListener, AdapterView.OnItemSelectedListener {

    /**
     * Built in onCreate with this activity as the purchases listener; launchBillingFlow and
     * consumeAsync both go through it.
     */
    private BillingClient mBillingClient;

    Button payMe;
    Spinner amountSpinner;
    Button convertSteps;
    JSONObject json = new JSONObject();
    /**
     * Same length and order as productList: index 0 pairs Rs.50 with plays1, and index 5 pairs
     * Rs.2000 with plays6.
     */
    String[] conversionList = {"Rs.50","Rs.100","Rs.200","Rs.500","Rs.1000","Rs.2000"};
    RequestQueue requestQueue;
    ProgressDialog dialog;
    String Country;
    TextView internationalNote;
    Button pay;
    SharedPreferences mydetailList;

    Button btn_agree;

    /**
     * SKU ids, indexed by productidposition.
     */
    String[] productList = {"plays1","plays2","plays3","plays4","plays5","plays6"};

    /**
     * Spinner position, 0 (Rs.50 / plays1) until onItemSelected fires. It is read both when the
     * billing flow is launched and when the purchase result arrives, so moving the spinner in
     * between changes the amount reported to the server.
     */
    int productidposition;
    SharedPreferences sharedPreferences;
    final static String REQ_TAG = "VACTIVITY";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_convert_records);
        requestQueue= MySingleTon.getInstance(getApplicationContext()).getRequestQueue();

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading data...");
        // The dialog stays up until the SKU details query succeeds; it is dismissed only in that
        // callback.
        dialog.show();

        Toolbar toolbar = findViewById(R.id.toolbar);
        getSupportActionBar().setTitle("Convert Rewards");

        internationalNote = findViewById(R.id.notefor);

        sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Country = sharedPreferences.getString("countryName","");

        // Case-insensitive match, so India or INDIA also hides the international note; an empty or
        // different country leaves it visible.
        if(Country.toLowerCase().equals("india")) {
            internationalNote.setVisibility(View.INVISIBLE);
        }

        amountSpinner = findViewById(R.id.productid);
        amountSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, conversionList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        amountSpinner.setAdapter(adapter);
        convertSteps = findViewById(R.id.howtoconvert);
        // setListener(this) routes purchase results to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(ConvertRecords.this).setListener(this).build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {

                // On any setup response other than OK, no SKU query is made and the loading dialog
                // is not dismissed.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready; query the in-app products.
                    List<String> skuList = new ArrayList<>();
                    // The same six ids as productList, listed again for the query.
                    skuList.add("plays1");
                    skuList.add("plays2");
                    skuList.add("plays3");
                    skuList.add("plays4");
                    skuList.add("plays5");
                    skuList.add("plays6");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // The returned details are not kept; the callback only closes
                                    // the loading dialog once products are known to exist.
                                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        pay = findViewById(R.id.pay);
        // pay starts a purchase through the terms popup; payMe consumes a purchase that was
        // already made.
        payMe = findViewById(R.id.con);

        convertSteps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater
                        = (LayoutInflater) ConvertRecords.this
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.steps_for_conversion, null);
                popupView.findViewById(R.id.steps);

                // The final true makes the popup focusable, so it takes touches and the back key
                // while shown.
                final PopupWindow popupWindow = new PopupWindow(
                        popupView,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,true);

                TextView stepsText = popupWindow.getContentView().findViewById(R.id.steps);
                stepsText.setText("1.Login With Your Mobile Number " +
                        "\n\n2.Select the Amount You Want to Convert / Redeem into cash " +
                        "\n\n3. Click the Convert Button after that Google Play popup will be Appear Click " +
                        " on buy " +
                        "\n\n4. When the Payment Willbe SuccessFull Click on PayMe" +
                        "\n\n5. then goTo Main page click on conversions see the Conversion and make Payout Request." +
                        "\n\n6 Select the Option either Paytm and Google Tez For" +
                        " Indian User and transferwise / Paypal for international user for Payout" +
                        "\n\n7. Now Have Patience The fund Willbe credited into Your Account With in 5 to 15 days ");

                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);


                //Custom Popup Dismiss...

                popupView.setOnTouchListener(new View.OnTouchListener() {
                    // Any touch on the popup content closes it.
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.dismiss();
                        return true;
                    }
                });



            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paymentView) {

                LayoutInflater layoutInflater
                        = (LayoutInflater) ConvertRecords.this
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                // Terms layout; the purchase starts only from its accept button.
                final View popupView = layoutInflater.inflate(R.layout.agrre_terms, null);

                final PopupWindow popupWindow = new PopupWindow(
                        popupView,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,true);

                //for agree the terms and condition
                Button btn_agree = popupView.findViewById(R.id.accept);

                btn_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View agreeView) {
                        // Reads the current spinner index, so choosing Rs.500 (position 3)
                        // launches the plays4 SKU.
                        String productId = productList[productidposition];
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSku(productId)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();
                        // The outcome arrives later through onPurchasesUpdated, not from this
                        // call.
                        mBillingClient.launchBillingFlow(ConvertRecords.this,
                                flowParams);
                        popupWindow.dismiss();
                    }
                });
                popupWindow.showAtLocation(paymentView, Gravity.CENTER, 0, 0);
                //Custom Popup Dismiss...
                popupView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.dismiss();
                        return true;
                    }
                });
            }
        });

        payMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // Token saved by onPurchasesUpdated, or the empty string when no purchase has been
               // recorded.
               final String purchasedToken = sharedPreferences.
                        getString("purchasedToken", "");

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            // The three purchase keys are removed only after an OK consume, so
                            // after a failed consume they stay in place for another attempt.
                            sharedPreferences.edit().remove("purchasedToken").commit();
                            sharedPreferences.edit().remove("orderId").commit();
                            sharedPreferences.edit().remove("purchasedTime").commit();
                            Toast.makeText(ConvertRecords.this,"Done",Toast.LENGTH_SHORT).show();

                            // Opens the conversion history once the purchase has been consumed.
                            Intent convert = new Intent(ConvertRecords.this, Conversions.class);
                            startActivity(convert);
                        }
                        else  {
                            // Any response other than OK ends here, including the case where no
                            // purchase token was stored.
                            Toast.makeText(ConvertRecords.this,"Convert the Money first!",Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                mBillingClient.consumeAsync(purchasedToken, listener);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the index is kept; the SKU and the amount are looked up from it later.
        productidposition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Called by the billing client after launchBillingFlow; any result other than OK with a
     * non-null list is ignored, so nothing is saved or sent.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Each purchase overwrites the same three keys, so when several purchases arrive only
            // the last one's values remain.
            for (Purchase purchase : purchases) {
                editor.putString("purchasedToken",
                        purchase.getPurchaseToken());
                editor.putString("orderId",
                        purchase.getOrderId());
                editor.putString("purchasedTime",
                        String.valueOf(purchase.getPurchaseTime()));
            }
            // The values are saved before they are read back below, so the request carries the
            // token, order id and time just written.
            editor.apply();
            editor.commit();

            String mobileno = sharedPreferences.
                    getString("mobileNo", "");
            String countryName = sharedPreferences.
                    getString("countryName", "");

            String countryCode =sharedPreferences.
                    getString("countryCode", "");

            String purchasedToken = sharedPreferences.
                    getString("purchasedToken", "");

            String getOrderId = sharedPreferences.
                    getString("orderId", "");
            String time = sharedPreferences.
                    getString("purchasedTime", "");

            // Sends the label text, such as Rs.100, not a number, taken from the spinner position
            // at the moment the result arrives.
            String amount = conversionList[productidposition];

            // json is an activity field, so keys left from an earlier purchase are replaced rather
            // than duplicated.
            try {
                json.put("phoneNumber", mobileno);
                json.put("countryName", countryName);
                json.put("country_code", countryCode);
                json.put("purchasedToken", purchasedToken);
                json.put("orderId", getOrderId);
                json.put("purchasedTime", time);
                json.put("amount",amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Records the purchase with the user's details on the server; the outcome is shown to
            // the user only as a toast.
            String url = getResources().getString(R.string.app_base_url) + "savePay";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A response without a boolean success field throws here; the exception is
                        // only printed and no toast appears.
                        boolean message = response.getBoolean("success");
                        if (message) {
                            Toast.makeText(ConvertRecords.this,
                                    "Your Payment has been Done ! Please Click Below On Payme",
                                    Toast.LENGTH_SHORT).show();

                        }
                        else {
                            Toast.makeText(ConvertRecords.this,
                                    "Ops! Something Went wrong!", Toast.LENGTH_SHORT
                            ).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ConvertRecords.this,
                            "cannot find the detail!", Toast.LENGTH_SHORT).show();
                }
            }
            );
            jsonObjectRequest.setTag(REQ_TAG);
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * The consume call in payMe passes its own listener rather than this activity, so this body
     * stays empty.
     */
    @Override
    public void onConsumeResponse(int responseCode, String purchaseToken) {

    }
}

/*
 * Logs a user in by phone number. On creation it fetches a country list from the backend with
 * Volley and fills the spinner; picking an entry sets the dial code and country name. The send
 * button joins the dial code and number and asks Firebase to verify it, and the verification
 * callbacks reveal the code input. A code is turned into a credential and signed in. On success
 * the number and country are saved to shared preferences, posted to the backend's saveUser
 * endpoint, and the next screen opens once that call answers.
 */
package com.renveTec.jubi.redeemopinionrewards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the spinner's selection listener, so onItemSelected is where the chosen
 * country's code and name are captured for later sign-in steps.
 */
public class VerifyPhone extends AppCompatActivity implements  AdapterView.OnItemSelectedListener {


    //The edittext to input the code
    private EditText editTextCode;

    //It is the verification id that will be sent to the user
    private String mVerificationId;

    //firebase auth object
    private FirebaseAuth mAuth;
    private NavigationView navigationView;

    Button verifyCode_btn;
    Button sendOtp;
    Spinner countrySpinner;
    EditText mobileno;
    TextView codeText;
    String mobileNumber;
    ProgressDialog dialog;
    /**
     * Set only by onItemSelected; sendVerificationCode puts it in front of the typed number, and
     * it is saved to preferences after sign-in.
     */
    String PhoneCode;
    String CountryName;

    /**
     * Dial codes and country names sit in two parallel lists: getCountryList appends to both in
     * the same loop pass, so index i in one matches index i in the other.
     */
    List<String> Country_code = new ArrayList<String>();
    ArrayAdapter countryAdapter;
    ArrayList<String> countryList=new ArrayList<>();

    /**
     * One object is reused for every saveUser request; each put replaces the earlier value under
     * the same key.
     */
    JSONObject json = new JSONObject();

    RequestQueue requestQueue;
    /**
     * Both requests carry this tag, so Volley can cancel them together by tag.
     */
    static final String REQ_TAG = "VACTIVITY";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);

         Toolbar toolbar = findViewById(R.id.toolbar);

        getSupportActionBar().setTitle("Login");

        countrySpinner= findViewById(R.id.spinner);
        countrySpinner.setOnItemSelectedListener(this);

        dialog = new ProgressDialog(this);
        navigationView = findViewById(R.id.nav_view);

        //initializing objects
        requestQueue = MySingleTon.getInstance(getApplicationContext()).getRequestQueue();
        mAuth = FirebaseAuth.getInstance();
        // The adapter is backed by countryList itself, so entries appended later show up once
        // notifyDataSetChanged is called.
        countryAdapter=new ArrayAdapter(this, android.R.layout.simple_list_item_1,countryList);
        countrySpinner.setAdapter(countryAdapter);

        // Must come after the dialog and adapter are created above, because the request shows the
        // dialog and its response refreshes the adapter.
        getCountryList();

        mobileno=findViewById(R.id.phoneno);

        editTextCode = findViewById(R.id.editTextCode);

        verifyCode_btn =findViewById(R.id.verify);

        codeText=findViewById(R.id.codetext);
        // The code label, input and verify button stay hidden until a verification callback
        // reveals them.
        codeText.setVisibility(View.INVISIBLE);

        editTextCode.setVisibility(View.INVISIBLE);

        verifyCode_btn.setVisibility(View.INVISIBLE);

        sendOtp = findViewById(R.id.sendotp);

        verifyCode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                verifyVerificationCode(editTextCode.getText().toString());
            }
        });

        sendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber = mobileno.getText().toString().trim();

                // Only an empty field is rejected; any non-blank text goes to Firebase, which
                // reports bad formats through onVerificationFailed.
                if(mobileNumber.isEmpty()){
                    Toast.makeText(VerifyPhone.this, "Enter the Valid Phone Number", Toast.LENGTH_SHORT).show();
                }else {
                    sendVerificationCode(mobileNumber);
                }
            }
        });

    }


    //the method is sending verification code
    //the country code is concatenated
    private void sendVerificationCode(String number) {

        dialog.setMessage("OTP Sending.....");

        dialog.show();
        // The full number is plain concatenation: with code "+1" and typed "5550100" it becomes
        // "+15550100". Firebase gets a 60-second timeout and runs the callbacks on the main
        // thread, so they can touch views directly.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                PhoneCode+number,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallbacks);
    }

    //the callback to detect the verification status
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        // This runs when the credential is obtained without manual typing. The code fields are
        // revealed here, as in onCodeSent, and the progress dialog is dismissed.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            //Getting the code sent by SMS
            String code = phoneAuthCredential.getSmsCode();

            editTextCode.setVisibility(View.VISIBLE);
            verifyCode_btn.setVisibility(View.VISIBLE);
            codeText.setVisibility(View.VISIBLE);

            //the code is null when the number was verified instantly, without an SMS;
            //the credential then signs in as it is
            if (code != null) {

                // Shows the auto-read code in the field, so the user sees what is being submitted
                // on their behalf.
                editTextCode.setText(code);
                //verifying the code
                verifyVerificationCode(code);


            } else {
                signInWithPhoneAuthCredential(phoneAuthCredential);
            }
            dialog.dismiss();

        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // The dialog is closed before the error message is shown, so the screen is not left
            // blocked.
            dialog.dismiss();
            Toast.makeText(VerifyPhone.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);

            //storing the verification id that is sent to the user
            mVerificationId = s;

            //the code may not be read from the SMS, so the user can type it in
            editTextCode.setVisibility(View.VISIBLE);
            verifyCode_btn.setVisibility(View.VISIBLE);
            codeText.setVisibility(View.VISIBLE);
            dialog.dismiss();
        }
    };


    /**
     * Pairs the code with mVerificationId, which only onCodeSent stores. The verify button stays
     * hidden until a callback reveals it.
     */
    private void verifyVerificationCode(String code) {
        //creating the credential
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);

        //signing the user
        signInWithPhoneAuthCredential(credential);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // Passing the activity scopes the listener to it, so the result is not delivered while the
        // activity is stopped.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {


                            // Preferences are written before the backend call, so they keep the
                            // number and country even if saveUser later fails. commit writes
                            // synchronously.
                            SharedPreferences.Editor editor= getApplicationContext().getSharedPreferences("MyPref",MODE_PRIVATE).edit();
                            editor.putString("mobileNo",mobileNumber);
                            editor.putString("countryName",CountryName);
                            editor.putString("countryCode",PhoneCode);
                            editor.commit();

                            try {
                                json.put("phoneNumber",mobileNumber);
                                json.put("country",CountryName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                                String url=getResources().getString(R.string.app_base_url)+"saveUser";

                                // The POST body is the shared json object with phoneNumber and
                                // country; only a successful response moves the user on.
                                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {


                                                // CLEAR_TOP, together with finish, stops Back from
                                                // returning to this login screen.
                                                Intent intent = new Intent(VerifyPhone.this,ConvertRecords.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                finish();
                                                startActivity(intent);

                                            }
                                        }, new Response.ErrorListener() {
                                    // On failure the user stays here with only a message. The
                                    // Firebase sign-in and saved preferences are not undone.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Error handling
                                        Toast.makeText(VerifyPhone.this, "cannot find the detail!", Toast.LENGTH_SHORT).show();
                                    }
                                });
// Add the request to the RequestQueue.
                                request.setTag(REQ_TAG);
                                requestQueue.add(request);

                        }
                        else {
                            //verification unsuccessful.. display an error message

                            Toast.makeText(VerifyPhone.this, "Wrong code Entered!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    public void getCountryList(){

        dialog.setMessage("Loading Country List");

        dialog.show();

        String url=getResources().getString(R.string.app_base_url)+"getCountryList";

        // A POST with no body; the dialog shown above is closed in both the success and error
        // paths.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        dialog.dismiss();

                        try {
                            // Expects a "message" array of objects, each with "code" and "name".
                            // If a later entry is malformed, the ones already added remain but the
                            // adapter is not refreshed.
                            JSONArray countryArray = response.getJSONArray("message");

                            for(int i1=0;i1<countryArray.length();i1++){

                                JSONObject obj=countryArray.getJSONObject(i1);

                                Country_code.add(obj.getString("code"));
                                countryList.add(obj.getString("name"));

                            }



                            // Needed because the lists were changed in place behind the adapter;
                            // without it the spinner would not show the new countries.
                            countryAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling
                dialog.dismiss();
                Toast.makeText(VerifyPhone.this, "cannot find the detail!", Toast.LENGTH_SHORT).show();
            }
        });
// Add the request to the RequestQueue.
        jsonObjectRequest.setTag(REQ_TAG);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int pos, long arg3) {

        // pos indexes both lists at once, which only works because they were filled in step. For
        // example, position 2 gives the third code and the third name.
        PhoneCode=Country_code.get(pos);
        CountryName=countryList.get(pos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }


}

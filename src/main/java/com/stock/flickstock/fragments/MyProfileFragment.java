/*
 * Shows and edits the signed-in user's profile. onCreateView binds the stat labels and editable
 * fields, reads the user id from SessionManagement and requests the profile; onResume requests it
 * again, so the first display issues two fetches and returning from another activity refreshes the
 * data. The profile listener fills the fields and locks them. Edit unlocks every field but email
 * and swaps in Save; Save validates, then posts the edited values through userUpadte, and a reply
 * reporting success triggers a new profile fetch that relocks the fields. One ProgressDialog and
 * one RequestQueue serve every request.
 */
package com.stock.flickstock.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.stock.flickstock.R;
import com.stock.flickstock.activities.ActivityPasswordChange;
import com.stock.flickstock.activities.ActivityTransactions;
import com.stock.flickstock.helper.CustomRequest;
import com.stock.flickstock.helper.SessionManagement;
import com.stock.flickstock.helper.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment {

    TextView tvTotalPurchase, tvTodaySold, tvBalance;
    EditText tvName, tvUsername, tvEmail, tvPhone;
    Button buttonEdit, buttonChangePass, buttonSave, buttonViewHistory;
    /**
     * Set from the session only when logged in; id is what both the profile fetch and the update
     * send.
     */
    String fullname, email, id;
    SessionManagement sessionManagement;
    RequestQueue requestQueue;
    /**
     * A single dialog serves all requests, so a show or dismiss from one request also affects any
     * other still pending.
     */
    ProgressDialog pDialog;
    /**
     * Filled from the latest profile response; Password is what the change-password button passes
     * to the next activity.
     */
    String Name, Email, Username, Phone,Password;
    /**
     * Raw strings from the server, with a JSON null replaced by "0" before display.
     */
    String TotalPurchase, TodaySold, Balance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Fragment View
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        //Initialize views
        tvTotalPurchase = (TextView) view.findViewById(R.id.tvTotalPurchase);
        tvTodaySold = (TextView) view.findViewById(R.id.tvTodaySold);
        tvBalance = (TextView) view.findViewById(R.id.tvBalance);
        tvName = (EditText) view.findViewById(R.id.tvName);
        tvUsername = (EditText) view.findViewById(R.id.tvUsername);
        tvEmail = (EditText) view.findViewById(R.id.tvEmail);
        tvPhone = (EditText) view.findViewById(R.id.tvPhone);
        buttonEdit = (Button) view.findViewById(R.id.buttonEdit);
        buttonChangePass = (Button) view.findViewById(R.id.buttonChangePass);
        buttonSave = (Button) view.findViewById(R.id.buttonSave);
        buttonViewHistory= (Button)view.findViewById(R.id.buttonViewHistory);

        /* Initialize session */
        sessionManagement = new SessionManagement(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        pDialog = new ProgressDialog(getActivity());

        /*Check the session*/
        if (sessionManagement.isLoggedIn()) {
            HashMap<String, String> user = sessionManagement.getUserDetails();
            fullname = user.get("user_name");
            email = user.get("user_email");
            id = user.get("user_id");
            Utils.PrintErrorLog("session", fullname + email + id);
        }
        // Relies on pDialog, requestQueue and id all being set above.
        getUserProfile();


        /*When click on edit button*/

        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonSave.setVisibility(View.VISIBLE);
                buttonEdit.setVisibility(View.GONE);
                tvName.setEnabled(true);
                tvUsername.setEnabled(true);
                // Email stays read-only while the other three fields become editable.
                tvEmail.setEnabled(false);
                tvPhone.setEnabled(true);
            }
        });
        /*When click on save button*/

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When validation fails, the buttons stay as they are and the toast from
                    // validateFields names the empty field.
                    if (validateFields()) {
                        buttonSave.setVisibility(View.GONE);
                        buttonEdit.setVisibility(View.VISIBLE);
                        // The fields remain enabled after this call; they are disabled again only
                        // when the follow-up profile fetch succeeds.
                        userUpadte();
                    }


                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        /*Button click for change password*/

        buttonChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent changePassword = new Intent(getActivity(), ActivityPasswordChange.class);
                    // Holds whatever the latest profile response carried, or null if no response
                    // has arrived yet.
                    changePassword.putExtra("pass", Password);

                    startActivity(changePassword);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                }
        });

        /*Button click for to view history*/

        buttonViewHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent transaction=new Intent(getActivity(), ActivityTransactions.class );
                startActivity(transaction);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue created for this view; the next onCreateView builds a fresh one.
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so on first display this repeats the fetch started there;
        // it also refreshes the profile after the password or transaction screens close.
        getUserProfile();
        }

    /**
     * Checks name, username, email and phone in that order and stops at the first empty one, so at
     * most one toast appears; for example, name "A" with an empty username toasts "Enter User
     * name" and returns false. Length is tested without trimming, so a field holding only spaces
     * passes.
     */
    public boolean validateFields() {
        boolean validate = false;
        if (tvName.getText().toString().length() < 1) {
            Utils.ShowShortToast(getActivity(), "Enter Full name");
        } else  if (tvUsername.getText().toString().length() < 1) {
            Utils.ShowShortToast(getActivity(), "Enter User name");
        }  else  if (tvEmail.getText().toString().length() < 1) {
            Utils.ShowShortToast(getActivity(), "Enter Email");
        } else if (tvPhone.getText().toString().length() < 1) {
            Utils.ShowShortToast(getActivity(), "Enter Mobile Number");
        } else {
            validate = true;
        }
        return validate;
    }

    /*Get user data from webservice*/

    public void getUserProfile() {

        pDialog.setMessage("Fetching users...");
        pDialog.setCancelable(false);
        pDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                "https://stockapp.example/flickstocks/api/" + getResources().getString(R.string.get_user_profile), params, createRequestSuccessListener(), createRequestErrorListener());
        Utils.PrintErrorLog("Parameters", "https://stockapp.example/flickstocks/api/" + getResources().getString(R.string.get_user_profile) + "" + params);
        requestQueue.add(jsObjRequest);
    }

    private Response.ErrorListener createRequestErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // Only closes the dialog; the fields keep their previous values.
                pDialog.dismiss();
            }
        };
        return err;
    }

    private Response.Listener<JSONObject> createRequestSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The profile response carries the password, so it is not logged

                try {
                    // length() counts top-level keys, so an empty object {} just closes the dialog
                    // and leaves every field unchanged.
                    if (response.length() > 0) {
                        // Any missing key throws JSONException and skips the rest, including all
                        // setText calls below, so the screen keeps its old values even though
                        // earlier fields were already reassigned.
                        TotalPurchase = response.getString("buy");
                        TodaySold = response.getString("Sell");
                        Balance = response.getString("points");
                        Name = response.getString("full_name");
                        Username = response.getString("username");
                        Email = response.getString("email");
                        Phone = response.getString("mobile");
                        Password = response.getString("password");

                        // Android's JSONObject.getString turns a JSON null into the text "null",
                        // so these checks display 0 instead; name, username, email and phone get
                        // no such replacement.
                        if ("null".equals(TodaySold)) {
                            TodaySold = "0";
                        }
                        if ("null".equals(TotalPurchase)) {
                            TotalPurchase = "0";
                        }
                        if ("null".equals(Balance)) {
                            Balance = "0";
                        }
                        tvTotalPurchase.setText(TotalPurchase);
                        tvTodaySold.setText(TodaySold);
                        tvBalance.setText(Balance);
                        tvName.setText(Name);
                        tvUsername.setText(Username);
                        tvEmail.setText(Email);
                        tvPhone.setText(Phone);
                        // Relocking here is what ends an edit session once the refetch after a
                        // save succeeds.
                        tvName.setEnabled(false);
                        tvUsername.setEnabled(false);
                        tvEmail.setEnabled(false);
                        tvPhone.setEnabled(false);
                        pDialog.dismiss();

                    } else {
                        pDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }

            }
        };
        return listener;
    }

    /*User profile update*/
    public void userUpadte() {
        pDialog.setMessage("Updating Please wait...!");
        pDialog.setCancelable(false);
        pDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // Values are sent exactly as typed, without trimming.
        params.put("fullname", tvName.getText().toString());
        params.put("username", tvUsername.getText().toString());
        params.put("email", tvEmail.getText().toString());
        params.put("mobile", tvPhone.getText().toString());
        // The update uses the key "fullname", while profile replies use "full_name".
        params.put("id", id);

        Log.w("values", "" + params.toString());

        // Replies go to successListener and errorListener rather than the profile listeners, so
        // the outcome is judged from the reply text, not from parsed fields.
        CustomRequest customRequest = new CustomRequest(Request.
                Method.POST, "http://stockapp.example/flickstocks/api/" + getResources().getString(R.string.update_user_profile), params, successListener(), errorListener());
        requestQueue.add(customRequest);


    }

    private Response.ErrorListener errorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // Unlike the profile error path, this one also tells the user with a toast.
                Utils.ShowShortToast(getActivity(), "Sorry! something went wrong..");
                pDialog.dismiss();
                Log.w("Error tag", "" + error);
            }
        };
        return err;
    }

    private Response.Listener<JSONObject> successListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("JSON Response", response.toString());
                try {
                    // Searches the whole JSON text, keys included, so {"status":"success"} and
                    // {"success":1} both match; a reply holding both words counts as success
                    // because this test runs first.
                    if (response.toString().contains("success")) {
                        Utils.ShowShortToast(getActivity(), "Profile Updated!");
                        // Reloads the stored values from the server and relocks the fields; the
                        // dismiss right after acts on the shared dialog that this refetch has just
                        // shown.
                        getUserProfile();
                        pDialog.dismiss();


                    } else if (response.toString().contains("error")) {
                        Utils.ShowShortToast(getActivity(), "Please try again!");
                        pDialog.dismiss();

                    } else {
                        // A reply containing neither word only closes the dialog, with no message.
                        pDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }

            }
        };
        return listener;
    }
}

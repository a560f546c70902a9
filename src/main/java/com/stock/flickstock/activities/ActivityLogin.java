/*
 * Logs a player in. The button checks that both fields are filled, then Login posts the email and
 * password as a CustomRequest on this activity's own Volley queue. The success listener decides by
 * searching the answer's text. A match on "success" stores the returned user_id, full_name and
 * email through SessionManagement, opens MainActivity and closes this screen. A match on "error"
 * only shows a toast. Network and parse failures reach errorListener, which shows a generic toast,
 * and the queue made in onCreate is stopped in onDestroy.
 */
package com.stock.flickstock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.stock.flickstock.R;
import com.stock.flickstock.helper.CustomRequest;
import com.stock.flickstock.helper.SessionManagement;
import com.stock.flickstock.helper.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {

    EditText editTextEmail, editTextPassword;
    Button buttonLogin;
    SessionManagement sessionManagement;
    /**
     * There is one queue per activity instance, created in onCreate and stopped in onDestroy.
     * Login adds to it, so Login must not run before onCreate.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        sessionManagement = new SessionManagement(this);
        requestQueue = Volley.newRequestQueue(this);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so with both fields empty only the email toast shows.
                // Length is taken without trimming, so a field holding only spaces passes.
                if (editTextEmail.getText().toString().length() < 1) {
                    Utils.ShowShortToast(ActivityLogin.this, "Enter Email");
                } else if (editTextPassword.getText().toString().length() < 1) {
                    Utils.ShowShortToast(ActivityLogin.this, "Enter Password");
                } else {
                    Login();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * This method is public and does no checks of its own, so an empty field is sent as an empty
     * form value.
     */
    public void Login() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", editTextEmail.getText().toString());
        params.put("password", editTextPassword.getText().toString());

        // The endpoint path is the login string resource appended to the fixed base address.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                "https://stockapp.example/flickstocks/api/" + getResources().getString(R.string.login), params, successListener(), errorListener());
        requestQueue.add(jsObjRequest);
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.ShowShortToast(ActivityLogin.this, "Sorry! something went wrong..");
            }
        };
    }

    private Response.Listener<JSONObject> successListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The word is matched anywhere in the serialised JSON, key or value. "success"
                    // is tested first, so an answer holding both words takes the login branch, and
                    // an answer holding neither shows nothing.
                    if (response.toString().contains("success")) {
                        // getString throws JSONException when any of the three keys is absent. All
                        // three arguments are read before the call, so in that case nothing is
                        // stored, the screen stays open and only a stack trace is printed.
                        sessionManagement.createLoginSession(response.getString("user_id"), response.getString("full_name"), response.getString("email"));
                        Intent i = new Intent(ActivityLogin.this, MainActivity.class);
                        // CLEAR_TOP clears the activities above an existing MainActivity in the
                        // task rather than stacking another on top. finish() then takes the login
                        // screen off the back stack, so Back does not return to it.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } else if (response.toString().contains("error")) {
                        Utils.ShowShortToast(ActivityLogin.this, "Wrong Email or Password");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}

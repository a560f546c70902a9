/*
 * Changes the logged-in player's password. The button sends nothing unless the typed old password
 * equals the "pass" extra and the new field is non-empty. ChangePassword posts the session's
 * stored user id with the new password to the change_password endpoint through a CustomRequest.
 * The answer is judged by searching its text for "success" or "error", and the screen closes only
 * on success. The Volley queue lives from onCreate to onDestroy.
 */
package com.stock.flickstock.activities;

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

import org.json.JSONObject;

public class ActivityPasswordChange extends AppCompatActivity {

    EditText editTextOldPassword, editTextNewPassword;
    Button buttonChangePassword;
    /**
     * This holds null when the extra is absent. String.equals(null) is false, so in that case
     * every attempt gets the wrong-password toast.
     */
    String pass;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);

        // MyProfileFragment hands on the current password as "pass"
        pass = getIntent().getStringExtra("pass");
        requestQueue = Volley.newRequestQueue(this);
        editTextOldPassword = (EditText) findViewById(R.id.editTextOldPassword);
        editTextNewPassword = (EditText) findViewById(R.id.editTextNewPassword);
        buttonChangePassword = (Button) findViewById(R.id.buttonChangePassword);

        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact, case and spaces included. Example: with pass "abc", a
                // typed "abc " gives "Wrong Current Password".
                if (!editTextOldPassword.getText().toString().equals(pass)) {
                    Utils.ShowShortToast(ActivityPasswordChange.this, "Wrong Current Password");
                } else if (editTextNewPassword.getText().toString().length() < 1) {
                    Utils.ShowShortToast(ActivityPasswordChange.this, "Enter New Password");
                } else {
                    ChangePassword();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    public void ChangePassword() {
        HashMap<String, String> params = new HashMap<>();
        // The id is read from SessionManagement's stored user_id. With no session saved, it is
        // null and goes into the form map as null.
        params.put("id", new SessionManagement(this).getUserDetails().get("user_id"));
        params.put("password", editTextNewPassword.getText().toString());

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                "https://stockapp.example/flickstocks/api/" + getResources().getString(R.string.change_password), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the serialised text is searched. An answer holding neither word
                        // leaves the screen open with no toast.
                        if (response.toString().contains("success")) {
                            Utils.ShowShortToast(ActivityPasswordChange.this, "Password Changed!");
                            // The screen closes only after success, so any other answer keeps both
                            // fields for another try.
                            finish();
                        } else if (response.toString().contains("error")) {
                            Utils.ShowShortToast(ActivityPasswordChange.this, "Please try again!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.ShowShortToast(ActivityPasswordChange.this, "Sorry! something went wrong..");
                    }
                });
        requestQueue.add(jsObjRequest);
    }
}

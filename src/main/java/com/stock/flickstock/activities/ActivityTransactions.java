/*
 * Shows the signed-in user's transaction history in a list. onCreate sets up the toolbar, reads
 * the user id from SessionManagement and then calls getUserList, which POSTs that id through a
 * Volley queue while a non-cancelable progress dialog is shown. The success listener turns each
 * entry of the response's "results" array into a ListMovies row and installs a new
 * TransactionListAdapter. The error listener only logs and dismisses the dialog. The queue is
 * stopped in onDestroy, and both the toolbar navigation and the home item route to onBackPressed.
 */
package com.stock.flickstock.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.stock.flickstock.R;
import com.stock.flickstock.adapters.TransactionListAdapter;
import com.stock.flickstock.helper.CustomRequest;
import com.stock.flickstock.helper.SessionManagement;
import com.stock.flickstock.helper.Utils;
import com.stock.flickstock.holder.ListMovies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTransactions extends AppCompatActivity {

    /**
     * Filled from the session in onCreate. Only id is sent to the server, and it stays null when
     * no user is logged in.
     */
    String email, fullname,id;
    /**
     * Rows built from the response; created once in onCreate and only appended to by the success
     * listener.
     */
    List<ListMovies> listMovies;
    RequestQueue requestQueue;
    SessionManagement sessionManagement;
    Toolbar toolbar_actionbar;
    ImageView error;
    ProgressDialog pDialog;
    private RecyclerView TransactionrecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_transaction);

        // Finding the Toolbar
        toolbar_actionbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar_actionbar);
        final ActionBar actionBar = getSupportActionBar();
        toolbar_actionbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        //showing the back button in action bar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        }

        error = (ImageView) findViewById(R.id.error);

        sessionManagement = new SessionManagement(this);

        // The activity owns this queue, and onDestroy stops its dispatchers when the screen goes
        // away.
        requestQueue = Volley.newRequestQueue(this);
        pDialog = new ProgressDialog(this);

        // Must run before getUserList below, because that method reads id when it builds the
        // request parameters.
        if (sessionManagement.isLoggedIn()) {
            final HashMap<String, String> user = sessionManagement.getUserDetails();
            fullname = user.get("user_name");
            email = user.get("user_email");
            id = user.get("user_id");

            Utils.PrintErrorLog("session",fullname+email+id);
        }



        //getting the Recylerview from the layout.
        TransactionrecyclerView = (RecyclerView) findViewById(R.id.CommentsrecyclerView);
        TransactionrecyclerView.setHasFixedSize(true);

        //Creating the LayoutManager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        TransactionrecyclerView.setLayoutManager(layoutManager);
        listMovies = new ArrayList<>();
        // The request is built here, after id is set from the first session read and before the
        // second one below.
        getUserList();

        //check for user if already login or no.
        if(sessionManagement.isLoggedIn()){
            final HashMap<String, String> user = sessionManagement.getUserDetails();
            fullname = user.get("user_email");
            email = user.get("user_name");
            id = user.get("user_id");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }


    /**
     * Shows the blocking dialog first. Only the listeners dismiss it, so every path through them
     * must end with dismiss or the screen stays blocked.
     */
    public void getUserList() {
        pDialog.setMessage("Fetching Transactions...");
        pDialog.setCancelable(false);
        pDialog.show();


        HashMap<String, String> params = new HashMap<>();
        // With no logged-in user this puts a null id into the map.
        params.put("id", id);

        // The endpoint path comes from a string resource appended to the base address. Fresh
        // success and error listeners are built for each call.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://stocks.example/flickstocks/api/" +getResources().getString(R.string.get_transaction_history),params,
                createRequestSuccessListener(),
                createRequestErrorListener());
        Utils.PrintErrorLog("Parameters","http://stocks.example/flickstocks/api/" +getResources().getString(R.string.get_transaction_history)+ params);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Logs the failure and clears the dialog but leaves the list and the error image untouched.
     */
    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                pDialog.dismiss();
            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("JSON Response", response.toString());

                try {
                    // A missing "results" key throws JSONException. The catch then dismisses the
                    // dialog without showing the error image.
                    JSONArray result = response.getJSONArray("results");

                        // An empty array is the only case that shows the error image.
                        if (result.length() > 0) {

                            for (int i = 0; i < result.length(); i++) {
                                ListMovies transaction = new ListMovies();
                                JSONObject json = result.getJSONObject(i);

                                transaction.setMovieName(json.getString("name"));
                                transaction.setListtype(json.getString("type"));
                                transaction.setStockPrice(json.getString("price"));
                                // The key is read as "quntity"; the response must use that exact
                                // spelling or every row fails to parse.
                                transaction.setQuantity(json.getString("quntity"));
                                transaction.setTotal_stock(json.getString("total"));
                                transaction.setDate(json.getString("date"));

                                listMovies.add(transaction);
                                // Runs for every row. The first iteration already hides the image
                                // and closes the dialog, and later iterations repeat it.
                                error.setVisibility(View.INVISIBLE);
                                pDialog.dismiss();
                            }
                        } else {
                            pDialog.dismiss();
                            error.setVisibility(View.VISIBLE);
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }

                // Runs after every outcome of the try block, including a parse failure, so the
                // list shows whatever rows were added before the exception. For example, if the
                // third entry lacks "date", the first two rows still appear.
                RecyclerView.Adapter adapter = new TransactionListAdapter(listMovies,getApplicationContext());
                TransactionrecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val;
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                val = true;
                break;

            default:
                val = super.onOptionsItemSelected(item);
                break;

        }
        return val;

    }
}

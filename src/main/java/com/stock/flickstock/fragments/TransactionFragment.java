/*
 * Shows the logged-in user's transaction history as a vertical list. onCreateView reads the user
 * id from the session, sets up the RecyclerView, a fresh row list and a Volley queue, then calls
 * getUserList, which POSTs the id behind a blocking progress dialog. The success listener turns
 * each element of the response's results array into a ListMovies row, toggles the error image and
 * attaches a new TransactionListAdapter over the rows. The error listener only closes the dialog,
 * and onDestroyView stops the queue.
 */
package com.stock.flickstock.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class TransactionFragment extends Fragment {

    /**
     * Prefix that the path from the get_transaction_history string resource is appended to.
     */
    private static final String BASE_URL = "https://api-host.example/flickstocks/api/";

    private RecyclerView TransactionrecyclerView;
    /**
     * Rows parsed by the success listener; onCreateView creates a new list, so a rebuilt view
     * starts empty.
     */
    List<ListMovies> listMovies;
    ProgressDialog pDialog;
    /**
     * id is read from the session under user_id and stays null when nobody is logged in; fullname
     * and email are only logged.
     */
    String id, fullname, email;
    SessionManagement sessionManagement;
    RequestQueue requestQueue;

    /**
     * Made visible when results is empty and hidden as soon as any row is parsed.
     */
    ImageView error;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transaction, container, false);
        error = v.findViewById(R.id.error);
        sessionManagement = new SessionManagement(getActivity());
        // Each view gets its own queue, and onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(getActivity());
        pDialog = new ProgressDialog(getActivity());
        // There is no else branch, so without a login the params map sent below holds null for id.
        if (sessionManagement.isLoggedIn()) {
            HashMap<String, String> user = sessionManagement.getUserDetails();
            fullname = user.get("user_name");
            email = user.get("user_email");
            id = user.get("user_id");

            Utils.PrintErrorLog("session", fullname + email + id);
        }

        TransactionrecyclerView = v.findViewById(R.id.CommentsrecyclerView);
        // The RecyclerView's own size does not depend on its items, so an adapter change need not
        // trigger a relayout of the view itself.
        TransactionrecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        TransactionrecyclerView.setLayoutManager(mLayoutManager);
        listMovies = new ArrayList<>();


        // Must come last, because the request and both listeners read pDialog, id, requestQueue,
        // the recycler view, listMovies and error, all set above.
        getUserList();


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the dispatchers of the queue built in onCreateView, so nothing further is
        // processed for this view once it is gone.
        requestQueue.stop();
    }

    /**
     * Posts the user id to the transaction history endpoint and shows a modal progress dialog
     * until a listener dismisses it.
     */
    public void getUserList() {

        pDialog.setMessage("Fetching Transactions...");
        pDialog.setCancelable(false);
        pDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, BASE_URL + getResources().getString(R.string.get_transaction_history),
                params,
                createRequestSuccessListener(),
                createRequestErrorListener());

        Utils.PrintErrorLog("Parameters", BASE_URL + getResources().getString(R.string.get_transaction_history) + params);
        requestQueue.add(jsObjRequest);
    }


    /**
     * On any network or HTTP failure this only logs and dismisses the dialog; the list stays empty
     * and no adapter is set.
     */
    private Response.ErrorListener createRequestErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Inside this method, error is the VolleyError parameter, which hides the
                // ImageView field of the same name.
                VolleyLog.e("Error: ", error.getMessage());
                pDialog.dismiss();
            }
        };
        return err;
    }

    private Response.Listener<JSONObject> createRequestSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("JSON Response", response.toString());
                try {
                    // getJSONArray throws JSONException when results is missing or is not an
                    // array; the catch then skips to the adapter step with the list unchanged.
                    JSONArray jsonArray = response.getJSONArray("results");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ListMovies transaction = new ListMovies();
                            JSONObject json = jsonArray.getJSONObject(i);
                            // Each getString throws on a missing key, and rows added before the
                            // throw stay in the list. For example, with 3 results where the third
                            // has no date, 2 rows are shown.
                            transaction.setMovieName(json.getString("name"));
                            // Unlike the movie lists, listtype here holds the type value sent by
                            // the server rather than a fixed tag.
                            transaction.setListtype(json.getString("type"));
                            transaction.setStockPrice(json.getString("price"));
                            transaction.setQuantity(json.getString("quntity"));
                            transaction.setTotal_stock(json.getString("total"));
                            transaction.setDate(json.getString("date"));

                            listMovies.add(transaction);
                            error.setVisibility(View.INVISIBLE);
                            // Dismissed inside the loop, so it runs once per row; dismissing an
                            // already dismissed dialog has no further effect.
                            pDialog.dismiss();
                        }
                    } else {
                        // An empty array shows the error image, and an adapter over the empty list
                        // is still attached below.
                        pDialog.dismiss();
                        error.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
                // Runs after the try/catch on every successful response, so full, partial and
                // empty lists all get a new adapter, which replaces any earlier one.
                RecyclerView.Adapter adapter = new TransactionListAdapter(listMovies, getActivity());
                TransactionrecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }

        };


        return listener;
    }
}

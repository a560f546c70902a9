/*
 * Shows a leaderboard of users. On view creation it builds a Volley queue and a progress dialog,
 * posts one request for the user list, and fills a vertical RecyclerView from the JSON reply. The
 * success listener turns each entry of the "results" array into a ListUsers, appends it to
 * listUserses, then installs a new UserListAdapter over that list; an empty array shows the error
 * image instead. The dialog shown before the request is closed by whichever listener runs. The
 * home menu item opens MainActivity with no transition animation.
 */
package com.stock.flickstock.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.stock.flickstock.activities.MainActivity;
import com.stock.flickstock.adapters.UserListAdapter;
import com.stock.flickstock.helper.CustomRequest;
import com.stock.flickstock.helper.SessionManagement;
import com.stock.flickstock.helper.Utils;
import com.stock.flickstock.holder.ListUsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardFragment extends Fragment {
    private RecyclerView LeadearboardrecyclerView;


    ProgressDialog pDialog;
    SessionManagement sessionManagement;
    RequestQueue requestQueue;

    String fullname,email,id;

    /**
     * Filled only by the success listener and handed to the adapter; it is recreated in
     * onCreateView, so a rebuilt view starts from an empty list.
     */
    List<ListUsers> listUserses;

    /**
     * Shown when the server returns an empty results array, and hidden once any user row has been
     * parsed.
     */
    ImageView error;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        error=(ImageView)view.findViewById(R.id.error);

        /* Initialize session */
        sessionManagement = new SessionManagement(getActivity());
        // Each view creation builds its own queue, which onDestroyView stops.
        requestQueue = Volley.newRequestQueue(getActivity());
        pDialog = new ProgressDialog(getActivity());
        /*Initialize Recycler view code here*/
        LeadearboardrecyclerView = (RecyclerView) view.findViewById(R.id.LeadearboardrecyclerView);
        LeadearboardrecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        LeadearboardrecyclerView.setLayoutManager(layoutManager);
        listUserses = new ArrayList<>();
        // Must run after the list and layout manager exist, because the success listener appends
        // to listUserses and sets the adapter on the RecyclerView.
        getUserList();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }

    /*Fetch leaderboard user list*/
    public void getUserList(){

        pDialog.setMessage("Fetching users...");
        // Not cancelable, so the dialog stays until the success or error listener dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        // The server receives the literal text "id" as the id value; no session data is read in
        // this class.
        params.put("id", "id");
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                "http://stockapp.example/flickstocks/api/"+getResources().getString(R.string.get_users_list), params, createRequestSuccessListener(), createRequestErrorListener());
        Utils.PrintErrorLog("Parameters","http://stockapp.example/flickstocks/api/"+getResources().getString(R.string.get_users_list)+""+params);
        // Volley delivers replies on the main thread, so both listeners may touch views directly.
        requestQueue.add(jsObjRequest);
    }

    private Response.ErrorListener createRequestErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs and closes the dialog; the RecyclerView gets no adapter and the error
                // image is not shown.
                VolleyLog.e("Error: ", error.getMessage());
                pDialog.dismiss();
            }
        };
        return err;
    }

    /*Volley response for leaderboard users*/

    private Response.Listener<JSONObject> createRequestSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("JSON Response", response.toString());

                try {
                    // A missing "results" key throws JSONException, which the catch below handles
                    // like any other parse failure.
                    JSONArray result = response.getJSONArray("results");
                    if (result.length() > 0) {
                        // Because the dismiss and the hiding of the error image sit inside the
                        // loop, both take effect as soon as the first row parses.
                        for (int i = 0; i < result.length(); i++) {
                            ListUsers user = new ListUsers();
                            JSONObject json = result.getJSONObject(i);
                            // A row missing any of these four keys throws and ends the loop, but
                            // rows already added stay; with three results where the second lacks
                            // "city", the list ends with one user.
                            user.setUserid(json.getString("user_id"));
                            user.setUserName(json.getString("full_name"));
                            user.setCity(json.getString("city"));
                            user.setPoints(json.getString("points"));
                            listUserses.add(user);
                            error.setVisibility(View.INVISIBLE);
                            pDialog.dismiss();

                        }
                    } else {
                        pDialog.dismiss();
                        error.setVisibility(View.VISIBLE);

                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
                // Runs after the try/catch whatever happened, so an adapter is installed for an
                // empty, partial or full list.
                RecyclerView.Adapter adapter = new UserListAdapter(listUserses,getActivity());
                LeadearboardrecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();


            }
        };
        return listener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        switch (menu.getItemId()) {
            case android.R.id.home:
                // Calls the private helper below, not an Activity method.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menu);
    }

    private void onBackPressed() {
        Intent i = new Intent(getActivity(), MainActivity.class);
        startActivity(i);
        // Passing 0 for both animations starts MainActivity with no enter or exit transition.
        getActivity().overridePendingTransition(0, 0);
    }
}

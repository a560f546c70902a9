/*
 * Runs a movie search and lists the matching movies. A search intent, delivered to onCreate or
 * later to onNewIntent, goes through handleIntent, which stores the query and calls getData.
 * getData picks the user id from the session, URL-encodes the query and sends a GET request
 * through the activity's Volley queue. On success parseData rebuilds listmytransaction from the
 * "results" array and attaches a new MovieListAdapter; on failure a toast is shown. The options
 * menu hosts the SearchView that issues further searches, and a progress dialog blocks the screen
 * while each request is in flight.
 */
package com.stock.flickstock.activities;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.stock.flickstock.R;
import com.stock.flickstock.adapters.MovieListAdapter;
import com.stock.flickstock.helper.SessionManagement;
import com.stock.flickstock.helper.Utils;
import com.stock.flickstock.holder.ListMovies;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMovie extends AppCompatActivity {

    /**
     * Rebuilt on each response. parseData clears it before adding rows, so the results of one
     * search never mix with the next.
     */
    private List<ListMovies> listmytransaction;
    private RecyclerView recyclerView;
    String email,fullname,id;
    /**
     * Last search text; set only in handleIntent and read by getData.
     */
    String query;
    SessionManagement sessionManagement;
    TextView errorText;
    Utils utils;
    ProgressDialog pDialog;
    Toolbar toolbar_actionbar;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_movie_screen);

        // Finding the Toolbar
        toolbar_actionbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar_actionbar);

        //showing the home button in action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //showing the back button in action bar
        final ActionBar actionBar = getSupportActionBar();

        toolbar_actionbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        errorText = (TextView) findViewById(R.id.errorText);

        sessionManagement = new SessionManagement(this);
        utils = new Utils();
        requestQueue = Volley.newRequestQueue(this);

        //getting the Recylerview from search_movie_screen.xml file.
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        //Creating the LayoutManager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        listmytransaction = new ArrayList<>();

        // The connectivity check only warns with a toast. handleIntent still runs and any request
        // is still sent, and if it fails it goes through the error listener.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo datac = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean isConnected = (wifi != null && wifi.isConnected()) || (datac != null && datac.isConnected());

        if(!isConnected) {
            Utils.ShowShortToast(getApplicationContext(), "No Internet Connection! Try again..");
        }

        // The starting intent may already carry a search. Any other action loads nothing until a
        // search arrives.
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent replaces the stored intent, so getIntent later returns this search rather than
        // the one the activity started with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only ACTION_SEARCH intents trigger a request. The query extra is stored before getData
        // reads it.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            getData();
        }
    }

    private void getData() {
        // A new dialog is built for each search. The listeners dismiss whichever dialog the field
        // holds when they run.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        //check for user if already login or no.
        if (sessionManagement.isLoggedIn()) {
            final HashMap<String, String> user = sessionManagement.getUserDetails();
            fullname = user.get("user_name");
            email = user.get("user_email");
            id= user.get("user_id");
            Utils.PrintErrorLog("session", fullname + email + id);
        } else {
            // Without a session, a fixed id is sent in place of a user's.
            id = "1";
        }

        // The search text is URL-encoded so it cannot alter the request parameters
        String encodedQuery = String.valueOf(query);
        try {
            encodedQuery = URLEncoder.encode(encodedQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Because the body is null, Volley sends this as a GET, with id and search carried in the
        // query string.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://stocks.example/flickstocks/api/search_movies.php?"+"id="+id+"&search="+encodedQuery, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing, so a parse failure still leaves the
                // screen usable.
                pDialog.dismiss();
                Log.w("response", email + response.toString());
                parseData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.ShowShortToast(getApplicationContext(), "Sorry! something went wrong..");
                Log.w("error", email + error.toString());
                pDialog.dismiss();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds one ListMovies per entry, reading fifteen keys from each. A missing key throws, which
     * ends the loop and keeps the rows added before it.
     */
    private void parseData(JSONObject response) {
        listmytransaction.clear();
        try {
            JSONArray result = response.getJSONArray("results");
            if (result.length() > 0) {
                for (int i = 0; i < result.length(); i++) {
                    ListMovies movie = new ListMovies();
                    JSONObject json = result.getJSONObject(i);

                    movie.setId1(json.getString("id"));
                    movie.setMovieImg(json.getString("movieimg"));
                    movie.setMovieName(json.getString("moviename"));
                    movie.setStockPrice(json.getString("price"));
                    movie.setGenres(json.getString("genres"));
                    movie.setActor(json.getString("actor"));
                    movie.setProducer(json.getString("producer"));
                    movie.setDirector(json.getString("director"));
                    movie.setLanguage1(json.getString("language"));
                    movie.setBuy(json.getString("buy"));
                    movie.setSell(json.getString("sell"));
                    movie.setTotal_stock(json.getString("total_stock"));
                    movie.setLink(json.getString("link"));
                    movie.setDate(json.getString("date"));
                    movie.setBought(json.getString("bought"));
                    // Every row gets the same list type here instead of one read from the
                    // response.
                    movie.setListtype("1");
                    listmytransaction.add(movie);
                    errorText.setVisibility(View.INVISIBLE);
                }
            } else {
                // Only an empty array shows the error text. A parse failure leaves its visibility
                // as it was.
                errorText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always runs after the try. If the "results" key is missing, the list was already
        // cleared, so an empty list is shown.
        RecyclerView.Adapter adapter = new MovieListAdapter(listmytransaction, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val;
        switch (item.getItemId()) {
            // The home arrow behaves exactly like the back button.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //  Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Connects the menu's SearchView to the searchable settings registered for this component,
        // so queries typed there go out as searches.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }
}

/*
 * Shows the user's watchlist, fetched as type "watchlist" from the same movielist endpoint the
 * hindi list uses. onCreateView loads the user id from the session, prepares the RecyclerView, a
 * fresh row list, a Volley queue and a hidden home button, then calls GetMovieList, which POSTs id
 * and type behind a progress dialog. The success listener maps each results element to a
 * ListMovies tagged "2" and attaches a MovieListAdapter. An empty watchlist shows the error image
 * and the home button, while an unparsable response shows only the button, which opens
 * MainActivity. onDestroyView stops the queue.
 */
package com.stock.flickstock.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.stock.flickstock.R;
import com.stock.flickstock.activities.MainActivity;
import com.stock.flickstock.adapters.MovieListAdapter;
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

public class WatchlistFrag extends Fragment {
    private static final String BASE_URL = "https://api-host.example/flickstocks/api/";

    private RecyclerView recyclerView;
    /**
     * Filled only by the success listener; each onCreateView starts with an empty list.
     */
    List<ListMovies> listmovies;
    ProgressDialog pDialog;
    /**
     * id stays null without a session; fullname and email are only logged.
     */
    String id, fullname, email;
    SessionManagement sessionManagement;
    RequestQueue requestQueue;
   /**
    * Home button: starts hidden and is shown only when the watchlist is empty or the response
    * cannot be parsed.
    */
   Button buttonHome;

    /**
     * Error image, made visible only for an empty results array.
     */
    ImageView error;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_watchlist, container, false);
        error = (ImageView) v.findViewById(R.id.error);
        buttonHome = (Button) v.findViewById(R.id.buttonHome);
        sessionManagement = new SessionManagement(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        pDialog = new ProgressDialog(getActivity());

        // There is no else branch, so a logged-out user's request goes out with a null id.
        if (sessionManagement.isLoggedIn()) {
            HashMap<String, String> user = sessionManagement.getUserDetails();
            fullname = user.get("user_name");
            email = user.get("user_email");
            id = user.get("user_id");

            Utils.PrintErrorLog("session", fullname + email + id);
        }
        recyclerView =  v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        listmovies = new ArrayList<>();

        // Hidden up front so that it appears only through the success listener's empty and
        // parse-failure paths.
        buttonHome.setVisibility(View.GONE);
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity; nothing here finishes the hosting activity.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });

        // Called after every field the request and listeners use has been set.
        GetMovieList();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue built for this view; a new view creates a new one.
        requestQueue.stop();
    }

    /**
     * POSTs id with type "watchlist" to the movielist endpoint, with a non-cancelable dialog that
     * only the listeners close.
     */
    public void GetMovieList() {

        pDialog.setMessage("Fetching movies...");
        pDialog.setCancelable(false);
        pDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type", "watchlist");

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, BASE_URL + getResources().getString(R.string.movielist),
                params,
                createRequestSuccessListener(),
                createRequestErrorListener());

        Utils.PrintErrorLog("Parameters watchlist frg", BASE_URL + getResources().getString(R.string.movielist) + params);
        requestQueue.add(jsObjRequest);
    }



    /**
     * A network failure dismisses the dialog but leaves buttonHome hidden and no adapter set, so the
     * screen shows nothing.
     */
    private Response.ErrorListener createRequestErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error here is the VolleyError parameter, hiding the ImageView field; neither the
                // image nor the home button changes on a network failure.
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
                    // A missing or non-array results throws JSONException and takes the catch
                    // path, which reveals the home button.
                    JSONArray jsonArray = response.getJSONArray("results");
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            ListMovies movie = new ListMovies();
                            JSONObject json = jsonArray.getJSONObject(i);


                            // getString throws on any missing key, and rows added before the throw
                            // remain listed. For example, 3 results where the second lacks bought
                            // show 1 row, plus the home button.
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
                            movie.setRelasedate(json.getString("movie_release_date"));
                            movie.setBought(json.getString("bought"));
                            // Tag for watchlist rows; the hindi and trended lists use "1" and "3".
                            movie.setListtype("2");

                            listmovies.add(movie);
                            error.setVisibility(View.INVISIBLE);
                            // Runs once per row; only the first call closes the dialog.
                            pDialog.dismiss();
                        }
                    } else {

                        pDialog.dismiss();
                        error.setVisibility(View.VISIBLE);
                        // Empty watchlist: both the error image and the home button appear.
                        buttonHome.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                    // A parse failure shows only the home button; the error image keeps whatever
                    // visibility it already had.
                    buttonHome.setVisibility(View.VISIBLE);
                }
                // Reached on the success, empty and parse-failure paths, so a new adapter replaces
                // any earlier one after each successful response.
                RecyclerView.Adapter adapter = new MovieListAdapter(listmovies, getActivity());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }

        };


        return listener;
    }

}

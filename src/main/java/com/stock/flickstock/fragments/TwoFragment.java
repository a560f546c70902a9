/*
 * Shows the movie list the server returns for type "hindi". onCreateView takes the user id from
 * the session, or the literal "1" when nobody is logged in, then sets up the RecyclerView, a fresh
 * row list and a Volley queue, and calls GettMovieList. That method POSTs id and type to the
 * movielist endpoint behind a non-cancelable progress dialog. The success listener maps each
 * element of results to a ListMovies tagged listtype "1" and attaches a new MovieListAdapter; an
 * empty array shows the error image instead. Failures only close the dialog, and onDestroyView
 * stops the queue.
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

public class TwoFragment extends Fragment {
    /**
     * Combined with the movielist string resource; the watchlist fragment posts to the same
     * endpoint with a different type.
     */
    private static final String BASE_URL = "https://api-host.example/flickstocks/api/";

    private RecyclerView recyclerView;
    /**
     * Rows from the latest response; recreated in onCreateView so a rebuilt view does not repeat
     * earlier rows.
     */
    List<ListMovies> listmovies;
    ProgressDialog pDialog;
    String id, fullname, email;
    SessionManagement sessionManagement;
    RequestQueue requestQueue;
    /**
     * Error image, shown only when the results array is empty.
     */
    ImageView error;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_one, container, false);
        error =  v.findViewById(R.id.error);
        sessionManagement = new SessionManagement(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        pDialog = new ProgressDialog(getActivity());
        if (sessionManagement.isLoggedIn()) {
            HashMap<String, String> user = sessionManagement.getUserDetails();
            fullname = user.get("user_name");
            email = user.get("user_email");
            id = user.get("user_id");

            Utils.PrintErrorLog("session", fullname + email + id);
        }else {
            id = "1";
        }
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        listmovies = new ArrayList<>();


        // Placed after all setup, since the request and listeners depend on pDialog, id,
        // requestQueue, recyclerView, listmovies and error.
        GettMovieList();


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the per-view queue created in onCreateView.
        requestQueue.stop();
    }

    /**
     * Builds a POST with two parameters, id and type "hindi"; the log line is the full URL
     * followed by the map's toString.
     */
    public void GettMovieList() {

        pDialog.setMessage("Fetching movies...");
        // A non-cancelable dialog stays up until one of the listeners dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type", "hindi");

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, BASE_URL + getResources().getString(R.string.movielist),
                params,
                createRequestSuccessListener(),
                createRequestErrorListener());

        Utils.PrintErrorLog("Parameters", BASE_URL + getResources().getString(R.string.movielist) + params);
        requestQueue.add(jsObjRequest);
    }


    /**
     * A network failure only logs and dismisses the dialog, so no adapter is attached and nothing
     * is listed.
     */
    private Response.ErrorListener createRequestErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error is the VolleyError parameter, shadowing the ImageView field.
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
                    // If results is missing or is not an array, JSONException skips straight to
                    // the catch, and an adapter over the unchanged list is still set.
                    JSONArray jsonArray = response.getJSONArray("results");
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            ListMovies movie = new ListMovies();
                            JSONObject json = jsonArray.getJSONObject(i);


                            // getString throws on any missing key, and rows parsed earlier stay in
                            // the list. For example, 5 results where the fourth has no link show 3
                            // rows.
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
                            // movie_release_date is not read here, unlike the trended and
                            // watchlist parsers, so that field stays at whatever ListMovies starts
                            // with.
                            movie.setDate(json.getString("date"));
                            movie.setBought(json.getString("bought"));
                            // Tag for rows from this list; the trended and watchlist lists use "3"
                            // and "2".
                            movie.setListtype("1");

                            listmovies.add(movie);
                            error.setVisibility(View.INVISIBLE);
                            // Inside the loop this runs once per row, and only the first call
                            // actually closes the dialog.
                            pDialog.dismiss();
                        }
                    } else {

                        // An empty array closes the dialog and shows the error image, and the
                        // adapter below is built over an empty list.
                        pDialog.dismiss();
                        error.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
                // Runs after every successful response, including the empty and parse-failure
                // paths, and replaces any earlier adapter.
                RecyclerView.Adapter adapter = new MovieListAdapter(listmovies, getActivity());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }

        };


        return listener;
    }

}

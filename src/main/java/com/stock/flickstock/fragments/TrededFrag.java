/*
 * Lists the movies the server returns for type "trended" for the current user. onCreateView reads
 * the user id from the session, prepares the RecyclerView, a fresh row list and a dedicated Volley
 * queue, then calls GettMovieList. That method POSTs id and type while a progress dialog blocks
 * the screen. The success listener maps each element of results to a ListMovies tagged listtype
 * "3" and hands the list to a new MovieListAdapter; an empty array shows the error image instead.
 * The error listener only closes the dialog, and onDestroyView stops the queue.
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

public class TrededFrag extends Fragment {
    /**
     * Joined with the get_trad string resource to form the endpoint URL.
     */
    private static final String BASE_URL = "https://api-host.example/flickstocks/api/";

    private RecyclerView recyclerView;
    /**
     * Filled by the success listener; each onCreateView starts it empty again.
     */
    List<ListMovies> listmovies;
    ProgressDialog pDialog;
    /**
     * id stays null without a session; fullname and email are only written to the log.
     */
    String id, fullname, email;
    SessionManagement sessionManagement;
    RequestQueue requestQueue;
    /**
     * Error image: visible for an empty results array, hidden once any row is parsed.
     */
    ImageView error;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_traded, container, false);
        error =  v.findViewById(R.id.error);
        sessionManagement = new SessionManagement(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        pDialog = new ProgressDialog(getActivity());
        // No else branch here, so a logged-out user's request carries a null id.
        if (sessionManagement.isLoggedIn()) {
            HashMap<String, String> user = sessionManagement.getUserDetails();
            fullname = user.get("user_name");
            email = user.get("user_email");
            id = user.get("user_id");

            Utils.PrintErrorLog("session", fullname + email + id);
        }
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        listmovies = new ArrayList<>();


        // Must follow the setup above, because the call and its listeners read pDialog, id,
        // requestQueue, recyclerView, listmovies and error.
        GettMovieList();


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Halts this view's queue; a recreated view builds a new queue in onCreateView.
        requestQueue.stop();
    }

    /**
     * Sends id and type "trended" to the get_trad endpoint; the dialog stays up until one of the
     * listeners dismisses it.
     */
    public void GettMovieList() {

        pDialog.setMessage("Fetching movies...");
        // Not cancelable, so only the dismiss calls in the two listeners close it.
        pDialog.setCancelable(false);
        pDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type", "trended");

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, BASE_URL + getResources().getString(R.string.get_trad),
                params,
                createRequestSuccessListener(),
                createRequestErrorListener());

        Utils.PrintErrorLog("Parameters", BASE_URL + getResources().getString(R.string.get_trad) + params);
        requestQueue.add(jsObjRequest);
    }


    private Response.ErrorListener createRequestErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Here error is the VolleyError parameter and shadows the ImageView field, so the
                // image's visibility is left as it was on failure.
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
                    // A missing or non-array results throws JSONException, which jumps to the
                    // catch with the list unchanged.
                    JSONArray jsonArray = response.getJSONArray("results");
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            ListMovies movie = new ListMovies();
                            JSONObject json = jsonArray.getJSONObject(i);


                            // Each key is read with getString, which throws on a missing key, and
                            // rows added before the throw remain. For example, 4 results where the
                            // second lacks director yield 1 row.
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
                            movie.setBought(json.getString("bought"));
                            movie.setLink(json.getString("link"));
                            movie.setDate(json.getString("date"));
                            // Only the trended and watchlist parsers read movie_release_date; the
                            // hindi list leaves it unset.
                            movie.setRelasedate(json.getString("movie_release_date"));
                            // Fixed tag for rows of this list; the hindi and watchlist fragments
                            // store "1" and "2" in the same field.
                            movie.setListtype("3");

                            listmovies.add(movie);
                            error.setVisibility(View.INVISIBLE);
                            // Called once per row; after the first call the dialog is already
                            // dismissed.
                            pDialog.dismiss();
                        }
                    } else {

                        // An empty results array closes the dialog and shows the error image; the
                        // adapter step below still runs, over an empty list.
                        pDialog.dismiss();
                        error.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
                // Reached on the success, empty and parse-failure paths alike, so once any
                // response arrives the recycler gets a new adapter, even over an empty list.
                RecyclerView.Adapter adapter = new MovieListAdapter(listmovies, getActivity());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }

        };


        return listener;
    }

}

/*
 * Lists English-language movies. On view creation it reads the user id from the session, falling
 * back to "1" when not logged in, posts one request carrying that id and type "english", and fills
 * a vertical RecyclerView from the reply. The success listener turns each entry of the "results"
 * array into a ListMovies tagged with list type "1", appends it to listmovies and then installs a
 * new MovieListAdapter; an empty array shows the error image instead. The progress dialog shown
 * before the request is closed by whichever listener runs, and the queue is stopped when the view
 * is destroyed.
 */
package com.stock.flickstock.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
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

public class ThreeFragment extends Fragment {

    private RecyclerView recyclerView;

    ProgressDialog pDialog;

    SessionManagement sessionManagement;
    RequestQueue requestQueue;

    String fullname, email, id;

    /**
     * Filled only by the success listener; recreated in onCreateView, so a rebuilt view starts
     * empty.
     */
    List<ListMovies> listmovies;

    /**
     * Shown for an empty results array and hidden once any movie row has been parsed.
     */
    ImageView error;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_one, container, false);

        error = (ImageView) view.findViewById(R.id.error);

        /* Initialize session */
        sessionManagement = new SessionManagement(getActivity());
        // Each view creation builds its own queue, which onDestroyView stops.
        requestQueue = Volley.newRequestQueue(getActivity());
        pDialog = new ProgressDialog(getActivity());


        if (sessionManagement.isLoggedIn()) {
            HashMap<String, String> user = sessionManagement.getUserDetails();
            fullname = user.get("user_name");
            email = user.get("user_email");
            id = user.get("user_id");
            Utils.PrintErrorLog("session", fullname + email + id);
        } else {
            // With this default a signed-out user still sends a non-null id.
            id = "1";
        }

        /*Initialize Recycler view code here*/
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        listmovies = new ArrayList<>();
        // Must run after listmovies and the layout manager exist, because the success listener
        // appends to the list and sets the adapter.
        GettMovieList();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }

    /*Get english movie from webservice*/

    public void GettMovieList() {

        pDialog.setMessage("Fetching movies...");
        // Not cancelable, so the dialog stays until a listener dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        String type = "english";
        params.put("id", id);
        // This fragment only ever requests the "english" type.
        params.put("type", type);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                "http://stockapp.example/flickstocks/api/" + getResources().getString(R.string.movielist), params, createRequestSuccessListener(), createRequestErrorListener());
        Utils.PrintErrorLog("Parameters", "http://stockapp.example/flickstocks/api/" + getResources().getString(R.string.movielist) + "" + params);
        // Volley delivers replies on the main thread, so the listeners may update views directly.
        requestQueue.add(jsObjRequest);
    }

    private Response.ErrorListener createRequestErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs and closes the dialog; no adapter is installed and the error image is
                // not shown.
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
                    // A missing "results" key throws JSONException, handled by the catch below.
                    JSONArray result = response.getJSONArray("results");
                    if (result.length() > 0) {
                        // The dismiss and the hiding of the error image sit inside the loop, so
                        // both take effect once the first row parses.
                        for (int i = 0; i < result.length(); i++) {
                            ListMovies movie = new ListMovies();
                            JSONObject json = result.getJSONObject(i);
                            // Every key read here is required; a row missing one throws and ends
                            // the loop while earlier rows stay, so five results whose third lacks
                            // "bought" leave two movies.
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
                            // Each movie built here carries list type "1" into the adapter along
                            // with the rest of its data.
                            movie.setListtype("1");
                            listmovies.add(movie);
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
                // Runs after the try/catch whatever happened, so an adapter is installed for an
                // empty, partial or full list.
                RecyclerView.Adapter adapter = new MovieListAdapter(listmovies, getActivity());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        };
        return listener;
    }
}

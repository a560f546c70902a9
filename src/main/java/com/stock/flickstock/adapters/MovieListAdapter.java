/*
 * Lists movies in a RecyclerView and reacts to taps on each row. onBindViewHolder fills a row from
 * a ListMovies item and uses the item's list type ("1", "2" or "3") to decide whether the delete
 * icon, the sell label and the bought count appear. Two shared click listeners find the tapped row
 * through the holder stored as the view's tag. One opens ActivityMovieProfile with the movie's
 * fields as extras; the other, only for a logged-in user, posts a remove-from-watchlist request
 * through Volley. userId and movieId pass from the listeners to RemoveMovie through instance
 * fields, so RemoveMovie must run after those fields are set.
 */
package com.stock.flickstock.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.stock.flickstock.R;
import com.stock.flickstock.activities.ActivityMovieProfile;
import com.stock.flickstock.activities.ActivityWatchList;
import com.stock.flickstock.helper.SessionManagement;
import com.stock.flickstock.helper.Utils;
import com.stock.flickstock.holder.ListMovies;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MovieListAdapter extends RecyclerView.Adapter<MovieListAdapter.ViewHolder> {

    private Context context;
    String UpdatedPrice, PricePer, ChangePrice;
    //we are storing all the items in a list
    private List<ListMovies> listSearchItesms;
    /**
     * Scratch fields that ClickOnSingleMovie fills from the tapped item just before copying them
     * into Intent extras.
     */
    String url, movieName, mImg, moviePrice, movieProducer, movieActor, movieDirector, movieTotalStock, movieReDate, movieDate, movieGener, Buyer, Seller, bought;
    private ProgressDialog progressDialog;
    RequestQueue requestQueue;
    SessionManagement sessionManagement;
    /**
     * Holds the item of the row bound most recently; the click listeners look up their own item by
     * position instead of reading this.
     */
    ListMovies superHero;
    /**
     * Set by the click listeners and read later by RemoveMovie's getParams to build the POST body.
     */
    private String userId, movieId;
    int position;

    //getting the context and item list with constructor
    public MovieListAdapter(List<ListMovies> superTran, Context context) {
        this.listSearchItesms = superTran;
        this.context = context;
    }

    /**
     * One listener instance is shared by every row's delete icon; the holder set as the tag in
     * onBindViewHolder tells it which row was tapped.
     */
    View.OnClickListener removeMovieWatchlist = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder NewholderObject = (ViewHolder) v.getTag();

            // getAdapterPosition gives the row's current place in the list, which stays correct
            // even if items moved after the row was bound.
            int position = NewholderObject.getAdapterPosition();

            final ListMovies superHero = listSearchItesms.get(position);

            movieId = superHero.getId1();

            sessionManagement = new SessionManagement(context);
            // Only a logged-in user triggers the request; a guest gets userId "no" and nothing is
            // sent.
            if (sessionManagement.isLoggedIn()) {
                HashMap<String, String> user = sessionManagement.getUserDetails();
                userId = user.get("user_id");
                RemoveMovie();
                Utils.PrintErrorLog("session", "" + userId);
            } else {
                userId = "no";
            }
        }
    };
    /**
     * Shared by every row's clickable layout; like the delete listener, it recovers the holder
     * from the view's tag.
     */
    View.OnClickListener ClickOnSingleMovie = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder NewholderObject = (ViewHolder) v.getTag();

            position = NewholderObject.getAdapterPosition();

            final ListMovies superHero = listSearchItesms.get(position);


            movieId = superHero.getId1();
            mImg = superHero.getMovieImg();
            movieName = superHero.getMovieName();
            movieGener = superHero.getGenres();
            moviePrice = superHero.getStockPrice();
            movieActor = superHero.getActor();
            movieDirector = superHero.getDirector();
            movieProducer = superHero.getProducer();
            movieTotalStock = superHero.getTotal_stock();
            movieDate = superHero.getDate();
            Buyer = superHero.getBuy();
            Seller = superHero.getSell();
            url = superHero.getLink();
            bought = superHero.getBought();
            // The item can carry the literal text "null" as its bought count; in that case the
            // profile screen receives "0" instead.
            if ("null".equals(bought)) {
                bought = "0";
            } else {
                bought = superHero.getBought();

            }


            // A guest still opens the profile; userId is only logged here and is not put into the
            // Intent.
            sessionManagement = new SessionManagement(context);
            if (sessionManagement.isLoggedIn()) {
                HashMap<String, String> user = sessionManagement.getUserDetails();
                userId = user.get("user_id");
            } else {
                userId = "no";
            }
            // Whatever reads these extras must use the same keys; position goes in as an int and
            // every other extra is a value taken from the item.
            Intent i = new Intent(context, ActivityMovieProfile.class);
            i.putExtra("position", position);
            i.putExtra("movie_id", movieId);
            i.putExtra("movie_img", mImg);
            i.putExtra("movieName", movieName);
            i.putExtra("movieGener", movieGener);
            i.putExtra("moviePrice", moviePrice);
            i.putExtra("movieActor", movieActor);
            i.putExtra("movieDirector", movieDirector);
            i.putExtra("movieProducer", movieProducer);
            i.putExtra("movieTotalStock", movieTotalStock);
            i.putExtra("movieDate", movieDate);
            i.putExtra("buyer", Buyer);
            i.putExtra("seller", Seller);
            i.putExtra("url", url);
            i.putExtra("bought", bought);
            context.startActivity(i);
            Utils.PrintErrorLog("session", "" + userId + position + i.toString());

        }
    };

    /**
     * Posts userId and movieId to the server and shows a non-cancelable progress dialog until a
     * reply or an error arrives.
     */
    public void RemoveMovie() {

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait..!");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The endpoint path comes from the remove_watchlist_movie string resource and is appended
        // to the base API address.
        String url = "http://stock-server.example/flickstocks/api/" + context.getResources().getString(R.string.remove_watchlist_movie);
        Log.w("url", "" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    Utils.PrintErrorLog("Response", "" + response);
                    JSONObject jsonObject = new JSONObject(response);

                    // The outcome is decided by the name of the first key in the JSON reply.
                    // "success" shows a toast and opens ActivityWatchList with CLEAR_TOP, so
                    // screens above an existing watch list are closed. "error" shows a failure
                    // toast.
                    if (jsonObject.names().get(0).equals("success")) {
                        Utils.ShowShortToast(context, "Removed Successfully!");
                        Intent i = new Intent(context, ActivityWatchList.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);

                        progressDialog.dismiss();
                    } else if (jsonObject.names().get(0).equals("error")) {
                        Utils.ShowShortToast(context, "Not Successful");
                        progressDialog.dismiss();

                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON, or that has no keys (names() then returns
                    // null), ends up here and only closes the dialog.
                    Log.w("Error tag", "" + e);
                    e.printStackTrace();

                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts end up here once the retries are used up.
                Utils.PrintErrorLog("Volley Error : ", "" + error);
                progressDialog.dismiss();
            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the form-encoded body, so the request carries
                // whatever userId and movieId hold at that moment.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("user_id", userId);
                hashMap.put("movie_id", movieId);
                Log.w("hashmap", "" + hashMap);
                return hashMap;
            }
        };


        // Each attempt waits 60000 ms. With Volley's default retry count and backoff multiplier of
        // 1, the timeout doubles on a retry, so the first try waits 60 s and the single retry
        // waits 120 s.
        int socketTime = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // The queue is created on the first removal and reused for later removals through this
        // adapter.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(stringRequest);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_movie_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //getting the item of the specified position
        superHero = listSearchItesms.get(position);

        // Only the starting stock price is shown in the price line.
        holder.tvPriceChange.setText("Price started " + superHero.getStockPrice());


        // The item's image path is appended to the server base address, and Picasso loads the
        // image into the row asynchronously.
        Picasso.with(context)
                .load("http://stock-server.example/flickstocks/" + superHero.getMovieImg()).
                into(holder.movie_img);
        // Hidden first, so that only list type "3" shows the bought count on a reused row.
        holder.tvBought.setVisibility(View.GONE);
        holder.tvGen.setText(String.valueOf(superHero.getGenres()));
        // The holder is stored as the tag so the shared listener can read the adapter position at
        // click time.
        holder.imageViewDelete.setOnClickListener(removeMovieWatchlist);
        holder.imageViewDelete.setTag(holder);
        holder.mov_name.setText(String.valueOf(superHero.getMovieName()));
        holder.ClickOnSingleLayout.setOnClickListener(ClickOnSingleMovie);
        holder.ClickOnSingleLayout.setTag(holder);
        // Type "1" hides the delete icon and the sell label; "2" shows only the delete icon; "3"
        // shows the bought count and the sell label and hides the price-change block and the
        // delete icon. Any other value leaves these views as they were.
        if (superHero.getListtype().equals("1")) {
            holder.imageViewDelete.setVisibility(View.GONE);
            holder.textViewSell.setVisibility(View.GONE);
        } else if (superHero.getListtype().equals("2")) {
            holder.imageViewDelete.setVisibility(View.VISIBLE);
            holder.textViewSell.setVisibility(View.GONE);
        } else if (superHero.getListtype().equals("3")) {
            holder.tvBought.setText("Total stock bought " + superHero.getBought());
            holder.tvBought.setVisibility(View.VISIBLE);
            holder.change.setVisibility(View.GONE);
            holder.imageViewDelete.setVisibility(View.GONE);
            holder.textViewSell.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return listSearchItesms.size();
    }


    /**
     * Caches the row's views once per inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewDelete, movie_img;
        TextView mov_name, tvPriceChange, textViewSell, tvBought, tvGen;
        LinearLayout change, ClickOnSingleLayout;

        ViewHolder(View itemView) {
            super(itemView);
            mov_name = (TextView) itemView.findViewById(R.id.mov_name);
            tvPriceChange = (TextView) itemView.findViewById(R.id.tvPriceChange);
            textViewSell = (TextView) itemView.findViewById(R.id.textViewSell);
            tvBought = (TextView) itemView.findViewById(R.id.tvBought);
            tvGen = (TextView) itemView.findViewById(R.id.tvGen);
            imageViewDelete = (ImageView) itemView.findViewById(R.id.imageViewDelete);
            movie_img = (ImageView) itemView.findViewById(R.id.movie_img);
            ClickOnSingleLayout = (LinearLayout) itemView.findViewById(R.id.ClickOnSingleLayout);
            // The price-change block is looked up under the id chnge.
            change = (LinearLayout) itemView.findViewById(R.id.chnge);

        }
    }
}

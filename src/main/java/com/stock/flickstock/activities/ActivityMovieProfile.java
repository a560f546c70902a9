/*
 * Shows one movie stock's details, which arrive as intent extras, and lets a logged-in user buy or
 * sell shares, add the movie to a watchlist, post and read comments, share a completed trade and
 * open the movie's link in a WebView. Every Volley request goes through the one queue made in
 * onCreate, and each reply is handled by a listener built by a matching private factory method. A
 * buy or sell first shows a confirmation dialog; FlickBuy or FlickSell then posts the order and
 * records its type in TypeNew, which the success handler reads to word the result and the share
 * text. A CountDownTimer polls three price resources every ten seconds until onDestroy cancels it
 * and stops the queue. Users who are not logged in are sent to ActivityLogin when they try to
 * trade or comment.
 */
package com.stock.flickstock.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.stock.flickstock.R;
import com.stock.flickstock.adapters.CommentsListAdapter;
import com.stock.flickstock.helper.CustomRequest;
import com.stock.flickstock.helper.SessionManagement;
import com.stock.flickstock.helper.Utils;
import com.stock.flickstock.holder.ListUsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared between onCreate, the click listeners and the asynchronous
 * Volley callbacks, which all run on the main thread.
 */
public class ActivityMovieProfile extends AppCompatActivity {

    /**
     * textViewView is an image that, when tapped, loads url into mWebView; relativeLayout is the
     * trade-result panel revealed after a successful buy or sell.
     */
    ImageView movieImg, imageViewShare, imageViewSuccess, no_internet, textViewView;
    RelativeLayout relativeLayout;
    /**
     * The polling timer writes into three of these: textViewPrice gets update_price,
     * textViewPricePer gets change_price and textViewPerPrice gets price_per.
     */
    TextView textViewMovieName, textViewGener, textViewPrice, textViewActor, errorText, textViewDirector, textViewProducer, textViewDate, textViewTStock, textViewMovieDate, textViewIpoDate, textViewSuccess, textViewSeller, textViewPerPrice, textViewPricePer, textViewBuyer, textViewBought;
    EditText editTextQuantity, editTextComments;
    Toolbar toolbar_actionbar;
    SessionManagement sessionManagement;
    /**
     * The single request queue for every Volley call on this screen; onDestroy stops it.
     */
    RequestQueue requestQueue;

    Button buttonBuy, buttonSell, buttonWatchlist, buttonComments;
    /**
     * One non-cancelable dialog, reused by the watchlist, buy and sell requests; their reply
     * handlers are what dismiss it.
     */
    ProgressDialog progressDialog;
    Bundle bundle;
    /**
     * user_id, email and fullname are filled only when a session exists, otherwise they stay null;
     * TypeNew holds "Buy" or "Sell" for the last order sent.
     */
    String user_id, email, fullname, movie_id, TypeNew, Buyer, Seller, bought;
    /**
     * shareBodyText1 is written only by the trade success handlers and copied into shareBodyText
     * when the share icon is tapped; url is the link from the extras.
     */
    String shareBodyText, shareBodyText1, url;
    /**
     * Movie values copied from the launching intent's extras and shown by SetData.
     */
    String mImg, movieName, movieReDate, movieDate, movieGener, moviePrice, movieProducer, movieTotalStock, movieActor, movieDirector;
    private RecyclerView CommentsrecyclerView;
    /**
     * Backing list for the comments adapter; getCommentsList clears it and its success listener
     * refills it.
     */
    List<ListUsers> listUsresComments;
    /**
     * Latest values returned by the three price polls.
     */
    String UpdatedPrice, PricePer, ChangePrice;
    WebView mWebView = null;
    int position;
    /**
     * Kept in a field so onDestroy can cancel the endless polling timer.
     */
    CountDownTimer priceTimer;

    /**
     * Wires views, reads the session and extras, fills the screen, requests comments, attaches
     * every click handler and starts price polling; the extras must be present before any of the
     * later steps run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_profile);

        toolbar_actionbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar_actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ActionBar actionBar = getSupportActionBar();
        // The toolbar's up arrow behaves like the back button, closing this screen.
        toolbar_actionbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //Session Management
        sessionManagement = new SessionManagement(ActivityMovieProfile.this);
        //Volley Requests
        requestQueue = Volley.newRequestQueue(this);
        // Created once here and reused by every request that shows progress.
        progressDialog = new ProgressDialog(ActivityMovieProfile.this);

        no_internet = (ImageView) findViewById(R.id.no_internet);
        movieImg = (ImageView) findViewById(R.id.movieImg);
        imageViewShare = (ImageView) findViewById(R.id.imageViewShare);

        relativeLayout = (RelativeLayout) findViewById(R.id.relaytive);

        textViewPricePer = (TextView) findViewById(R.id.textViewPricePer);
        textViewPerPrice = (TextView) findViewById(R.id.textViewPerPrice);
        textViewSuccess = (TextView) findViewById(R.id.textViewSuccess);
        errorText = (TextView) findViewById(R.id.errorText);
        textViewMovieName = (TextView) findViewById(R.id.textViewMovieName);
        textViewGener = (TextView) findViewById(R.id.textViewGener);
        textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        textViewActor = (TextView) findViewById(R.id.textViewActor);
        textViewDirector = (TextView) findViewById(R.id.textViewDirector);
        textViewProducer = (TextView) findViewById(R.id.textViewProducer);
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewTStock = (TextView) findViewById(R.id.textViewTStock);
        textViewMovieDate = (TextView) findViewById(R.id.textViewMovieDate);
        textViewIpoDate = (TextView) findViewById(R.id.textViewIpoDate);
        textViewSeller = (TextView) findViewById(R.id.textViewSeller);
        textViewBuyer = (TextView) findViewById(R.id.textViewBuyer);
        textViewBought = (TextView) findViewById(R.id.textViewBought);
        textViewView = (ImageView) findViewById(R.id.textViewView);

        editTextQuantity = (EditText) findViewById(R.id.editTextQuantity);
        editTextComments = (EditText) findViewById(R.id.editTextComments);

        buttonBuy = (Button) findViewById(R.id.buttonBuy);
        buttonSell = (Button) findViewById(R.id.buttonSell);
        buttonWatchlist = (Button) findViewById(R.id.buttonWatchlist);
        buttonComments = (Button) findViewById(R.id.buttonComments);

        mWebView = (WebView) findViewById(R.id.mWebView);

        // Keeps the keyboard closed when the screen opens even though it contains edit fields;
        // tapping the quantity field asks for it again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The trade-result panel stays hidden until a buy or sell reply reports success.
        relativeLayout.setVisibility(View.GONE);

        // Without a session the user fields stay null; the buy, sell and comment buttons check
        // isLoggedIn again on each tap.
        if (sessionManagement.isLoggedIn()) {
            HashMap<String, String> user = sessionManagement.getUserDetails();
            fullname = user.get("user_email");   // name
            email = user.get("user_name"); // email
            user_id = user.get("user_id");
        }

        CommentsrecyclerView = (RecyclerView) findViewById(R.id.CommentsrecyclerView);
        // Fixed size tells RecyclerView that adapter changes do not resize the list view itself,
        // saving layout passes.
        CommentsrecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        CommentsrecyclerView.setLayoutManager(layoutManager);

        listUsresComments = new ArrayList<>();

        // getExtras returns null when the intent carries no extras, and the getInt call below
        // would then throw, so this screen must be launched with the movie extras.
        bundle = getIntent().getExtras();
        position = bundle.getInt("position");
        movie_id = bundle.getString("movie_id");
        mImg = bundle.getString("movie_img");
        movieName = bundle.getString("movieName");
        movieGener = bundle.getString("movieGener");
        moviePrice = bundle.getString("moviePrice");
        movieActor = bundle.getString("movieActor");
        movieDirector = bundle.getString("movieDirector");
        movieProducer = bundle.getString("movieProducer");
        movieTotalStock = bundle.getString("movieTotalStock");
        movieDate = bundle.getString("movieDate");
        Buyer = bundle.getString("buyer");
        Seller = bundle.getString("seller");
        url = bundle.getString("url");
        bought = bundle.getString("bought");

        Utils.PrintErrorLog("bundle", bundle.toString() + "");

        // SetData fills views from the extras synchronously; comments arrive later through the
        // queue.
        SetData();
        getCommentsList();

        buttonWatchlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddtoWatchlist();
            }
        });

        buttonComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sessionManagement.isLoggedIn()) {
                        // Only an empty field is rejected; text of spaces alone has a nonzero
                        // length and is posted.
                        if (editTextComments.getText().toString().length() == 0) {
                            Utils.ShowShortToast(getApplicationContext(), "Enter Comments");
                        } else {
                            PostComment();
                        }
                    } else {
                        // A guest is sent to the login screen instead of posting; the typed
                        // comment stays in the field.
                        Intent intent = new Intent(ActivityMovieProfile.this, ActivityLogin.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sessionManagement.isLoggedIn()) {
                        // An empty quantity is stopped here, but non-numeric text reaches
                        // SetAlert, where Float.parseFloat throws; the catch below only prints it,
                        // so no dialog appears.
                        if (editTextQuantity.getText().toString().length() == 0) {
                            Utils.ShowShortToast(getApplicationContext(), "Enter Value");
                        } else {
                            // The price is the text shown at tap time, which may already be a
                            // polled update_price rather than the price passed in the extras.
                            SetAlert(editTextQuantity.getText().toString(), textViewPrice.getText().toString(), "Buy");
                        }
                    } else {
                        Intent intent = new Intent(ActivityMovieProfile.this, ActivityLogin.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        buttonSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sessionManagement.isLoggedIn()) {
                        if (editTextQuantity.getText().toString().length() == 0) {
                            Utils.ShowShortToast(getApplicationContext(), "Enter Value");
                        } else {
                            // Same checks as the buy button; only the order type passed to
                            // SetAlert differs.
                            SetAlert(editTextQuantity.getText().toString(), textViewPrice.getText().toString(), "Sell");
                        }
                    } else {
                        Intent intent = new Intent(ActivityMovieProfile.this, ActivityLogin.class);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        textViewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no link in the extras the web view is hidden and nothing loads.
                if (url == null) {
                    mWebView.setVisibility(View.GONE);
                } else {
                    // Plugin state is set only on API level 8 and above, where this setting
                    // exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    }

                    // JavaScript and a default WebChromeClient are set before loadUrl so the page
                    // loads with them already in place.
                    mWebView.getSettings().setJavaScriptEnabled(true);

                    mWebView.setWebChromeClient(new WebChromeClient());

                    mWebView.loadUrl(url);
                }

            }
        });

        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // shareBodyText1 is null until a trade succeeds; the share icon is made
                    // visible by the trade success handlers.
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    shareBodyText = shareBodyText1;

                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FlickStock Gaming App!");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                    startActivity(Intent.createChooser(sharingIntent, "Shearing Option"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        editTextQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the quantity field switches the window's soft-input mode so the keyboard
                // opens.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });

        // Refresh the price figures every 10 seconds
        priceTimer = new CountDownTimer(Long.MAX_VALUE, 10000) {

            // With Long.MAX_VALUE as the duration the timer in practice never finishes, and the
            // first tick fires as soon as it starts, so prices refresh at once; each tick sends
            // three independent requests whose replies may arrive in any order.
            public void onTick(long millisUntilFinished) {
                GetPriceUpdate();
                GetChangePrice();
                GetPricePer();
            }

            // Never reached in practice because of the Long.MAX_VALUE duration.
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Cancelling the timer stops further poll requests after the screen is gone; stopping the
     * queue halts its dispatching of requests.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        priceTimer.cancel();
        requestQueue.stop();
    }

    /**
     * Asks the user to confirm an order, showing quantity times price. For example quantity "3"
     * and price "10" give 30.0, shown as "Are you sure you want to Buy this 30.0 Flick Rs."; "2"
     * and "12.5" give 25.0.
     */
    public void SetAlert(String quantity, final String price, final String type) {

        // Float.parseFloat throws NumberFormatException on non-numeric text; the exception
        // propagates to the calling button's catch block.
        final float total = Float.parseFloat(quantity) * Float.parseFloat(price);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityMovieProfile.this);
        // Setting Dialog Title
        alertDialog.setTitle("Confirmation");

        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want to " + type + " this " + total + " Flick Rs.");

        // Setting Icon to Dialog
        alertDialog.setIcon(R.mipmap.ic_launcher);

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // YES passes the price captured when the button was tapped; the quantity
                        // is read again from the field inside FlickSell or FlickBuy.
                        if (type == "Sell") {
                            FlickSell(type, price);
                        } else if (type == "Buy") {
                            FlickBuy(type, price);
                        }
                    }
                });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // NO only closes the dialog; no request is sent.
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Copies the extras into the views and starts the poster load; textViewMovieDate shows
     * movieDate after an IPO DATE label, while textViewIpoDate shows only a RELEASE DATE label
     * with no value.
     */
    public void SetData() {

        textViewMovieName.setText(movieName);
        textViewGener.setText(movieGener);
        textViewPrice.setText(moviePrice);
        textViewActor.setText(movieActor);
        textViewDirector.setText(movieDirector);
        textViewProducer.setText(movieProducer);
        textViewPrice.setText(moviePrice);
        textViewDate.setText(movieDate);
        textViewTStock.setText(movieTotalStock);
        textViewMovieDate.setText("IPO DATE : " + movieDate);
        textViewIpoDate.setText("RELEASE DATE : ");
        // String concatenation turns a missing extra into the text "null", e.g. "Sellers :null".
        textViewSeller.setText("Sellers :" + Seller);
        textViewBuyer.setText("Buyers :" + Buyer);
        textViewBought.setText(bought);

        // Picasso fetches the poster asynchronously by appending the image file name from the
        // extras to the server's base path.
        Picasso.with(getApplicationContext()).load("http://moviestock.example/flickstocks/" + mImg).into(movieImg);

    }

    /**
     * Posts user_id and movie_id as form parameters and branches on the first key name of the JSON
     * reply, with the progress dialog blocking the screen meanwhile.
     */
    public void AddtoWatchlist() {
        progressDialog.setMessage("Please wait..!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String url = "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.add_to_watchlist);
        Log.w("url", "" + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    Utils.PrintErrorLog("Response", "" + response);
                    JSONObject jsonObject = new JSONObject(response);

                    // names() lists the reply's keys and get(0) takes the first; an empty object
                    // makes names() return null, which throws here and is caught below, dismissing
                    // the dialog.
                    if (jsonObject.names().get(0).equals("success")) {
                        Intent i = new Intent(getApplicationContext(), ActivityWatchList.class);
                        // Both success and a duplicate ("error") open the watchlist; CLEAR_TOP
                        // removes any activities above an existing watchlist instance in the back
                        // stack.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        Utils.ShowShortToast(getApplicationContext(), "Added Successfully!");
                        progressDialog.dismiss();
                    } else if (jsonObject.names().get(0).equals("error")) {
                        Intent i = new Intent(getApplicationContext(), ActivityWatchList.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        Utils.ShowShortToast(getApplicationContext(), "You have already Add Movie Watchlist!");
                        progressDialog.dismiss();
                    } else if (jsonObject.names().get(0).equals("not")) {
                        Utils.ShowShortToast(getApplicationContext(), "Not Successful");
                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
                    // Unparseable replies land here, so the dialog is still dismissed.
                    Log.w("Error tag", "" + e);
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the dialog is dismissed with no toast.
                Utils.PrintErrorLog("Volley Error : ", "" + error);
                progressDialog.dismiss();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("user_id", user_id);
                hashMap.put("movie_id", movie_id);

                Log.w("hashmap", "" + hashMap);

                return hashMap;
            }
        };

        // 60-second timeout, one retry and a backoff multiplier of 1.0, so the retry also waits 60
        // seconds and the error listener can be reached only after about two minutes.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
        requestQueue.add(request);
    }

    /**
     * Sends the comment text exactly as typed; no progress dialog is shown, so the error listener
     * has nothing to dismiss.
     */
    public void PostComment() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", user_id);
        hashMap.put("movie_id", movie_id);
        hashMap.put("comment", editTextComments.getText().toString());
        Log.w("values", "" + hashMap.toString());

        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.insert_comments), hashMap, successListener(), errorListener());
        requestQueue.add(jsObjRequest);

    }

    /**
     * Used only by PostComment: reports failure with a toast and leaves the typed comment in place
     * for another try.
     */
    private Response.ErrorListener errorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Utils.ShowShortToast(getApplicationContext(), "Sorry! something went wrong..");
                Log.w("Error tag", "" + error);
            }
        };
        return err;
    }

    /**
     * Matches words anywhere in the reply's JSON text, with "success" tested first, so a reply
     * containing both words counts as posted; on success the field is cleared and the list
     * reloaded, and a reply with neither word shows nothing.
     */
    private Response.Listener<JSONObject> successListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("JSON Response", response.toString());

                try {
                    if (response.toString().contains("success")) {

                        Utils.ShowShortToast(getApplicationContext(), "Comment Posted!");
                        editTextComments.setText("");
                        getCommentsList();

                    } else if (response.toString().contains("error")) {
                        Utils.ShowShortToast(getApplicationContext(), "Please try again!");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
        return listener;
    }

    /**
     * Records TypeNew before queueing so buySuccessListener can word the result; the order is
     * posted as form fields built from the session, the movie, the field and the confirmed price.
     */
    public void FlickBuy(String type, String price) {
        progressDialog.setMessage("Please wait..!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", user_id);
        hashMap.put("movie_id", movie_id);
        // Quantity is read at send time, so an edit made while the dialog was open is what gets
        // sent.
        hashMap.put("quantity", editTextQuantity.getText().toString());
        hashMap.put("price", price);
        hashMap.put("type", type);
        TypeNew = type;
        Log.w("values", "" + hashMap.toString());

        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.buy), hashMap, buySuccessListener(), buyErrorListener());
        // Volley's policy retries only while its retry count is at most the maximum, so a maximum
        // of -1 gives one 60-second attempt and a timed-out order is not resent.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 1.0f));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Dismisses the shared dialog before logging so a failed order does not leave the screen
     * blocked.
     */
    private Response.ErrorListener buyErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Utils.ShowShortToast(getApplicationContext(), "Sorry! something went wrong..");
                progressDialog.dismiss();
                Log.w("Error tag", "" + error);
            }
        };
        return err;
    }

    private Response.Listener<JSONObject> buySuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("JSON Response", response.toString());

                try {
                    if (response.toString().contains("success")) {

                        Utils.ShowShortToast(getApplicationContext(), "Successful!");
                        textViewSuccess.setVisibility(View.VISIBLE);
                        imageViewShare.setVisibility(View.VISIBLE);
                        textViewView.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.VISIBLE);

                        // The share text reads the quantity field before it is cleared below;
                        // swapping the order would put an empty quantity into the message.
                        if (TypeNew == "Buy") {
                            shareBodyText1 = "I have bought " + editTextQuantity.getText().toString() + " stocks of " + movieName + " movie on Flick Stocks Gaming App! Try this for fun!";
                            textViewSuccess.setText("Successfully Stock Bought!");
                        } else if (TypeNew == "Sell") {
                            shareBodyText1 = "I just sold " + editTextQuantity.getText().toString() + " stocks of " + movieName + " movie on Flick Stocks Gaming App! Try this for fun!";
                            textViewSuccess.setText("Successfully Stock Sold!");
                        }
                        editTextQuantity.setText("");

                        progressDialog.dismiss();

                    } else if (response.toString().contains("error")) {
                        Utils.ShowShortToast(getApplicationContext(), "Please try again!");
                        progressDialog.dismiss();
                    } else if (response.toString().contains("not")) {
                        Utils.ShowShortToast(getApplicationContext(), "No Movie Stock Has Left!");
                        progressDialog.dismiss();
                    } else if (response.toString().contains("low")) {
                        Utils.ShowShortToast(getApplicationContext(), "Insufficient Balance!");
                        progressDialog.dismiss();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
        return listener;
    }

    /**
     * Same flow as FlickBuy, but posts to the sell resource and uses the sell listeners.
     */
    public void FlickSell(String type, String price) {
        progressDialog.setMessage("Please wait..!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", user_id);
        hashMap.put("movie_id", movie_id);
        hashMap.put("quantity", editTextQuantity.getText().toString());
        hashMap.put("price", price);
        hashMap.put("type", type);
        TypeNew = type;
        Log.w("sell values", "" + hashMap.toString());

        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.sell), hashMap, sellSuccessListener(), sellErrorListener());
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 1.0f));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Mirrors buyErrorListener so a failed sale also unblocks the screen.
     */
    private Response.ErrorListener sellErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Utils.ShowShortToast(getApplicationContext(), "Sorry! something went wrong..");
                progressDialog.dismiss();
                Log.w("Error tag", "" + error);
            }
        };
        return err;
    }

    /**
     * Same handling as buySuccessListener, except "not" here means the user holds too few shares
     * and there is no "low" case.
     */
    private Response.Listener<JSONObject> sellSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("sell JSON Response", response.toString());

                try {
                    if (response.toString().contains("success")) {

                        Utils.ShowShortToast(getApplicationContext(), "Successful!");
                        textViewSuccess.setVisibility(View.VISIBLE);
                        imageViewShare.setVisibility(View.VISIBLE);
                        textViewView.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.VISIBLE);

                        if (TypeNew == "Buy") {
                            shareBodyText1 = "I have bought " + editTextQuantity.getText().toString() + " stocks of " + movieName + " movie on Flick Stocks Gaming App! Try this for fun!";
                            textViewSuccess.setText("Successfully Stock Bought!");
                        } else if (TypeNew == "Sell") {
                            shareBodyText1 = "I just sold " + editTextQuantity.getText().toString() + " stocks of " + movieName + " movie on Flick Stocks Gaming App! Try this for fun!";
                            textViewSuccess.setText("Successfully Stock Sold!");
                        }
                        editTextQuantity.setText("");

                        progressDialog.dismiss();

                    } else if (response.toString().contains("error")) {
                        Utils.ShowShortToast(getApplicationContext(), "Please try again!");
                        progressDialog.dismiss();
                    } else if (response.toString().contains("not")) {
                        Utils.ShowShortToast(getApplicationContext(), "You don't have that much quantity to sell.");
                        progressDialog.dismiss();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
        return listener;
    }

    /**
     * Clears the list before sending, then posts movie_id; the success listener appends the
     * returned comments and installs a new adapter.
     */
    public void getCommentsList() {

        listUsresComments.clear();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("movie_id", movie_id);

        CustomRequest jsObjRequest = new CustomRequest
                (Request.Method.POST, "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.get_comments_movie), hashMap, createRequestSuccessListener(), createRequestErrorListener());

        Utils.PrintErrorLog("Parameters", "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.get_comments_movie) + hashMap);

        requestQueue.add(jsObjRequest);
    }

    /**
     * Errors are only logged; the list cleared in getCommentsList stays empty.
     */
    private Response.ErrorListener createRequestErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                VolleyLog.e("Error: ", error.getMessage());
            }
        };
        return err;
    }

    /**
     * Each result becomes a ListUsers with name, comment and date; a missing key throws, stops the
     * loop and keeps the items parsed so far. The adapter is rebuilt after the try block, so the
     * view shows whatever was collected, possibly nothing.
     */
    private Response.Listener<JSONObject> createRequestSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("JSON Response", response.toString());
                try {
                    JSONArray result = response.getJSONArray("results");

                    if (result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            ListUsers comment = new ListUsers();

                            JSONObject json = result.getJSONObject(i);

                            comment.setUserName(json.getString("full_name"));
                            comment.setComments(json.getString("comment"));
                            comment.setDate(json.getString("date"));

                            listUsresComments.add(comment);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RecyclerView.Adapter adapter = new CommentsListAdapter(listUsresComments, getApplicationContext());
                CommentsrecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        };
        return listener;
    }

    /**
     * Posts the movie id with a type of "2" to the update_price resource; called on each timer
     * tick.
     */
    public void GetPriceUpdate() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", movie_id);
        hashMap.put("type", "2");

        CustomRequest jsObjRequest = new CustomRequest
                (Request.Method.POST, "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.update_price), hashMap, createUpdatePriceSuccessListener(), createUpdatePriceErrorListener());

        Utils.PrintErrorLog("Parameters", "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.update_price) + hashMap);

        requestQueue.add(jsObjRequest);
    }

    /**
     * Poll failures are only logged; the price shown stays as it was until a later tick succeeds.
     */
    private Response.ErrorListener createUpdatePriceErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                VolleyLog.e("Error: ", error.getMessage());
            }
        };
        return err;
    }

    /**
     * Every element of results overwrites the price text, so the last one wins:
     * [{"update_price":"12"},{"update_price":"14"}] leaves "14". A reply without a results array
     * throws JSONException, which is caught and leaves the view unchanged.
     */
    private Response.Listener<JSONObject> createUpdatePriceSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("JSON Response", response.toString());
                try {
                    JSONArray result = response.getJSONArray("results");

                    if (result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject json = result.getJSONObject(i);

                            UpdatedPrice = json.getString("update_price");

                            textViewPrice.setText(UpdatedPrice);

                        }
                    } else {
                        Log.d("No Response", response.toString());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        return listener;
    }

    /**
     * Despite its name this posts to the change_price resource, and its listener writes
     * change_price into textViewPricePer.
     */
    public void GetPricePer() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", movie_id);
        hashMap.put("type", "2");

        CustomRequest jsObjRequest = new CustomRequest
                (Request.Method.POST, "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.change_price), hashMap, createChangePriceSuccessListener(), createChangePriceErrorListener());

        Utils.PrintErrorLog("Parameters", "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.change_price) + hashMap);

        requestQueue.add(jsObjRequest);
    }

    private Response.ErrorListener createChangePriceErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                VolleyLog.e("Error: ", error.getMessage());
            }
        };
        return err;
    }

    /**
     * Same last-element-wins handling as the update_price listener, applied to change_price.
     */
    private Response.Listener<JSONObject> createChangePriceSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("JSON Response", response.toString());
                try {
                    JSONArray result = response.getJSONArray("results");

                    if (result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject json = result.getJSONObject(i);

                            ChangePrice = json.getString("change_price");

                            textViewPricePer.setText(ChangePrice);

                        }
                    } else {
                        Log.d("No Response", response.toString());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };
        return listener;
    }

    /**
     * Despite its name this posts to the price_per resource, and its listener writes price_per
     * into textViewPerPrice.
     */
    public void GetChangePrice() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", movie_id);
        hashMap.put("type", "2");

        CustomRequest jsObjRequest = new CustomRequest
                (Request.Method.POST, "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.price_per), hashMap, createPricePerSuccessListener(), createPricePerErrorListener());

        Utils.PrintErrorLog("Parameters", "http://moviestock.example/flickstocks/api/" + getResources().getString(R.string.price_per) + hashMap);

        requestQueue.add(jsObjRequest);
    }

    private Response.ErrorListener createPricePerErrorListener() {
        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                VolleyLog.e("Error: ", error.getMessage());
            }
        };
        return err;
    }

    /**
     * Same last-element-wins handling as the other price listeners, applied to price_per.
     */
    private Response.Listener<JSONObject> createPricePerSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("JSON Response", response.toString());
                try {
                    JSONArray result = response.getJSONArray("results");

                    if (result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject json = result.getJSONObject(i);

                            PricePer = json.getString("price_per");

                            textViewPerPrice.setText(PricePer);

                        }
                    } else {
                        Log.d("No Response", response.toString());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };
        return listener;
    }

    /**
     * Starts a one-shot timer whose first tick fires as soon as it starts and opens MainActivity;
     * NEW_TASK is added because the intent is started from the application context rather than an
     * activity.
     */
    public void Start() {
        new CountDownTimer(10000, 10000) {

            public void onTick(long millisUntilFinished) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            public void onFinish() {
            }
        }.start();
    }

}

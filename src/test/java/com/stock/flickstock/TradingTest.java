package com.stock.flickstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.stock.flickstock.activities.ActivityLogin;
import com.stock.flickstock.activities.ActivityMovieProfile;
import com.stock.flickstock.activities.MainActivity;
import com.stock.flickstock.helper.SessionManagement;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TradingTest {

    /** Types a quantity, presses the trade's button and says YES in its confirm dialog. */
    private static void trade(ActivityMovieProfile profile, int button, String quantity) {
        ((TextView) profile.findViewById(R.id.editTextQuantity)).setText(quantity);
        profile.findViewById(button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The stand-in's row of a movie for a player: stock left and how many the player holds. */
    private static JSONObject movieRow(String player, int index) throws Exception {
        return Host.call("movielist", "id=" + player + "&type=hindi").getJSONArray("results").getJSONObject(index);
    }

    @Test
    public void loggedOutTradeOrCommentOpensLoginWhereAPlayerLogsIn() throws Exception {
        ActivityMovieProfile profile = Host.openHindiMovie(0);
        for (int button : new int[] {R.id.buttonBuy, R.id.buttonSell}) {
            profile.findViewById(button).performClick();
            assertEquals(ActivityLogin.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
        profile.findViewById(R.id.buttonComments).performClick();
        ActivityLogin login = Host.follow(profile);
        TextView email = login.findViewById(R.id.editTextEmail), password = login.findViewById(R.id.editTextPassword);
        View button = login.findViewById(R.id.buttonLogin);
        SessionManagement session = new SessionManagement(login);

        button.performClick();
        assertEquals("Enter Email", ShadowToast.getTextOfLatestToast());
        email.setText("asha@example.com");
        button.performClick();
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        button.performClick();
        Host.waitForToast("Wrong Email or Password");
        assertFalse(session.isLoggedIn());

        password.setText("asha123");
        // The password goes over TLS: the log-in works with plain HTTP cut off
        Intent main = Host.withoutCleartext(() -> {
            button.performClick();
            return Host.started(login);
        });
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("2", session.getUserDetails().get("user_id"));
        assertEquals("Asha Verma", session.getUserDetails().get("user_name"));
        assertEquals("asha@example.com", session.getUserDetails().get("user_email"));
    }

    @Test
    public void buyingMovesPointsHoldingsStockAndHistory() throws Exception {
        Host.logIn("2", "Asha Verma", "asha@example.com");
        ActivityMovieProfile profile = Host.openHindiMovie(0);
        profile.findViewById(R.id.buttonBuy).performClick();
        assertEquals("Enter Value", ShadowToast.getTextOfLatestToast());

        long points = Host.call("get_user_profile", "id=2").getLong("points");
        JSONObject row = movieRow("2", 0);
        long price = Host.call("update_price", "id=1&type=2").getJSONArray("results").getJSONObject(0).getLong("update_price");
        trade(profile, R.id.buttonBuy, "2");
        Host.waitUntil(() -> Host.text(profile, R.id.textViewSuccess).equals("Successfully Stock Bought!"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.relaytive).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imageViewShare).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.textViewView).getVisibility());

        assertEquals(points - 2 * price, Host.call("get_user_profile", "id=2").getLong("points"));
        JSONObject after = movieRow("2", 0);
        assertEquals(row.getInt("bought") + 2, after.getInt("bought"));
        assertEquals(row.getInt("total_stock") - 2, after.getInt("total_stock"));
        JSONArray history = Host.call("get_transaction_history", "id=2").getJSONArray("results");
        JSONObject last = history.getJSONObject(history.length() - 1);
        assertEquals("Buy", last.getString("type"));
        assertEquals("2", last.getString("quntity"));

        // A price refresh while the confirm dialog is open does not change the price that is sent
        ((TextView) profile.findViewById(R.id.editTextQuantity)).setText("1");
        profile.findViewById(R.id.buttonBuy).performClick();
        String confirmed = Host.text(profile, R.id.textViewPrice);
        assertTrue(Host.call("buy", "user_id=3&movie_id=1&quantity=1&price=0&type=Buy").has("success"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.waitUntil(() -> !Host.text(profile, R.id.textViewPrice).equals(confirmed));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("values");
        String sent = logged.get(logged.size() - 1).msg;
        assertTrue(sent, sent.matches(".*\\bprice=" + confirmed + "\\b.*"));
        Host.waitUntil(Host::answered);
    }

    @Test
    public void buyingPastTheStockLeftOrTheBalanceIsRefusedStockFirst() throws Exception {
        Host.logIn("5", "John Mathew", "john@example.com");
        ActivityMovieProfile profile = Host.openHindiMovie(2);
        long points = Host.call("get_user_profile", "id=5").getLong("points");

        // 11 of the 10 left, which the balance could not pay for either
        trade(profile, R.id.buttonBuy, "11");
        Host.waitForToast("No Movie Stock Has Left!");
        trade(profile, R.id.buttonBuy, "5");
        Host.waitForToast("Insufficient Balance!");
        assertEquals(points, Host.call("get_user_profile", "id=5").getLong("points"));
        assertEquals(10, movieRow("5", 2).getInt("total_stock"));
    }

    @Test
    public void sellingReturnsPointsAndRefusesMoreThanIsHeld() throws Exception {
        Host.logIn("2", "Asha Verma", "asha@example.com");
        assertTrue(Host.call("buy", "user_id=2&movie_id=1&quantity=3&price=0&type=Buy").has("success"));
        ActivityMovieProfile profile = Host.openHindiMovie(0);
        int held = movieRow("2", 0).getInt("bought");

        trade(profile, R.id.buttonSell, String.valueOf(held + 1));
        Host.waitForToast("You don't have that much quantity to sell.");
        assertEquals(held, movieRow("2", 0).getInt("bought"));

        long points = Host.call("get_user_profile", "id=2").getLong("points");
        long price = Host.call("update_price", "id=1&type=2").getJSONArray("results").getJSONObject(0).getLong("update_price");
        trade(profile, R.id.buttonSell, "2");
        Host.waitUntil(() -> Host.text(profile, R.id.textViewSuccess).equals("Successfully Stock Sold!"));
        assertEquals(held - 2, movieRow("2", 0).getInt("bought"));
        assertEquals(points + 2 * price, Host.call("get_user_profile", "id=2").getLong("points"));
    }

    @Test
    public void aTradeIsSharedAndTheTrailerOpensInThePage() throws Exception {
        Host.logIn("2", "Asha Verma", "asha@example.com");
        ActivityMovieProfile profile = Host.openHindiMovie(0);
        trade(profile, R.id.buttonBuy, "1");
        Host.waitUntil(() -> profile.findViewById(R.id.imageViewShare).getVisibility() == View.VISIBLE);

        profile.findViewById(R.id.imageViewShare).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1 stocks of Monsoon Express movie"));

        profile.findViewById(R.id.textViewView).performClick();
        WebView page = profile.findViewById(R.id.mWebView);
        assertEquals("http://trailers.example/monsoon-express", shadowOf(page).getLastLoadedUrl());
    }
}

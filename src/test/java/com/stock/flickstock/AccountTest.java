/*
 * Robolectric tests of the features a logged-in player uses: the watchlist, the traded list, the
 * profile view and edit, the password change and the trade history. Each test begins with
 * Host.logIn for a player and drives the real screens by clicks. It checks both what the screens
 * show and what the server holds, reading or changing server data directly through Host.call with
 * a form-style query. Answers arrive asynchronously, so the tests wait on conditions through
 * Host.waitUntil and Host.answered rather than fixed delays.
 */
package com.stock.flickstock;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.stock.flickstock.activities.ActivityMovieProfile;
import com.stock.flickstock.activities.ActivityPasswordChange;
import com.stock.flickstock.activities.ActivityTransactions;
import com.stock.flickstock.activities.ActivityWatchList;
import com.stock.flickstock.activities.MainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The rows of an activity's list once its answer is in. */
    private static RecyclerView answeredList(Activity activity, int id) {
        // The wait needs both the view and Host.answered. That way a list that is rightly empty is
        // not mistaken for one still loading, whereas a wait on child count would never end for an
        // empty watchlist.
        Host.waitUntil(() -> activity.findViewById(id) != null && Host.answered());
        return activity.findViewById(id);
    }

    @Test
    public void watchlistAddsAMovieRefusesItTwiceAndRemovesIt() throws Exception {
        Host.logIn("3", "Ravi Kumar", "ravi@example.com");
        ActivityMovieProfile profile = Host.openHindiMovie(1);
        profile.findViewById(R.id.buttonWatchlist).performClick();
        // The add is expected to open ActivityWatchList from the profile. The toast is checked
        // only once that screen is in hand.
        ActivityWatchList watchlist = Host.follow(profile);
        assertEquals("Added Successfully!", ShadowToast.getTextOfLatestToast());
        RecyclerView list = answeredList(watchlist, R.id.recyclerView);
        assertEquals(asList("Desert Kings"), Host.column(list, R.id.mov_name));
        // On the watchlist, rows show the delete icon. BrowsingTest expects the same icon GONE on
        // the guest Hindi list.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imageViewDelete).getVisibility());

        // A second add of the same movie must be refused by the server with its own toast. The
        // click is still expected to start an activity from the profile, which Host.started
        // receives.
        profile.findViewById(R.id.buttonWatchlist).performClick();
        Host.started(profile);
        assertEquals("You have already Add Movie Watchlist!", ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).findViewById(R.id.imageViewDelete).performClick();
        // Deleting is expected to reopen the watchlist, so the empty result is checked on the new
        // activity object.
        ActivityWatchList emptied = Host.follow(watchlist);
        assertEquals("Removed Successfully!", ShadowToast.getTextOfLatestToast());
        // Zero rows can pass only because answeredList waits for the answer rather than for rows.
        assertEquals(0, answeredList(emptied, R.id.recyclerView).getChildCount());
        View home = emptied.findViewById(R.id.buttonHome);
        // The empty watchlist shows a home button that must lead back to MainActivity.
        assertEquals(View.VISIBLE, home.getVisibility());
        home.performClick();
        assertEquals(MainActivity.class.getName(), Host.started(emptied).getComponent().getClassName());
    }

    @Test
    public void tradedScreenListsTheHeldMoviesWithTheirCount() throws Exception {
        Host.logIn("3", "Ravi Kumar", "ravi@example.com");
        // Buying two of movie 4 at price 0 makes sure this player holds at least one traded movie
        // before the list is read.
        assertTrue(Host.call("buy", "user_id=3&movie_id=4&quantity=2&price=0&type=Buy").has("success"));
        // The server's own traded list is the expected value, so the test does not depend on what
        // other tests have already bought.
        JSONArray held = Host.call("get_trad", "id=3&type=trended").getJSONArray("results");

        RecyclerView list = Host.screen(Host.launch(), R.id.action_traded).findViewById(R.id.recyclerView);
        assertEquals(held.length(), list.getChildCount());
        List<String> names = Host.column(list, R.id.mov_name);
        // Rows are matched by name. The index found on screen is reused on the server array, so
        // both must keep the same order.
        JSONObject orbit = held.getJSONObject(names.indexOf("The Last Orbit"));
        // The bought count is shown after a fixed prefix. Example: bought "2" appears as "Total
        // stock bought 2".
        assertEquals("Total stock bought " + orbit.getString("bought"), Host.column(list, R.id.tvBought).get(names.indexOf("The Last Orbit")));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.textViewSell).getVisibility());
    }

    @Test
    public void profileShowsThePlayerAndSavesAnEditButNotAnEmptyField() throws Exception {
        Host.logIn("4", "Meera Iyer", "meera@example.com");
        // The server profile is read first, so the expected balance, purchase total and mobile
        // number come from it.
        JSONObject player = Host.call("get_user_profile", "id=4");
        // The profile carries the password, so it comes over TLS: it loads with plain HTTP cut off
        View screen = Host.withoutCleartext(() -> Host.screen(Host.launch(), R.id.action_profile));
        TextView name = screen.findViewById(R.id.tvName), username = screen.findViewById(R.id.tvUsername);
        TextView phone = screen.findViewById(R.id.tvPhone);
        // tvBalance must show the profile's points field, and tvTotalPurchase its buy field.
        assertEquals(player.getString("points"), ((TextView) screen.findViewById(R.id.tvBalance)).getText().toString());
        assertEquals(player.getString("buy"), ((TextView) screen.findViewById(R.id.tvTotalPurchase)).getText().toString());
        assertEquals("Meera Iyer", name.getText().toString());
        assertEquals("meera@example.com", ((TextView) screen.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals(player.getString("mobile"), phone.getText().toString());

        screen.findViewById(R.id.buttonEdit).performClick();
        // Edit must make the fields editable before the following steps change them.
        assertTrue(phone.isEnabled());
        phone.setText("");
        screen.findViewById(R.id.buttonSave).performClick();
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        // Reading the server again shows that the refused save sent nothing.
        assertEquals(player.getString("mobile"), Host.call("get_user_profile", "id=4").getString("mobile"));

        username.setText("meera.i");
        phone.setText("9123456789");
        screen.findViewById(R.id.buttonSave).performClick();
        // The success toast is awaited because the save goes over the network, unlike the local
        // empty-field check.
        Host.waitForToast("Profile Updated!");
        assertEquals("meera.i", Host.call("get_user_profile", "id=4").getString("username"));
        // The refreshed profile, which comes after the save's answer, shows the saved fields
        Host.waitUntil(() -> !phone.isEnabled() && phone.getText().toString().equals("9123456789") && Host.answered());
        assertEquals("meera.i", username.getText().toString());
    }

    @Test
    public void passwordChangeNeedsTheCurrentOneAndThenTheNewOneLogsIn() throws Exception {
        Host.logIn("4", "Meera Iyer", "meera@example.com");
        MainActivity main = Host.launch();
        Host.screen(main, R.id.action_profile).findViewById(R.id.buttonChangePass).performClick();
        // The change-password button on the profile is expected to start ActivityPasswordChange
        // from MainActivity.
        ActivityPasswordChange change = Host.follow(main);
        TextView current = change.findViewById(R.id.editTextOldPassword), next = change.findViewById(R.id.editTextNewPassword);
        View button = change.findViewById(R.id.buttonChangePassword);

        current.setText("guess");
        next.setText("meera456");
        button.performClick();
        // A wrong current password is refused even though the new field holds text, so that check
        // comes first.
        assertEquals("Wrong Current Password", ShadowToast.getTextOfLatestToast());
        current.setText("meera123");
        next.setText("");
        button.performClick();
        assertEquals("Enter New Password", ShadowToast.getTextOfLatestToast());
        // The old password still logs in, which shows that neither refused click reached the
        // server.
        assertTrue(Host.call("login", "email=meera@example.com&password=meera123").has("success"));

        next.setText("meera456");
        // The change carries a password, so, like the profile load, it must succeed with plain
        // HTTP cut off.
        Host.withoutCleartext(() -> {
            button.performClick();
            Host.waitForToast("Password Changed!");
            return null;
        });
        // The activity is finishing because it calls finish() after the success toast.
        assertTrue(change.isFinishing());
        assertTrue(Host.call("login", "email=meera@example.com&password=meera456").has("success"));
        // The new password now logs in and the old one returns error, so the server really swapped
        // them.
        assertTrue(Host.call("login", "email=meera@example.com&password=meera123").has("error"));
    }

    @Test
    public void historyListsThePlayersTradesFromTheProfileAndFromTheMenu() throws Exception {
        Host.logIn("3", "Ravi Kumar", "ravi@example.com");
        // Buying one of movie 5 makes this trade the newest entry, which is the row checked last.
        assertTrue(Host.call("buy", "user_id=3&movie_id=5&quantity=1&price=0&type=Buy").has("success"));
        JSONArray trades = Host.call("get_transaction_history", "id=3").getJSONArray("results");
        JSONObject last = trades.getJSONObject(trades.length() - 1);
        // The expected cells come from the last history entry, in the same order as the columns
        // array. Keys are read exactly as named, quntity included.
        List<String> expected = asList(last.getString("name"), last.getString("type"), last.getString("quntity"),
                last.getString("price"), last.getString("total"), last.getString("date"));
        int[] columns = {R.id.moviename, R.id.movietype, R.id.quantity, R.id.stockp, R.id.total, R.id.date};

        MainActivity main = Host.launch();
        Host.screen(main, R.id.action_profile).findViewById(R.id.buttonViewHistory).performClick();
        ActivityTransactions history = Host.follow(main);
        RecyclerView fromProfile = answeredList(history, R.id.CommentsrecyclerView);
        // When rows exist, the error view must be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.error).getVisibility());
        RecyclerView fromMenu = Host.screen(main, R.id.action_transactions).findViewById(R.id.CommentsrecyclerView);
        // The same checks run on the history activity opened from the profile and on the menu's
        // transactions screen. Both must list every trade, with the newest last.
        for (RecyclerView list : new RecyclerView[] {fromProfile, fromMenu}) {
            assertEquals(trades.length(), list.getChildCount());
            for (int c = 0; c < columns.length; c++) {
                // Only the last row is compared, using the last server index on the screen list.
                assertEquals(expected.get(c), Host.column(list, columns[c]).get(trades.length() - 1));
            }
        }
        // The newest trade must carry the seeded name of the movie bought above.
        assertEquals("Harbor Lights", expected.get(0));

        // A player who has not traded gets the empty image, not a blank screen
        Host.logIn("4", "Meera Iyer", "meera@example.com");
        // The same MainActivity is reused, and the history must now follow the newly stored
        // session rather than the earlier one.
        Host.screen(main, R.id.action_profile).findViewById(R.id.buttonViewHistory).performClick();
        ActivityTransactions none = Host.follow(main);
        assertEquals(0, answeredList(none, R.id.CommentsrecyclerView).getChildCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.error).getVisibility());
    }
}

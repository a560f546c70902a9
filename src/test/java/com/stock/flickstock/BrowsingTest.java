/*
 * Robolectric tests of what any visitor sees: the Hindi and English lists, search with and without
 * matches, a movie's profile, its live price, comments and the leaderboard. Expected names, genres
 * and prices are the seeded catalogue in its seeded order. Screens are reached through
 * MainActivity's menu via Host.screen, or by opening a Hindi row by index. Data arrives
 * asynchronously, so each check waits on a condition first.
 */
package com.stock.flickstock;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.stock.flickstock.activities.ActivityMovieProfile;
import com.stock.flickstock.activities.MainActivity;
import com.stock.flickstock.activities.SearchMovie;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    @Test
    public void hindiListShowsTheSeededHindiMoviesToAGuest() throws Exception {
        MainActivity main = Host.launch();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Waiting for any child is enough, because the seeded Hindi list is not empty. The three
        // rows are then read column by column.
        Host.waitUntil(() -> list.getChildCount() > 0);
        assertEquals(asList("Monsoon Express", "Desert Kings", "Chai and Chaos"), Host.column(list, R.id.mov_name));
        assertEquals(asList("Drama", "Action", "Comedy"), Host.column(list, R.id.tvGen));
        // The price cell puts a fixed prefix before the starting price. Example: 100 becomes
        // "Price started 100".
        assertEquals(asList("Price started 100", "Price started 80", "Price started 50"), Host.column(list, R.id.tvPriceChange));
        // Guests see no delete icon on list rows, whereas the watchlist test expects it VISIBLE on
        // the same layout.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageViewDelete).getVisibility());
    }

    @Test
    public void englishEntryListsTheEnglishMovies() throws Exception {
        RecyclerView list = Host.screen(Host.launch(), R.id.action_english).findViewById(R.id.recyclerView);
        assertEquals(asList("The Last Orbit", "Harbor Lights"), Host.column(list, R.id.mov_name));
        assertEquals(asList("Sci-Fi", "Romance"), Host.column(list, R.id.tvGen));
        assertEquals(asList("Price started 120", "Price started 90"), Host.column(list, R.id.tvPriceChange));
    }

    @Test
    public void searchListsOnlyTheMatchingMoviesAndSaysWhenNoneMatch() throws Exception {
        MainActivity main = Host.launch();
        Toolbar toolbar = main.findViewById(R.id.toolbar_actionbar);
        // The toolbar menu is built after launch, so the search item is waited for before it is
        // used.
        Host.waitUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("or", true);
        // Submitting the query makes MainActivity start SearchMovie. Robolectric only records that
        // start, so the intent is taken here and replayed into a new SearchMovie below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SearchMovie> controller = Robolectric.buildActivity(SearchMovie.class, intent).setup();
        SearchMovie search = controller.get();
        RecyclerView list = search.findViewById(R.id.my_recycler_view);
        Host.waitUntil(() -> list.getChildCount() > 0);
        // These rows need a case-insensitive match: "or" appears in "Harbor" but only as "Or" in
        // "Orbit".
        assertEquals(asList("The Last Orbit", "Harbor Lights"), Host.column(list, R.id.mov_name));
        assertEquals(View.INVISIBLE, search.findViewById(R.id.errorText).getVisibility());

        // A new search on the same screen, as its own search view sends it
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"));
        Host.waitUntil(() -> search.findViewById(R.id.errorText).getVisibility() == View.VISIBLE);
        // A search that finds nothing must clear the earlier rows, not keep them.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void rowClickOpensThatMoviesProfileWithItsDetailsAndImage() throws Exception {
        // Index 2 is the third Hindi row, the comedy in the list test.
        ActivityMovieProfile profile = Host.openHindiMovie(2);
        assertEquals("Chai and Chaos", Host.text(profile, R.id.textViewMovieName));
        assertEquals("Comedy", Host.text(profile, R.id.textViewGener));
        assertEquals("Pooja Nair", Host.text(profile, R.id.textViewActor));
        assertEquals("Arjun Mehta", Host.text(profile, R.id.textViewDirector));
        assertEquals("Laugh House", Host.text(profile, R.id.textViewProducer));
        assertEquals("10", Host.text(profile, R.id.textViewTStock));
        assertEquals("IPO DATE : 2026-03-12", Host.text(profile, R.id.textViewMovieDate));
        // The zero buyer, seller and bought counts are the seeded values for a movie the other
        // tests are expected not to trade.
        assertEquals("Buyers :0", Host.text(profile, R.id.textViewBuyer));
        assertEquals("Sellers :0", Host.text(profile, R.id.textViewSeller));
        assertEquals("0", Host.text(profile, R.id.textViewBought));
        ImageView image = profile.findViewById(R.id.movieImg);
        // The image loads asynchronously, so the test waits only for its eventual bitmap drawable.
        Host.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void livePriceChangeAndPercentFollowATradeOnTheNextRefresh() throws Exception {
        ActivityMovieProfile profile = Host.openHindiMovie(1);
        // The percentage field fills along with the live price, so waiting for it makes the price
        // below readable.
        Host.waitUntil(() -> Host.text(profile, R.id.textViewPerPrice).length() > 0);
        long price = Long.parseLong(Host.text(profile, R.id.textViewPrice));

        // Another player buys one share of the movie
        assertTrue(Host.call("buy", "user_id=5&movie_id=2&quantity=1&price=" + price + "&type=Buy").has("success"));
        // Player 5 first buys one share of movie_id 2, taken as Hindi row 1, just as row 0 pairs
        // with movie_id 1 in the comment test. Advancing the main looper ten seconds is then meant
        // to fire the profile's refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // One bought share is expected to raise the price by exactly one.
        String now = String.valueOf(price + 1);
        Host.waitUntil(() -> Host.text(profile, R.id.textViewPrice).equals(now));
        // The change is measured from this row's starting price of 80. Example: live price 85
        // becomes 86, so the change is 6 and the percent is 6*100/80 = 7.50.
        long change = price + 1 - 80;
        // The percent uses Locale.ROOT with two decimals, so the screen must format it the same
        // way, giving 7.50 and not 7,50.
        Host.waitUntil(() -> Host.text(profile, R.id.textViewPricePer).equals(String.valueOf(change))
                && Host.text(profile, R.id.textViewPerPrice).equals(String.format(Locale.ROOT, "%.2f", change * 100.0 / 80)));

        // Once the screen is left, it polls no more
        ReflectionHelpers.callInstanceMethod(profile, "performDestroy");
        // performDestroy is called just before this line to run the destroy callbacks while the
        // views stay readable. This second buy then raises the server price again.
        assertTrue(Host.call("buy", "user_id=5&movie_id=2&quantity=1&price=" + now + "&type=Buy").has("success"));
        // Fifty one-second looper steps, each with a short real sleep, give any leftover timer or
        // network reply time to run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // The screen must still show the price from before destruction, even though the server has
        // moved on.
        assertEquals(now, Host.text(profile, R.id.textViewPrice));
    }

    @Test
    public void commentsArePostedUnderThePlayersNameAndAnEmptyOneIsRefused() throws Exception {
        Host.logIn("2", "Asha Verma", "asha@example.com");
        ActivityMovieProfile profile = Host.openHindiMovie(0);
        RecyclerView comments = profile.findViewById(R.id.CommentsrecyclerView);
        TextView box = profile.findViewById(R.id.editTextComments);
        // The existing count for movie 1 is read first, because the list may already hold
        // comments.
        int held = Host.call("get_comments_movie", "movie_id=1").getJSONArray("results").length();

        profile.findViewById(R.id.buttonComments).performClick();
        // An empty box is refused locally with a toast, and nothing is posted.
        assertEquals("Enter Comments", ShadowToast.getTextOfLatestToast());

        // nanoTime makes the text unique, so finding it proves this post rather than an older one.
        String comment = "Worth every point " + System.nanoTime();
        box.setText(comment);
        profile.findViewById(R.id.buttonComments).performClick();
        Host.waitUntil(() -> Host.column(comments, R.id.TvComments).contains(comment));
        int row = Host.column(comments, R.id.TvComments).indexOf(comment);
        // The new row must carry the session name given to logIn.
        assertEquals("Asha Verma", Host.column(comments, R.id.TvUsername).get(row));
        assertEquals(held + 1, comments.getChildCount());
        // After a post, the list grows by exactly one and the box is cleared.
        assertEquals("", box.getText().toString());
    }

    @Test
    public void leaderboardListsThePlayersBestFirstNumberedFromOne() throws Exception {
        RecyclerView list = Host.screen(Host.launch(), R.id.action_leaderboard).findViewById(R.id.LeadearboardrecyclerView);
        // Rank numbers count from 1, not from the zero-based row index.
        assertEquals(asList("1", "2", "3", "4"), Host.column(list, R.id.TvNo));
        List<Long> points = new ArrayList<>();
        for (String p : Host.column(list, R.id.TvPoints)) {
            points.add(Long.parseLong(p));
        }
        for (int i = 1; i < points.size(); i++) {
            // Points are compared as numbers, because as text "900" would sort after "1000".
            assertTrue(points + " is not best first", points.get(i - 1) >= points.get(i));
        }
        // containsAll is used rather than an equality check, because the order of the four seeded
        // players depends on points that trades in other tests can change.
        assertTrue(Host.column(list, R.id.TvUsername).containsAll(asList("Asha Verma", "Ravi Kumar", "Meera Iyer", "John Mathew")));
    }
}

package com.stock.flickstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.Menu;
import android.widget.SearchView;
import android.widget.Toolbar;

import com.stock.flickstock.activities.ActivityWatchList;
import com.stock.flickstock.activities.MainActivity;
import com.stock.flickstock.activities.SearchMovie;
import com.stock.flickstock.fragments.LeaderBoardFragment;
import com.stock.flickstock.fragments.MyProfileFragment;
import com.stock.flickstock.fragments.ThreeFragment;
import com.stock.flickstock.fragments.TransactionFragment;
import com.stock.flickstock.fragments.TrededFrag;
import com.stock.flickstock.fragments.TwoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheHindiListAndEachMenuEntryOpensItsScreen() throws Exception {
        MainActivity main = Host.launch();
        Host.waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof TwoFragment);

        int[] entries = {R.id.action_english, R.id.action_traded, R.id.action_leaderboard, R.id.action_profile,
                R.id.action_transactions, R.id.action_hindi};
        Class<?>[] screens = {ThreeFragment.class, TrededFrag.class, LeaderBoardFragment.class, MyProfileFragment.class,
                TransactionFragment.class, TwoFragment.class};
        for (int i = 0; i < entries.length; i++) {
            Host.screen(main, entries[i]);
            assertTrue(screens[i].isInstance(main.getFragmentManager().findFragmentById(R.id.container)));
        }

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu();
        menu.performIdentifierAction(R.id.action_watchlist, 0);
        assertEquals(ActivityWatchList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("orbit", true);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchMovie.class.getName(), search.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("orbit", search.getStringExtra(SearchManager.QUERY));
    }
}

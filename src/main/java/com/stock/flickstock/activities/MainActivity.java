/*
 * Acts as the single host for most screens. Each menu entry except the watchlist swaps a newly
 * built fragment into R.id.container through showScreen, while the watchlist opens
 * ActivityWatchList as a separate activity. The toolbar menu is built from two menu resources, and
 * its search view turns a submitted query into an ACTION_SEARCH intent aimed at SearchMovie.
 * Because each selection builds a new fragment, a screen's state is not kept when the user
 * switches away and back.
 */
package com.stock.flickstock.activities;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.stock.flickstock.R;
import com.stock.flickstock.fragments.LeaderBoardFragment;
import com.stock.flickstock.fragments.MyProfileFragment;
import com.stock.flickstock.fragments.ThreeFragment;
import com.stock.flickstock.fragments.TransactionFragment;
import com.stock.flickstock.fragments.TrededFrag;
import com.stock.flickstock.fragments.TwoFragment;

/**
 * The launcher: shows the Hindi list first, and each other screen from its options menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        // This runs only on first creation. After a rotation the fragment manager has already
        // restored the visible screen, which would otherwise be reset to TwoFragment.
        if (savedInstanceState == null) {
            showScreen(new TwoFragment());
        }
    }

    private void showScreen(Fragment fragment) {
        // replace drops whatever fragment is already in the container. No back-stack entry is
        // added, so Back leaves the activity instead of returning to the previous screen.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Both resources inflate into the same Menu, and the next line expects action_search to
        // come from one of them.
        getMenuInflater().inflate(R.menu.menu_screens, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Naming SearchMovie's class sends the intent straight to that activity. The typed
                // text travels under SearchManager.QUERY.
                Intent search = new Intent(Intent.ACTION_SEARCH, null, MainActivity.this, SearchMovie.class);
                search.putExtra(SearchManager.QUERY, query);
                startActivity(search);
                // Returning true marks the submit as handled, so the search view takes no default
                // action of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the view's default handling, so nothing is
                // searched until the query is submitted.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_hindi:
                showScreen(new TwoFragment());
                return true;
            case R.id.action_english:
                showScreen(new ThreeFragment());
                return true;
            case R.id.action_traded:
                showScreen(new TrededFrag());
                return true;
            case R.id.action_watchlist:
                startActivity(new Intent(this, ActivityWatchList.class));
                return true;
            case R.id.action_leaderboard:
                showScreen(new LeaderBoardFragment());
                return true;
            case R.id.action_profile:
                showScreen(new MyProfileFragment());
                return true;
            case R.id.action_transactions:
                showScreen(new TransactionFragment());
                return true;
            default:
                // Any id not listed here, such as the home button, falls through to the base
                // class.
                return super.onOptionsItemSelected(item);
        }
    }
}

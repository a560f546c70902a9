/*
 * Shows WatchlistFrag inside the shared activity_main layout, with a toolbar up arrow that behaves
 * as Back.
 */
package com.stock.flickstock.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.stock.flickstock.R;
import com.stock.flickstock.fragments.WatchlistFrag;

public class ActivityWatchList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar_actionbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar_actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar_actionbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow reuses Back instead of starting a parent activity, so it returns to
                // whichever screen opened this one.
                onBackPressed();
            }
        });

        // On recreation the fragment manager restores the earlier WatchlistFrag. Skipping the
        // transaction keeps that fragment and its state instead of replacing it with a fresh one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new WatchlistFrag()).commit();
        }
    }
}

/*
 * Runs people searches. A search intent supplies a query, whether it arrives at launch or later at
 * the running activity, and the query is sent through aco.a().a with a callback. A reply passed to
 * the callback's adr overload becomes a list of names with their ids. The progress bar is shown
 * while a request is outstanding and hidden on an empty query, in the callback's adv overload, and
 * after the list is bound. PeopleAdapter keeps each row's id alongside its name, so rows report
 * their own ids.
 */
package com.ixbemex.longboard;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.aco;
import android.support.v7.adl;
import android.support.v7.adq;
import android.support.v7.adr;
import android.support.v7.adu;
import android.support.v7.adv;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityPeople extends AppCompatActivity {
    ProgressBar progressBar;
    ListView listView;
    adr searchResult;
    private adl pendingResults;
    /**
     * The last query from a search intent; it is null until one arrives and is replaced by each
     * new one.
     */
    String searchQuery = null;
    boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        listView = (ListView) findViewById(R.id.people_list);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        handleIntent(getIntent());
    }

    /**
     * Intents delivered to this existing instance get the same handling as the launch intent, so a
     * new query runs a new search on the same screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents with any other action are ignored, leaving the current list and progress state
        // as they are.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            Log.d("ActivityPeople", "search query = " + searchQuery);

            progressBar.setVisibility(View.VISIBLE);
            search();
        }

    }

    private void search() {
        // An empty or null query sends no request and just hides the progress bar that
        // handleIntent showed.
        if (!TextUtils.isEmpty(searchQuery)) {
            aco.a().a(searchQuery, new adu<adr>() {
                @Override
                public boolean a() {
                    return true;
                }

                @Override
                public void a(adv error) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ActivityPeople.this, error.a(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void a(adr searchData, boolean fromCache) {
                    ActivityPeople.this.searchResult = searchData;
                    ActivityPeople.this.updateResults();
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void updateResults() {
        List<String> names = new ArrayList<String>();
        List<Long> ids = new ArrayList<Long>();
        // With searchResult null but pendingResults set, the adapter is built from empty lists and
        // the list is cleared.
        if (searchResult != null || pendingResults != null) {

            if (searchResult != null) {
                // Names and ids are added in step, so index i in each list describes the same
                // person.
                for (adq p : searchResult.g()) {
                    names.add(p.f());
                    ids.add(p.e());
                }
            }
            PeopleAdapter adapter = new PeopleAdapter(this,
                    android.R.layout.simple_list_item_1, names, ids);
            listView.setAdapter(adapter);
            listView.invalidate();
            progressBar.setVisibility(View.GONE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                }
            });
        }
    }

    /**
     * Shows names and reports each row's id through a map keyed by position.
     */
    private class PeopleAdapter extends ArrayAdapter<String> {
        HashMap<Integer, Long> idByPosition = new HashMap<Integer, Long>();

        /**
         * ids must hold at least as many entries as objects. For example, names [Ana, Ana] with
         * ids [7, 9] map position 0 to 7 and position 1 to 9.
         */
        public PeopleAdapter(Context context, int textViewResourceId,
                             List<String> objects, List<Long> ids) {
            super(context, textViewResourceId, objects);

            // Keyed by position, so rows with the same name keep their own ids.
            for (int i = 0; i < objects.size(); ++i) {
                idByPosition.put(i, ids.get(i));
            }
        }

        @Override
        public long getItemId(int position) {
            // Unboxes the stored Long, so a position missing from the map throws.
            return idByPosition.get(position);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }


    }
}

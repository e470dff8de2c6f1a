/*
 * Fragment that shows a searchable list of regions. onCreateView fills a ListView from
 * RegionRepository through a RegionAdapter and registers a search menu whose text changes filter
 * the adapter. Tapping a row opens GibddPhones with the chosen region as a Parcelable extra.
 * restoreFromArguments can replay a saved query and list state from the arguments bundle, and
 * onDestroyView clears the query.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;

import org.fenromex.R;
import org.fenromex.ui.activity.pdd.GibddPhones;
import org.fenromex.ui.fragments.BaseFragment;

public class RegionListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {
    public Context context = null;
    public SearchView searchView = null;
    public final String searchKey = "Search";
    public ListView listView = null;
    public final String listKey = "List";
    public RegionAdapter adapter = null;

    public RegionListFragment() {

    }

    @Override
    public void restoreFromArguments() {
        // The keys are the literals "Search" and "List", the same strings held by searchKey and
        // listKey.
        if (getArguments() != null) {
            if (getArguments().containsKey("Search")) {
                String text = getArguments().getString("Search");
                if (!StringUtils.isEmpty(text)) {
                    applySearchQuery(text);
                }
            }

            if (getArguments().containsKey("List")) {
                // The saved list state is applied at once, so listView must already have been set
                // by onCreateView.
                listView.onRestoreInstanceState(getArguments().getParcelable("List"));
            }

        }
    }

    /**
     * Needs searchView, assigned in onCreateMenu, and adapter, assigned in onCreateView, before it
     * runs. The query is set with submit enabled, the view is expanded, and the adapter is
     * filtered by the view's current query; in landscape, focus is then cleared from the search
     * box.
     */
    public final void applySearchQuery(String text) {
        searchView.setQuery(text, true);
        searchView.setIconified(false);
        adapter.getFilter().filter(searchView.getQuery());
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the application context rather than the activity; it is the context passed to the
        // keyboard helper calls.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.region_form, null);
        listView = (ListView) v.findViewById(R.id.ListView_region);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a drag, hides the soft
                // keyboard.
                KeyboardUtils.hideKeyboard(context, container);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        ArticleStorage.reportRegionsListOpened();

        adapter = new RegionAdapter(getActivity(), RegionRepository.getRegions());
        listView.setAdapter(adapter);

        getActivity().getWindow().setSoftInputMode(34);
        // Tying the provider to the view lifecycle owner removes it when the view is destroyed, so
        // a recreated view adds its own menu without duplicates.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.menu_main, menu);
                searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
                searchView.setQueryHint(getString(R.string.select_region_hint));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each text change scrolls back to the first row and refilters the
                        // adapter; returning false leaves SearchView's default handling in place.
                        listView.setSelection(0);
                        adapter.getFilter().filter(newText);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting only hides the keyboard, since filtering already happens on
                        // every text change.
                        KeyboardUtils.hideKeyboard(context, searchView);
                        return false;
                    }
                });
            }

            @Override
            public void onPrepareMenu(Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
            }

            @Override
            public void onMenuClosed(Menu menu) {
                MenuProvider.super.onMenuClosed(menu);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                return false;
            }
        }, getViewLifecycleOwner());
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), GibddPhones.class);
        // ListView positions count header rows, so the header count is subtracted to index the
        // adapter; with one header, clicked position 3 maps to adapter item 2.
        intent.putExtra("region", (Parcelable) adapter.getItem(position - listView.getHeaderViewsCount()));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searchView != null) {
            // Clears the text with submit set to false, so no submit is triggered; the null check
            // covers a view destroyed before its menu was created.
            searchView.setQuery("", false);
        }
    }
}

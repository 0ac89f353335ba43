/*
 * Base fragment that puts the search action in the options menu and pushes each changed or
 * submitted query into the shared MusicViewModel keyword, while keeping it in searchQuery. A
 * back-press callback is created each time the search icon is tapped. It is enabled or disabled as
 * the search view attaches to or detaches from the window, and it is removed when search closes.
 * searchQuery survives recreation through the saved instance bundle and is restored in
 * onViewStateRestored. When it is non-empty, onCreateOptionsMenu reopens the search view with it.
 */
package com.evrarel.musicplayer.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;
import app.media.browse.MusicViewModel;
import app.ui.SearchBackCallback;
import listener.ClickListener;

public abstract class SearchableFragment extends Fragment {

    public static final int SEARCH_DEFAULT = 0;

    public OnBackPressedCallback backPressedCallback;
    public String searchQuery;
    public SearchView searchView;
    public MusicViewModel searchViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's options-menu callbacks below are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        MenuItem item;
        SearchManager searchManager;

        Log.d("SearchableFragment", "onCreateOptionsMenu");

        // Drops every item already in the menu, so only the items from options_menu remain.
        menu.clear();
        inflater.inflate(R.menu.options_menu, menu);
        item = menu.findItem(R.id.search);
        searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (item != null) {
            // searchView is only reassigned when the search item exists; otherwise any view stored
            // by an earlier menu creation stays in the field.
            searchView = (SearchView) item.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchViewModel = MediaUtil.getPurchaseViewModel(requireActivity());
            // The shared keyword is reset to empty each time the menu is built; a saved query is
            // reapplied further down through setQuery.
            searchViewModel.setSearchKeyword("");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    Log.i("onQueryTextChange", query);
                    searchViewModel.setSearchKeyword(query);
                    searchQuery = query;
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    searchViewModel.setSearchKeyword(query);
                    searchQuery = query;
                    // Returning true keeps SearchView from its default action of sending the query
                    // to the searchable activity.
                    return true;
                }
            });
            searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // The callback is null until the search icon has been tapped, and again after
                    // a close.
                    if (backPressedCallback != null) {
                        backPressedCallback.setEnabled(true);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (backPressedCallback != null) {
                        backPressedCallback.setEnabled(false);
                    }
                }
            });
            // Each tap on the search icon creates a callback and registers it with this fragment
            // as lifecycle owner, in place of one left from a search collapsed without closing.
            searchView.setOnSearchClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {

                    Log.d("SearchableFragment", "onClick " + v.toString());
                    if (backPressedCallback != null) {
                        backPressedCallback.remove();
                    }
                    backPressedCallback = new SearchBackCallback(SearchableFragment.this, true);
                    // Registering with the fragment as lifecycle owner makes the dispatcher drop
                    // the callback when this fragment is destroyed.
                    requireActivity().getOnBackPressedDispatcher().addCallback(SearchableFragment.this, backPressedCallback);
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (backPressedCallback != null) {
                        backPressedCallback.remove();
                        backPressedCallback = null;
                    }
                    // Returning false lets SearchView run its default close, which clears the
                    // query and collapses to the icon.
                    return false;
                }
            });
        }
        // A query restored from state reopens search: expand the view, reapply the text with
        // submit so the view model receives it again, then clear focus so the keyboard stays
        // closed.
        if (!TextUtils.isEmpty(searchQuery)) {
            searchView.setIconified(false);
            item.expandActionView();
            searchView.setQuery(searchQuery, true);
            searchView.clearFocus();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        Log.d("SearchableFragment", "pause searchBackPressedCallback " + backPressedCallback);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Written under the same key that onViewStateRestored reads; a null query is stored as
        // null.
        outState.putString("key search", searchQuery);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key yields null, which TextUtils.isEmpty treats the same as no query.
            searchQuery = savedInstanceState.getString("key search");
        }
    }
}

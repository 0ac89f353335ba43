/*
 * Provides the shared base for library screens that show a list of MediaItem rows in a
 * RecyclerView. A subclass supplies both the adapter and the LiveData list in setItemsAdapter.
 * onViewCreated then attaches them once, guarded by the parent's hasInitializedRootView flag. Each
 * list the LiveData emits replaces the adapter's items and redraws every row. The nested
 * ItemAdapter supports an optional header view at position 0, which shifts every item's row index
 * up by one.
 */
package com.evrarel.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.l4digital.fastscroll.FastScroller;
import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;

import java.util.List;

import app.media.browse.MusicViewModel;

public abstract class ItemListFragment extends PersistentFragment {
    /**
     * Observed in setupRecyclerView without a null check, so it must be assigned by the time
     * setItemsAdapter returns.
     */
    public LiveData<List<MediaItem>> itemListLiveData;
    public MusicViewModel viewModel;
    public GridLayoutManager layoutManager;
    public ItemAdapter itemsAdapter;
    public RecyclerView recyclerView;
    public Parcelable listState;
    /**
     * Optional hook, called only on the first onViewCreated for a root view, after the adapter and
     * list are wired.
     */
    public OnViewCreatedListener onViewCreatedListener;

    public interface OnViewCreatedListener {
        void onViewCreated(View view, Bundle savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("ItemListFragment", "onCreate " + this);
        super.onCreate(savedInstanceState);
        // Obtained in onCreate, which runs before onViewCreated, so subclasses can use it when
        // building the adapter and LiveData.
        viewModel = com.evrarel.musicplayer.util.MediaUtil.getPurchaseViewModel(getActivity());
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("ItemListFragment", "onCreateView " + this);
        return getPersistentView(inflater, container, savedInstanceState, R.layout.listview);
    }
    @Override
    public void onDestroyView() {
        Log.d("ItemListFragment", "onDestroyView " + this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.d("ItemListFragment", "onPause " + this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("ItemListFragment", "onResume " + this);
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d("ItemListFragment", "onStart " + this);
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("ItemListFragment", "onStop " + this);
        super.onStop();
    }
    /**
     * Must assign itemsAdapter (and itemListLiveData), because setupRecyclerView runs right after
     * and uses both.
     */
    public abstract void setItemsAdapter(View view);
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d("ItemListFragment", "onViewCreated " + this);
        Log.d("hasInitializedRootView", " " + getClass() + " " + hasInitializedRootView);
        // The flag belongs to the parent class. Once it is set, later onViewCreated calls skip
        // setup, so the adapter and the observer are not attached a second time.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true;
            // Order matters: the adapter must exist before setupRecyclerView sets it on the list
            // and the observer writes into it.
            setItemsAdapter(view);
            setupRecyclerView(view);
            if (onViewCreatedListener != null)
                onViewCreatedListener.onViewCreated(view, savedInstanceState);
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    public void setupRecyclerView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.list_recycler);
        // A span count of 1 makes the grid behave as a single-column list.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(itemsAdapter);
        // The observer is registered with the fragment as owner rather than the view lifecycle
        // owner, hence the lint suppression. Each emission swaps the whole list and refreshes
        // every row.
        itemListLiveData.observe(this, new Observer<List<MediaItem>>() {
            @Override
            public void onChanged(List<MediaItem> o) {
                itemsAdapter.items = o;
                itemsAdapter.notifyDataSetChanged();
            }
        });
        // Only applies when the layout's list_recycler is the fast-scroll subclass; it keeps the
        // scrollbar visible.
        if (recyclerView instanceof FastScrollRecyclerView) {
            FastScrollRecyclerView fastScrollRecyclerView = (FastScrollRecyclerView) recyclerView;
            fastScrollRecyclerView.setHideScrollbar(false);
        }
    }
    /**
     * Maps adapter positions to items: with a header, position 0 is the header and item i sits at
     * position i+1; without one, positions and indices match.
     */
    public abstract static class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> implements FastScroller.SectionIndexer {
        public final MainActivity activity;
        public int layoutResId;
        public List<MediaItem> items;
        public View header;
        public ItemAdapter(final Activity activity, final int layoutResId) {
            // The cast requires the host activity to be a MainActivity; any other activity throws
            // ClassCastException here.
            this.activity = (MainActivity) activity;
            this.layoutResId = layoutResId;
            // Stable IDs rely on getItemId below, so IDs must stay fixed for the same item.
            setHasStableIds(true);
        }
        public abstract void bindItemView(View itemView, MediaItem mediaItem);
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }
        public DialogFragment createDialog() {
            return null;
        }
        @Override
        public CharSequence getSectionText(int position) {
            String title;
            try {
                // Returns the uppercased first letter of the row's title, e.g. with a header,
                // position 3 reads items[2]. The header row (index -1), an empty title, a null
                // list or a null title all fall into the catch and give "".
                title = String.valueOf(items.get(position - (header == null ? 0 : 1))
                        .getDescription().getTitle().charAt(0)).toUpperCase();
            } catch (IndexOutOfBoundsException | NullPointerException exception) {
                title = "";
            }
            return title;
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                // The header adds one row, e.g. 10 items with a header give 11 rows.
                return items.size() + (header == null ? 0 : 1);
            } else {
                // Before the first LiveData emission the list is null and nothing is shown.
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            if (header != null)
                position--;
            // Only the header reaches here, since it maps to -1; it returns -1 as its ID.
            if (position < 0)
                return position;
            // Items with equal media IDs get the same ID.
            return items.get(position).getDescription().getMediaId().hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            // View type 1 is the header, 2 is a normal item; type 1 exists only when header is
            // set.
            return (header != null && position == 0 ? 1 : 2);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // The header row is not bound; its view is shown as supplied.
            if (holder.getItemViewType() == 2) {
                View root = holder.itemView;
                MediaItem mediaItem = items.get(header != null ? position - 1 : position);
                bindItemView(root, mediaItem);
                AppCompatImageButton button = root.findViewById(R.id.library_item_overflow_button);
                // Item layouts without an overflow button simply get no menu listener.
                if (button != null)
                    button.setOnClickListener(new ItemOverflowClickListener(this, mediaItem));
            }
        }
        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v;
            if (viewType == 1) {
                // The header view instance itself is handed to the holder rather than inflated.
                v = header;
            } else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(layoutResId, parent, false);
            }
            return new ItemViewHolder(v);
        }
    }
}

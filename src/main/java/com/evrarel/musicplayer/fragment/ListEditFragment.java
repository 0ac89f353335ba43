/*
 * Lets the user edit one playlist as a draggable list. The playlist ID, its items and its name
 * come from the navigation arguments. The items are copied into a mutable list that EditAdapter
 * shares. An ItemTouchHelper allows long-press dragging of every row except row 0, which is a
 * fixed "add song" entry, so song k appears at row k+1. Save hands the adapter's list to
 * replacePlaylistMembers and navigates up. The back callback is enabled only while the fragment is
 * resumed.
 */
package com.evrarel.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import com.evrarel.musicplayer.util.HeightSetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.ListEditFragmentArgs;

public class ListEditFragment extends Fragment {
    public ArrayList<MediaItem> items;
    public EditAdapter adapter;
    public String title;
    /**
     * Created in onCreate, then enabled in onResume and disabled in onPause, so it is active only
     * while this screen is in the foreground.
     */
    public OnBackPressedCallback backCallback;
    public ItemTouchHelper itemTouchHelper;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public long playlistId;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the Save action does not appear.
        setHasOptionsMenu(true);
        backCallback = ViewUtil.addBackCallback(this, R.id.media_browser_nav_host);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("ListEditFragment", "onCreateOptionsMenu");
        inflater.inflate(R.menu.list_edit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.list_detail, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            com.evrarel.musicplayer.util.MediaUtil.getPurchaseViewModel(getActivity())
                    .replacePlaylistMembers(getContext(), playlistId, adapter.items);
            Navigation.findNavController(getView()).navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onPause() {
        super.onPause();
        backCallback.setEnabled(false);
    }
    @Override
    public void onResume() {
        super.onResume();
        backCallback.setEnabled(true);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Removes the view with this ID before the list in list_recycler is set up.
        ViewUtil.removeViewById(view, R.id.list_edit_recycler_view);
        int zero = com.evrarel.musicplayer.util.MediaUtil.ZERO;
        ViewUtil.applyTopInset(view.findViewById(R.id.status_bar), new HeightSetter());
        MediaUtil.setupNavigation(view, this, R.id.media_browser_nav_host, false);
        playlistId = ListEditFragmentArgs.fromBundle(getArguments()).getPlaylistId();
        // Arrays.asList returns a fixed-size list. Copying it into an ArrayList lets rows be
        // removed and reordered.
        items = new ArrayList<>(Arrays.<MediaItem>asList(ListEditFragmentArgs.fromBundle(getArguments()).getPlaylist()));
        title = ListEditFragmentArgs.fromBundle(getArguments()).getPlaylistName();
        recyclerView = view.findViewById(R.id.list_recycler);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EditAdapter(items);
        recyclerView.setAdapter(adapter);
        // ListEditItemTouchCallback receives the fragment, giving it access to the adapter and
        // list.
        ItemTouchHelper.Callback callback = new ListEditItemTouchCallback(this);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The toolbar shows the playlist name read from the arguments above.
        Toolbar toolbar = view.findViewById(R.id.my_toolbar);
        toolbar.setTitle(title);
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * A drag starts on a long press, swiping by gesture is off, and row 0 gets no movement flags.
     */
    public static abstract class ItemTouchCallback extends ItemTouchHelper.Callback {
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }
        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags (@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder){
            // the first row is the "add song" entry and never moves
            if (viewHolder.getBindingAdapterPosition() == 0) {
                return 0;
            }
            // Dragging works up and down. The START and END swipe flags take effect only if a
            // swipe is started explicitly, since isItemViewSwipeEnabled returns false.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }
    public class EditAdapter extends RecyclerView.Adapter {
        /**
         * Gives the click and touch listeners access to the enclosing fragment.
         */
        public final ListEditFragment fragment = ListEditFragment.this;
        /**
         * The same list instance as the fragment's items, not a copy.
         */
        public final List<MediaItem> items;

        public EditAdapter(List<MediaItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // One extra row for the "add song" entry, so an empty playlist still shows one row.
            return items.size() + 1;
        }
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EditViewHolder editViewHolder = (EditViewHolder) holder;
            // Type 1 is only position 0. It hides the overflow button, shows the add-song texts
            // and icon, and returns early so no song is bound to it.
            if (getItemViewType(position) == 1) {
                ((AppCompatImageButton) editViewHolder.itemLayout.findViewById(R.id.library_item_overflow_button)).setVisibility(View.GONE);
                ((AppCompatTextView) editViewHolder.itemLayout.findViewById(R.id.text_line_1)).setText(R.string.add_song);
                ((AppCompatTextView) editViewHolder.itemLayout.findViewById(R.id.text_line_2)).setText(R.string.add_song_description);
                ((ImageView) editViewHolder.itemLayout.findViewById(R.id.cover_image)).setImageResource(R.drawable.ic_baseline_add_24);
                editViewHolder.itemLayout.setOnClickListener(new PlaylistSaveClickListener(this));
                return;
            }
            ((AppCompatTextView) editViewHolder.itemLayout.findViewById(R.id.text_line_1)).setText(items.get(position - 1).getDescription().getTitle());
            ImageView imageView = editViewHolder.itemLayout.findViewById(R.id.cover_image);
            // The cover image is turned into a centered drag handle, and its touch listener
            // receives this row's holder.
            imageView.setImageResource(R.drawable.ic_drag_handle);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setOnTouchListener(new ListEditTouchListener(this, editViewHolder));
            AppCompatImageButton button = editViewHolder.itemLayout.findViewById(R.id.library_item_overflow_button);
            // On song rows the overflow button becomes a delete button, wired to remove this
            // holder's item.
            button.setImageResource(R.drawable.ic_baseline_delete_forever_24);
            button.setOnClickListener(new ItemRemoveClickListener(this, editViewHolder));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayoutCompat v = (LinearLayoutCompat) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.library_item, parent, false);
            return new EditViewHolder(v);
        }
        public class EditViewHolder extends RecyclerView.ViewHolder {
            public LinearLayoutCompat itemLayout;
            public EditViewHolder(LinearLayoutCompat v) {
                super(v);
                itemLayout = v;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Keeping the add-song row in its own view type means RecyclerView pools it
            // separately. A song row therefore never reuses a view whose overflow button was
            // hidden.
            return (position == 0 ? 1 : 2);
        }
    }

}

/*
 * Shows the play queue in a RecyclerView and lets the user reorder, select, delete and save its
 * items. onViewCreated registers the fragment on the player view model, then sets up the adapter,
 * layout manager, touch helper and LiveData observers, all tied to the view lifecycle. Each row is
 * keyed by its media URI string, and the same string is used as the key in the shared selection
 * set held by the player view model. Edit mode follows that view model's enabled flag; in edit
 * mode the menu acts on the selection, and the back callback sends the queue to the activity and
 * leaves edit mode. Each row holder is its own lifecycle owner, so the observers added for a row
 * are removed when it is recycled.
 */
package com.evrarel.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.browse.MusicViewModel;
import app.media.browse.PlayerViewModel;
import app.ui.EditBarClickListener;
import app.ui.EditBarVisibilityObserver;
import app.ui.PlayQueueLayoutManager;
import app.ui.NowPlayingScrollObserver;
import app.ui.PlayQueueTitleListener;
import app.ui.PlayingTouchListener;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;
import com.evrarel.musicplayer.model.PlayQueue;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import com.evrarel.musicplayer.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

public class PlayQueueFragment extends EditBarFragment {

    public MyRecyclerView playQueueRecyclerView;
    public PlayQueueAdapter queueAdapter;
    public RecyclerView.LayoutManager layoutManager;
    public ItemTouchHelper itemTouchHelper;

    /**
     * Scrolls so that the now-playing row sits at the top of the list, using the now-playing media
     * URI as the queue key.
     */
    public void scrollToPlayingItem() {
        Log.d("PlayQueueFragment", "scrollToPlaying");
        try {
            MusicViewModel musicViewModel = MediaUtil.getPurchaseViewModel(getActivity());
            PlayQueue queue = musicViewModel.getPlayQueue().getValue();
            final String currentMediaId =
                    musicViewModel.getNowPlayingMetadata().getValue().getDescription().getMediaUri().toString();
            // A negative position means the playing item is not in the queue, and the list is left
            // where it is.
            int currentPlaying = queue.getPosition(currentMediaId, false);
            if (currentPlaying >= 0) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) playQueueRecyclerView.getLayoutManager();
                // An offset of 0 puts the row's top edge at the top of the list; for example,
                // position 7 ends up as the first visible row.
                layoutManager.scrollToPositionWithOffset(currentPlaying, 0);
            }
        } catch (NullPointerException e) {
            // nothing is playing yet, so there is nothing to scroll to
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_queue_list, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayerViewModel playerViewModel = MediaUtil.getPlayerViewModel(getActivity());
        // Pairs with the registration in onViewCreated, so the view model stops pointing at this
        // fragment once its views are gone.
        playerViewModel.playQueueFragment = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PlayerViewModel playerViewModel = MediaUtil.getPlayerViewModel(getActivity());
        // Makes this fragment reachable through the player view model while its view exists;
        // onDestroyView clears it again.
        playerViewModel.playQueueFragment = this;

        playQueueRecyclerView = view.findViewById(R.id.play_queue_recycler_view);
        playQueueRecyclerView.setTag("playQueueRecyclerView");
        // Queue edits change the number of rows, so the list size is not fixed.
        playQueueRecyclerView.setHasFixedSize(false);
        layoutManager = new PlayQueueLayoutManager(this, getContext(),
                LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        playQueueRecyclerView.setNestedScrollingEnabled(false);
        playQueueRecyclerView.setLayoutManager(layoutManager);
        // The cast requires the fragment to be hosted by MainActivity. The adapter starts with
        // whatever queue value is current at this moment, and that value may be null.
        PlayQueue queue = MediaUtil.getPurchaseViewModel((MainActivity) getContext()).getPlayQueue().getValue();
        queueAdapter = new PlayQueueAdapter(queue);
        playQueueRecyclerView.setAdapter(queueAdapter);
        MediaUtil.getPurchaseViewModel(getActivity()).getAlbumColor().observe(
                getViewLifecycleOwner(), new PlayQueueColorObserver(this));

        // ItemTouchHelper consults this callback for drag and swipe gestures on the queue rows.
        PlayQueueItemTouchCallback myCallback = new PlayQueueItemTouchCallback(this);
        itemTouchHelper = new ItemTouchHelper(myCallback);
        itemTouchHelper.attachToRecyclerView(playQueueRecyclerView);

        // Two separate observers watch the play queue, one for the list and one for the title, and
        // both stop when the view is destroyed.
        MediaUtil.getPurchaseViewModel(getActivity()).getPlayQueue().observe(getViewLifecycleOwner(),
                new PlayQueueObserver(this));
        MediaUtil.getPurchaseViewModel(getActivity()).getNowPlayingMetadata().observe(getViewLifecycleOwner(),
                new NowPlayingScrollObserver(this));
        MediaUtil.getPurchaseViewModel(requireActivity()).getPlayQueue().observe(getViewLifecycleOwner(),
                new PlayQueueTitleListener(this));

        RecyclerView recyclerView = playQueueRecyclerView;
        FragmentActivity mainActivity = getActivity();
        getParentFragment();
        if (recyclerView instanceof RecyclerView) {
            PlayingTouchListener listener =
                    new PlayingTouchListener(mainActivity, false, recyclerView);
            recyclerView.addOnItemTouchListener(listener);
        }

        // The enabled flag is the edit-mode switch: the back callback below sets it to false, and
        // EditBarVisibilityObserver is given it together with the edit menu.
        LiveData<Boolean> data = playerViewModel.getEnabled();
        Toolbar.OnMenuItemClickListener listener = new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The selection set is changed in place and then passed back through
                // setSelectedKeys so its observers fire.
                HashSet<String> selected = playerViewModel.getSelectedKeys().getValue();
                MusicViewModel musicViewModel = MediaUtil.getPurchaseViewModel(getActivity());
                PlayQueue queue = musicViewModel.getPlayQueue().getValue();
                switch (item.getItemId()) {
                    case R.id.action_select_all:
                        // PlayQueue is iterated as media-ID keys, so select all adds every key in
                        // the queue. For example, a queue of 4 items and a selection of 1 leaves
                        // all 4 keys selected.
                        for (String key : queue) {
                            selected.add(key);
                        }
                        playerViewModel.setSelectedKeys(selected);
                        break;
                    case R.id.action_delete: {
                        for (String selectedItem : selected) {
                            // Each position is looked up after the earlier removals, so the index
                            // given to the adapter matches the current list. For example, in
                            // [a,b,c,d] with b and d selected, b is removed at 1, then d is found
                            // at 2 (not 3) and removed there.
                            int position = queue.getPosition(selectedItem, false);
                            if (position >= 0) {
                                queue.remove(selectedItem);
                                // notify the adapter that one item was removed at this position
                                queueAdapter.notifyItemRangeRemoved(position, 1);
                            }
                        }
                        // The queue is read again from the view model's field, and the selected
                        // keys are removed from it before it is sent to the activity.
                        queue = musicViewModel.playQueue.getValue();
                        for (String selectedItem : selected) {
                            queue.remove(selectedItem);
                        }
                        ((MainActivity) musicViewModel.appContext).sendPlayQueue(queue);
                        // A new empty set ends the selection and lets row observers clear their
                        // highlight.
                        playerViewModel.setSelectedKeys(new HashSet<>());
                        break;
                    }
                    case R.id.action_save_selected_to_playlist: {
                        // Only selected keys still present in the queue produce items; keys with
                        // no item are skipped.
                        ArrayList<MediaBrowserCompat.MediaItem> appendItems = new ArrayList<>();
                        for (String key : selected) {
                            MediaBrowserCompat.MediaItem item2 = queue.get(key);
                            if (item2 != null) {
                                appendItems.add(item2);
                            }
                        }
                        // With nothing to add, no dialog opens and the click is still consumed.
                        if (appendItems.size() > 0) {
                            // The items to add are handed over through the view model, not through
                            // dialog arguments, with no pop-up item left over to be added instead.
                            playerViewModel.queue = appendItems;
                            // Clearing the single item leaves the list in playerViewModel.queue as
                            // the only thing the dialog can add.
                            playerViewModel.currentMediaItem = null;
                            FillWidthDialogFragment dialog = new FillWidthDialogFragment(R.layout.add_to_playlist);
                            dialog.show(getParentFragmentManager(), "addToPlaylist");
                        }
                        break;
                    }
                }
                // Every menu click is reported as handled, including IDs not matched by the
                // switch.
                return true;
            }
        };
        final PlayerViewModel finalViewModel = playerViewModel;
        // Created enabled, so whenever it is dispatched it sends the adapter's queue (possibly
        // reordered by dragging) to the activity, clears the selection and switches edit mode off.
        OnBackPressedCallback controller = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MainActivity mainActivity = (MainActivity) PlayQueueFragment.this.getActivity();
                if (mainActivity != null) {
                    mainActivity.sendPlayQueue(queueAdapter.queue);
    
                }
                finalViewModel.setSelectedKeys(new HashSet<>());
                finalViewModel.setEnabled(false);
            }
        };
        editorBar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        editorBar.setNavigationOnClickListener(new EditBarClickListener(this));
        // The callback is kept in the inherited playingController field rather than registered
        // here.
        playingController = controller;
        // The edit bar's menu and click listener are handed to this observer, which receives every
        // change of the enabled flag while the view exists.
        data.observe(getViewLifecycleOwner(), new EditBarVisibilityObserver(this,
                R.menu.play_queue_edit_menu, listener, 0));
    }

    /**
     * Lists one row per queue item plus one trailing footer row; view type 2 is a queue item and 3
     * is the footer.
     */
    public class PlayQueueAdapter extends RecyclerView.Adapter {

        /**
         * May be null; getItemCount then reports only the footer. The back callback sends this
         * same object to the activity.
         */
        public PlayQueue queue;
        public final PlayQueueFragment queueFragment = PlayQueueFragment.this;
    
        public PlayQueueAdapter(PlayQueue queue) {
            this.queue = queue;
        }
    
        @Override
        public int getItemCount() {
            try {
                // The extra row is the footer. For example, 5 queued items give 6 rows, with the
                // footer at position 5.
                return queue.size() + 1;
            } catch (NullPointerException e) {
                return 1;
            }
        }
    
        @Override
        public int getItemViewType(int position) {
            // Only the last position is the footer; with an empty or null queue, position 0 is the
            // footer.
            if (position == getItemCount() - 1)
                return 3;
            else
                return 2;
        }
    
        @Override
        @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            final QueueItemViewHolder holder = (QueueItemViewHolder) viewHolder;
            // A fresh registry on each bind, moved to STARTED, makes the observers added below
            // active for this binding only. onViewRecycled later moves it to DESTROYED, and
            // LiveData drops them.
            holder.lifecycleRegistry = new LifecycleRegistry(holder);
            holder.lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
            // Footer rows get only the lifecycle setup, with no item data bound.
            if (holder.getItemViewType() == 2) {
                MusicViewModel musicViewModel = MediaUtil.getPurchaseViewModel(getActivity());
                musicViewModel.getCurrentPosition();
                final AppCompatTextView titleView = holder.itemView.findViewById(R.id.text_line_1);
                final AppCompatImageView coverImage = holder.itemView.findViewById(R.id.cover_image);
                // The adapter position equals the queue index, because the footer comes after
                // every item.
                final MediaBrowserCompat.MediaItem mediaItem = queue.get(position);
                // The media URI string is the row's key for the selection set, now-playing checks
                // and click handling.
                final String mediaId = mediaItem.getDescription().getMediaUri().toString();
    
                // Each observer gets the row's views, holder and key, and is bound to the holder's
                // lifecycle rather than the fragment's.
                MediaUtil.getPlayerViewModel(getActivity()).getEnabled().observe(holder,
                        new PlayingStateObserver(this, coverImage, holder, mediaId, musicViewModel, titleView));
    
                titleView.setText(mediaItem.getDescription().getTitle());
                TextView subtitle = holder.itemView.findViewById(R.id.text_line_2);
                Bundle extras = mediaItem.getDescription().getExtras();
                if (extras == null) {
                    subtitle.setText("");
                } else {
                    // The subtitle reads "artist • album" from the description extras; with no
                    // extras it is left blank.
                    subtitle.setText(extras.getString(
                            MediaMetadataCompat.METADATA_KEY_ARTIST) + " • " + extras.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
                }
                ((TextView) holder.itemView.findViewById(
                        R.id.text_line_3)).setText(extras != null ? MediaUtil.formatDuration(
                        (long)extras.getDouble(MediaMetadataCompat.METADATA_KEY_DURATION)) : "");
    
                View fullItem = holder.itemView;
                fullItem.setOnClickListener(new MediaItemClickListener(this, mediaId, mediaItem));
                holder.itemView.findViewById(R.id.
                        library_item_overflow_button).setOnClickListener(new AddToPlaylistClickListener(this, mediaItem));
                // A long press goes to a separate listener that also gets the row's key.
                fullItem.setOnLongClickListener(new MediaItemLongClickListener(this, mediaId));
                MediaUtil.getPlayerViewModel(getActivity()).getSelectedKeys().observe(
                        holder, new SelectionHighlightObserver(this, mediaId, holder));
    
                musicViewModel.getNowPlayingMetadata().observe(holder,
                        new MetadataObserver(this, coverImage, holder, mediaId, titleView, musicViewModel));
    
                musicViewModel.getPlaybackState().observe(holder,
                        new PlaybackStateObserver(this, coverImage, holder, mediaId, musicViewModel, titleView));
    
                musicViewModel.getAlbumColor().observe(holder,
                        new AlbumColorObserver(this, coverImage, holder, mediaId, musicViewModel, titleView));
            }
        }
    
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            // Every type other than 3 uses the library item layout.
            if (viewType != 3) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.library_item, parent, false);
            }
            else {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.play_queue_footer, parent, false);
                // The footer's height is adjusted for the bottom window inset through
                // ViewHeightSetter.
                ViewUtil.applyBottomInset(view, new ViewHeightSetter(this));
            }
            return new QueueItemViewHolder(view);
        }
    
        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            ((QueueItemViewHolder) holder).lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }
    
        private PlayQueueFragment getFragment() {
            // The static helpers below reach the fragment, its context and its view models through
            // this.
            return PlayQueueFragment.this;
        }

        public class QueueItemViewHolder extends RecyclerView.ViewHolder implements LifecycleOwner {
        
            public LifecycleRegistry lifecycleRegistry;
        
            public QueueItemViewHolder(@NonNull View itemView) {
                super(itemView);
                // Long-clickable rows allow the long-press handler set on bind.
                itemView.setLongClickable(true);
                lifecycleRegistry = new LifecycleRegistry(this);
                // A new holder starts as CREATED, so observers do not become active until
                // onBindViewHolder moves it to STARTED.
                lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
            }
        
            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                return lifecycleRegistry;
            }
        }

    
        /**
         * In edit mode the cover becomes a drag handle. Otherwise the row matching
         * the now-playing item gets a bold, tinted title and a play/pause icon, and other rows get
         * normal text.
         */
        public static void updateViewState(PlayQueueAdapter adapter,
                                           Boolean isEnabled, AppCompatImageView coverImage, QueueItemViewHolder holder,
                                           boolean isCurrent, AppCompatTextView titleView,
                                           MusicViewModel musicViewModel) {
            if (isEnabled) {
                coverImage.setImageResource(R.drawable.ic_drag_handle);
                coverImage.setScaleType(ImageView.ScaleType.CENTER);
                // In edit mode, touches on the cover are handled by PlayQueueTouchListener, which
                // gets this holder.
                coverImage.setOnTouchListener(new PlayQueueTouchListener(adapter, holder));
            } else {
                try {
                    // Holders are reused, so any image and touch listener left from edit mode or
                    // an earlier bind are cleared first.
                    coverImage.setImageDrawable(null);
                    coverImage.setOnTouchListener(null);
    
                    int textColor;
                    if (isCurrent) {
                        titleView.setTypeface(null, Typeface.BOLD);
                        Integer currentColor = musicViewModel.getAlbumColor().getValue();
                        // With no album color, the accent color is used; otherwise the album color
                        // darkened by MediaUtil is used.
                        textColor =
                                currentColor == null ? adapter.getFragment().getContext().getColor(R.color.colorAccent) : MediaUtil.darkenColor(
                                        currentColor);
                        // The state maps to the icon as follows: STATE_PLAYING shows the
                        // play-arrow drawable, and any other state shows the pause drawable.
                        coverImage.setImageResource(
                                musicViewModel.getPlaybackState().getValue().getState() ==
                                        PlaybackStateCompat.STATE_PLAYING ?
                                        R.drawable.ic_baseline_play_arrow_24 :
                                        R.drawable.ic_baseline_pause_24);
                        coverImage.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    else {
                        titleView.setTypeface(null, Typeface.NORMAL);
                        textColor = adapter.getFragment().getContext().getColor(R.color.text_on_primary);
                    }
                    titleView.setTextColor(textColor);
    
                } catch (NullPointerException | IllegalStateException e) {
                    // A null playback-state value or a fragment with no context ends here; the
                    // trace is printed and the row may be left only partly updated.
                    e.printStackTrace();
                }
            }
        }
    
        /**
         * Acts only in edit mode. When alwaysSelect is true the key is always added and never
         * removed; otherwise it is toggled.
         */
        public static void toggleSelection(PlayQueueAdapter adapter, String mediaId,
                                           boolean alwaysSelect) {
    
            // Outside edit mode, presses leave the selection unchanged.
            if (adapter.getFragment().playingLayout.isEditing()) {
                HashSet<String> selectedItems =
                        MediaUtil.getPlayerViewModel(adapter.getFragment().getActivity()).getSelectedKeys().getValue();
                // The set is changed in place and written back through setSelectedKeys so
                // observers see the update.
                boolean selected = !selectedItems.contains(mediaId) || alwaysSelect;
                // For example, an absent key is added; a present key is removed when alwaysSelect
                // is false and kept when it is true.
                if (selected) {
                    selectedItems.add(mediaId);
                } else {
                    selectedItems.remove(mediaId);
                }
                MediaUtil.getPlayerViewModel(adapter.getFragment().getActivity()).setSelectedKeys(selectedItems);
            }
        }
    }
}

/*
 * Runs the now-playing screen: a card that slides over a two-page main pager (media browser and
 * DSP), holding a circular album-cover pager, a play-queue pager, a scrollable waveform that also
 * works as a seek bar, and transport buttons. onViewCreated wires the views, the inset sizing, the
 * touch listeners and LiveData observers on MusicViewModel and PlayerViewModel, so metadata,
 * playback state, queue, colour and DSP changes drive the UI. Drags on the top bar or waveform
 * pass through handleCardTouch and the gesture detector, which move the card between minY
 * (expanded) and maxY (collapsed); release calls swipePlayingCardAnimation to snap, fade and
 * register or remove back callbacks. Playback states are also posted to a handler on a background
 * HandlerThread that exists only between onStart and onStop. updateProgressBar maps position over
 * duration onto the progress bar and waveform scroll, while getCurrentPosPercent maps the waveform
 * scroll back to a seek fraction.
 */
package com.evrarel.musicplayer.fragment;

import android.animation.ArgbEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.PlayQueue;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import com.evrarel.musicplayer.view.MyCardView;
import com.evrarel.musicplayer.view.MyLinearLayoutCompat;
import com.evrarel.musicplayer.view.MyTabLayout;
import com.evrarel.musicplayer.view.ScrollSettleRunnable;
import com.evrarel.musicplayer.view.VisualizerScrollView;
import com.evrarel.musicplayer.view.VisualizerView;

import java.util.Timer;
import java.util.TimerTask;

import app.media.browse.MusicViewModel;
import app.media.browse.PlayerViewModel;
import playback.PlaybackState;
import app.spline.AppUtils;
import app.tabs.PlayingTabStrategy;
import theme.ThemeUtil;
import app.ui.CollapseClickListener;
import app.ui.CoverPagerAdapter;
import app.ui.DspMenuTitleObserver;
import app.ui.NavItemObserver;
import app.ui.NoopLongClickListener;
import app.ui.PlayModeClickListener;
import app.ui.PlayPauseClickListener;
import app.ui.PlayQueueObserver;
import app.ui.PlayStateObserver;
import app.ui.PlayingBackHandler;
import app.ui.PlayingCardVisibilityObserver;
import app.ui.PlayingFragmentCallback;
import app.ui.PlayingMetadataBinder;
import app.ui.PlayingPageChangeListener;
import app.ui.PlayingScrollRunnable;
import app.ui.PlayingSheetBackHandler;
import app.ui.PlayingSwipeListener;
import app.ui.PlayingTabListener;
import app.ui.PollingHandler;
import app.ui.PlayQueuePageChangeListener;
import app.ui.RepeatClickListener;
import listener.ClickListener;
import app.widget.MainPageTransformer;
import app.widget.ScrollRunnable;

/**
 * getPersistentView and hasInitializedRootView come from PersistentFragment; this class only calls
 * the first and sets the second to true at the end of onViewCreated.
 */
public class PlayingFragment extends PersistentFragment {

    public MainPagerAdapter mainPagerAdapter;
    public MyLinearLayoutCompat pagerWrapper;
    /**
     * Recomputed by updateBackgroundDarkener on every frame of animateCardSwipe; when false,
     * pagerWrapper's touch listener consumes its touches.
     */
    public boolean canSwipeDown = true;
    public ViewPager2 playQueuePager;
    public ViewPager2 albumPager;
    public FragmentStateAdapter albumPagerAdapter;
    public ViewPager2 mainPager;
    public VisualizerScrollView visualizerScroll;
    public VisualizerView visualizer;
    public MyCardView playingCard;
    /**
     * Created and started in each onStart and quit in onStop and onDestroyView; a quit looper
     * cannot be restarted, so every start builds a new thread.
     */
    public HandlerThread callbackThread;
    /**
     * The playback-state observer posts each state code to it as Message.what; it is null until
     * the first onStart, and the observer checks for that.
     */
    public Handler callbackHandler;
    public View pagerBackgroundDarkener;
    public androidx.core.view.GestureDetectorCompat gestureDetector;
    /**
     * Card Y captured in onDown; onScroll adds the finger offset to it, and handleCardTouch
     * compares the final Y with it to pick the snap direction.
     */
    public float touchStartY;
    /**
     * Captured on ACTION_DOWN on the waveform so that a tap can either pause or seek-and-resume
     * depending on what was playing before the touch.
     */
    public int playStateBeforeTouch;
    public TabLayout.Tab dspTab;
    public AppCompatTextView timeText;
    public com.google.android.material.navigation.NavigationBarView bottomNavigation;
    /**
     * Non-null only while registered: set when the card expands and removed and cleared when it
     * collapses, so at most one is ever added.
     */
    public androidx.activity.OnBackPressedCallback playingCardBackCallback;
    /**
     * Same lifecycle as playingCardBackCallback, but for the sheet moved by animateCardSwipe.
     */
    public androidx.activity.OnBackPressedCallback pagerBackCallback;

    /**
     * Middle page of the circular album pager, 1073741823, leaving about a billion pages on either
     * side so the pager can scroll both ways almost without end.
     */
    static final int INITIAL_PAGE = Integer.MAX_VALUE/2;
    public PlayingFragment() {
    }

    /**
     * Backs mainPager; getItemCount is 2, so only positions 0 (browser wrapper) and 1 (DSP pager)
     * are ever requested.
     */
    public class MainPagerAdapter extends FragmentStateAdapter {
        public MainPagerAdapter(Fragment fragment) { super(fragment); }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            // Return a NEW fragment instance
            if (position == 0) {
                return new MediaBrowserFragment.MediaBrowserWrapperFragment();
            } else if (position == 1) {
                return new DspPagerFragment();
            }
            return new DemoObjectFragment();
        }
    }

    /**
     * Backs playQueuePager with one page holding the PlayQueueFragment.
     */
    public class PlayQueuePagerAdapter extends FragmentStateAdapter {
        public PlayQueuePagerAdapter(Fragment fragment) { super(fragment); }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public Fragment createFragment(int position) {
            // Return a NEW fragment instance
            if (position == 0) {
                return new PlayQueueFragment();
            } else if (position == 1) {
                return new DspPagerFragment();
            }
            return new DemoObjectFragment();
        }

        /**
         * FragmentStateAdapter tags each fragment "f" plus its item id, so the queue fragment gets
         * the tag "f90000" that updateSystemUi looks it up by.
         */
        @Override
        public long getItemId(int position) {
            return position + 90000;
        }
    }

    /**
     * Registers a default back action tied to this fragment's lifecycle; callbacks added later on
     * expand are called first, since the dispatcher tries the most recently added enabled callback
     * before older ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(
                true // default to enabled
        ) {
            @Override
            public void handleOnBackPressed() {
                // Back with nothing expanded sends the whole task to the background instead of
                // finishing the activity.
                getActivity().moveTaskToBack(true);
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("PlayingFragment", "onCreateView");
        // Built once per fragment instance and kept when the view is recreated; its listener reads
        // playingCard, so it only works after onViewCreated has set that field.
        if (gestureDetector == null)
        gestureDetector = new androidx.core.view.GestureDetectorCompat(getContext(),
            // Use simple listener
            new GestureDetector.SimpleOnGestureListener() {
                // Touch down detected
                @Override
                public boolean onDown(MotionEvent e) {
                    // The first touch takes the card's current Y as the collapsed rest position
                    // when none has been recorded yet; swipePlayingCardAnimation does the same.
                    if (playingCard.maxY == 0f)
                        playingCard.maxY = playingCard.getY();
                    touchStartY = playingCard.getY();
                    // Returning true makes the detector report ACTION_DOWN as handled, so the view
                    // keeps receiving the rest of the gesture.
                    return true;
                } // end onDown

                // Scroll gesture detected
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Marks the card as being dragged vertically; the waveform touch listener
                    // checks these flags to keep card drags and seeking apart.
                    playingCard.moved = true;
                    playingCard.scrollingVertically = true;
                    playingCard.scrollingHorizontally = false;
                    float max = playingCard.maxY;
                    float min = playingCard.minY;

                    // New Y is the start Y plus the raw finger offset, clamped to [minY, maxY]; a
                    // zero-duration animation applies it at once and then refreshes the system
                    // bars.
                    playingCard.animate().y(androidx.core.math.MathUtils.clamp(touchStartY + (e2.getRawY() - e1.getRawY()), min, max))
                            .setDuration(0)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    updateSystemUi();
                                }
                            })
                            .start();

                    // 0 when the card is at minY (expanded) and 1 at maxY (collapsed); with minY
                    // -24 and maxY 1176, Y 576 gives 0.5, so the top bar and the scroll-down
                    // button are both half visible.
                    float progress = (playingCard.getY() - min) / (max - min);
                    playingCard.findViewById(R.id.playing_layout_top_bar).animate()
                            .alpha(progress)
                            .setDuration(0)
                            .start();

                    playingCard.findViewById(R.id.playing_layout_scroll_down_button).animate()
                            .alpha(1 - progress)
                            .setDuration(0)
                            .start();

                    // Returning false here and from onFling keeps the detector's result false for
                    // move and up events, which is what lets handleCardTouch run its snap logic on
                    // release.
                    return false;
                } // end onScroll

                // Fling gesture detected (single movement)
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                       float velocityY) {
                    return false;
                }
        });

        View rootView = getPersistentView(inflater, container, savedInstanceState,
                R.layout.playing_infomation);
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d("PlayingFragment", "onDestroy");
        super.onDestroy();
    }

    /**
     * Clears the fragment reference that onViewCreated stored in PlayerViewModel, so code reaching
     * it through the view model finds null once the view is gone.
     */
    @Override
    public void onDestroyView() {
        Log.d("PlayingFragment", "onDestroyView ");

        super.onDestroyView();
        callbackThread.quit();
        MediaUtil.getPlayerViewModel(getActivity()).playingFragment = null;
    }

    /**
     * Syncs the progress bar and waveform straight away when both metadata and playback state are
     * already held; updateProgressBar also tolerates either being null.
     */
    @Override
    public void onStart() {
        Log.d("PlayingFragment", "onStart");
        super.onStart();
        MusicViewModel musicViewModel = MediaUtil.getPurchaseViewModel(requireActivity());
        MediaMetadataCompat metadata =
                musicViewModel.getNowPlayingMetadata().getValue();
        PlaybackStateCompat state =
                musicViewModel.getPlaybackState().getValue();
        if (!(metadata == null) && !(state == null))
            updateProgressBar(getView(), metadata, state);

        if (!(metadata == null)) {
            Log.d("metadata", metadata.toString());
        }
        if (!(state == null)) {
            Log.d("playback state", state.toString());
        }

        callbackThread = new HandlerThread("CallbackThread");
        callbackThread.start();
        // PollingHandler runs on the background looper, not the main thread, and receives the
        // fragment to act on.
        callbackHandler = new PollingHandler(this, callbackThread.getLooper());
    }

    @Override
    public void onStop() {
        Log.d("PlayingFragment", "onStop");

        super.onStop();
        callbackThread.quit();
    }

    /**
     * Returns the waveform scroll as a fraction of its scrollable range; visualizer width 2880,
     * viewport 1080 and scrollX 450 give 450 / 1800 = 0.25. A visualizer no wider than the
     * viewport makes the divisor zero or negative.
     */
    public final double getCurrentPosPercent() {
        Log.d("getCurrentPosPercent", "vsv.getScrollX() " + visualizerScroll.getScrollX() +
                " visualizer.getWidth() " + visualizer.getWidth() +
                " vsv.getWidth() " + visualizerScroll.getWidth());

        return (double) visualizerScroll.getScrollX() /
                (visualizer.getWidth() - visualizerScroll.getWidth());
    }

    /**
     * Static with the fragment passed in so listener classes can share it; it feeds the detector
     * and, on release when the detector did not claim the event, snaps the card open or closed.
     */
    public static boolean handleCardTouch(PlayingFragment thiz, MotionEvent event) {
        boolean handled = thiz.gestureDetector.onTouchEvent(event);

        if (!handled && (
                event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
            // Distance the card moved since onDown; zero means a tap, which always expands.
            float cardY = thiz.playingCard.getY() - thiz.touchStartY;
            if (cardY == 0) {
                thiz.swipePlayingCardAnimation(true);
            } else {
                // True when the drag started nearer maxY than minY, i.e. from the collapsed side;
                // with minY -24, maxY 1176 and start 1176 it is 0 < 1200, true.
                boolean shouldExpand = thiz.playingCard.maxY - thiz.touchStartY <
                        thiz.touchStartY - thiz.playingCard.minY;
                // A move past 50 dp flips the state (collapsed goes to expanded); a shorter one
                // returns the card to where it started, so a 30 dp drag from collapsed snaps back
                // closed.
                if (MediaUtil.pxToDp(Math.abs(cardY), thiz.getContext()) > 50) {
                    thiz.swipePlayingCardAnimation(shouldExpand);
                } else {
                    thiz.swipePlayingCardAnimation(!shouldExpand);
                }
            }
            // The snap counts as handling the release, so the touch listener reports it consumed.
            handled = true;
        }
        return handled;
    }

    /**
     * Seeks MainActivity to the waveform's current scroll fraction; when paused it also resumes,
     * so a tap on a paused waveform both seeks and starts playback.
     */
    public static void seekToPosition(PlayingFragment thiz, boolean paused) {
        double currentPos = thiz.getCurrentPosPercent();
        final MainActivity activity = (MainActivity) thiz.getActivity();
        if (paused) {
            activity.seekToFraction(currentPos);
            activity.resumeMusic();
        } else
            activity.seekToFraction(currentPos);
    }

    // Maps a pager item to its index in the play queue
    public static int toQueuePosition(PlayingFragment thiz, int position, MusicViewModel viewModel) {
        // Needs a non-null, non-empty queue when the service check is true; with 10 items, page
        // 1073741825 maps to index 5.
        return AppUtils.hasPlaybackService(thiz.getContext())
                ? position % viewModel.getPlayQueue().getValue().size()
                : position;
    }

    /**
     * Shows "off" only when the convolver state is not 2, the limiter offset preference is at most
     * 0 and the PEQ button preference is false; any other mix shows "on".
     */
    public static void updateDspTabTitle(PlayingFragment thiz, DspSettings settings, int color) {
        if (settings.getConvolverState(thiz.getContext()) != 2
                && AppUtils.getInt2(thiz.getContext(), "limiter_offset_db") <= 0
                && !AppUtils.getBoolean2(thiz.getContext(), "peq_button")) {
            thiz.dspTab.setText(TextUtils.concat(thiz.getString(R.string.dsp), thiz.getString(R.string.off)));
        } else {
            SpannableString onText = new SpannableString(thiz.getString(R.string.on));
            // Only the "on" text is coloured, with the darkened album colour, so the DSP label
            // keeps the tab's normal colour.
            onText.setSpan(new ForegroundColorSpan(MediaUtil.darkenColor(color)), 0, onText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            thiz.dspTab.setText(TextUtils.concat(thiz.getString(R.string.dsp), onText));
        }
    }

    /**
     * Finds the playing item's queue index and scrolls the album pager to it; null metadata, URI
     * or queue leaves the pager alone.
     */
    public static void updateAlbumPager(PlayingFragment thiz, MediaMetadataCompat metadata) {
        if (metadata != null) {
            Log.d("updateAlbumPager", "metadata " + metadata.getDescription().getTitle());
            MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(thiz.requireActivity());
            Uri mediaUri = metadata.getDescription().getMediaUri();
            if (mediaUri != null) {
                Log.d("updateAlbumPager", "playingUri " + mediaUri);
                PlayQueue queue = viewModel.getPlayQueue().getValue();
                if (queue != null) {
                    // The second argument comes from AppUtils.isPlaybackFlagSet and is passed
                    // through unchanged to the queue lookup.
                    int position = queue.getPosition(mediaUri.toString(),
                            AppUtils.isPlaybackFlagSet(thiz.getContext()));
                    if (AppUtils.hasPlaybackService(thiz.getContext())) {
                        // Move the position next to the middle page of the circular pager
                        int size = queue.size();
                        thiz.albumPager.getCurrentItem();
                        if (size == 0) {
                            position = 0;
                        } else {
                            // INITIAL_PAGE minus its remainder is the largest multiple of size not
                            // past the middle, so page % size equals the queue index, matching
                            // toQueuePosition; for size 10 the base is 1073741820.
                            position += INITIAL_PAGE - INITIAL_PAGE % size;
                        }
                        // Keeps the target within about half a queue length of the middle page, so
                        // the scroll takes the shorter way round. For size 10, index 9 first gives
                        // 1073741829, which is 6 past the middle, so it becomes 1073741819, 4
                        // before it; for size 6, index 0 gives 1073741820, 3 before the middle, so
                        // it becomes 1073741826. Size 0 gives size / 2 == 0, and moving by 0 leaves
                        // page 0 unchanged.
                        if (Math.abs(position - INITIAL_PAGE) >= size / 2) {
                            position += position > INITIAL_PAGE ? -size : size;
                        }
                        // Already on the target page, so no scroll is posted and the page-change
                        // listener is not triggered again.
                        if (thiz.albumPager.getCurrentItem() == position) {
                            return;
                        }
                    }
                    Log.d("updateAlbumPager", "finalPagerItem " + position);
                    // The scroll runs 100 ms later through a Handler on the calling thread's
                    // looper, giving the pager time to settle after queue or adapter updates.
                    new Handler().postDelayed(new PlayingScrollRunnable(thiz, position), 100L);
                }
            }
        }
    }

    /**
     * Reads the persisted PlaybackState on each call, so it shows whatever was last saved: white
     * when shuffle is on, the disabled colour when off.
     */
    public final void updateShuffleButton(View view) {
        AppCompatImageButton shuffleButton = view.findViewById(R.id.playing_layout_play_mode_shuffle);
        PlaybackState playbackState = PlaybackState.load(getContext());
        if (playbackState.shuffle) {
            shuffleButton.setImageTintList(ColorStateList.valueOf(getContext().getColor(android.R.color.white)));
        } else {
            shuffleButton.setImageTintList(ColorStateList.valueOf(getContext().getColor(R.color.disabledLight)));
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        // Published before anything else so other code can reach this fragment through
        // PlayerViewModel; onDestroyView clears it.
        MediaUtil.getPlayerViewModel(getActivity()).playingFragment = this;
        final MusicViewModel viewModel;
        Log.i("PlayingFragment", "onViewCreated");
        super.onViewCreated(rootView, savedInstanceState);

        playQueuePager = (ViewPager2) rootView.findViewById(R.id.playing_layout_pager);
        // With saving off, ViewPager2 does not restore its page after recreation; the pages are
        // set from metadata and stored preferences instead.
        playQueuePager.setSaveEnabled(false);
        PlayQueuePagerAdapter pagerAdapter = new PlayQueuePagerAdapter(PlayingFragment.this);
        playQueuePager.setAdapter(pagerAdapter);
        playQueuePager.registerOnPageChangeCallback(
                new PlayQueuePageChangeListener(this, rootView));

        MyTabLayout tabLayout = rootView.findViewById(R.id.playing_layout_tab);
        // The tabs are built from playQueuePager's adapter, with PlayingTabStrategy filling in
        // each tab.
        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, playQueuePager,
                new PlayingTabStrategy(this)
        ).attach();
        // TabLayout's first child is its tab strip; when it is a LinearLayout, a 1 dp splitter
        // with 10 dp padding is drawn between tabs, and any other shape is left undecorated.
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof LinearLayout) {
            LinearLayout vg = (LinearLayout) tabStrip;
            vg.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.splitter, null));
            drawable.setSize((int) MediaUtil.dpToPx(1, getContext()), 1);
            vg.setDividerPadding((int) MediaUtil.dpToPx(10, getContext()));
            vg.setDividerDrawable(drawable);
        }
        // Keeps the parent from intercepting this gesture, so the tab row's own listeners get the
        // drags.
        tabLayout.getParent().requestDisallowInterceptTouchEvent(true);
        tabLayout.setOnTouchListener(new PlayingSwipeListener(this));
        tabLayout.setOnInterceptTouchEventListener(new PlayingTabListener(this));

        viewModel = MediaUtil.getPurchaseViewModel(requireActivity());

        // getView() here is the root returned by onCreateView, so this is the same as rootView.
        albumPager = (ViewPager2) getView().findViewById(R.id.playing_layout_album_pager);
        albumPager.setSaveEnabled(false);
        albumPagerAdapter = new CoverPagerAdapter(this, this, viewModel);

        albumPager.setAdapter(albumPagerAdapter);
        viewModel.getPlayQueue().observe(
                getViewLifecycleOwner(), new PlayQueueObserver(this));
        albumPager.registerOnPageChangeCallback(new PlayingPageChangeListener(this, viewModel));

        mainPagerAdapter = new MainPagerAdapter(this);
        mainPager = (ViewPager2) rootView.findViewById(R.id.main_pager);
        mainPager.setAdapter(mainPagerAdapter);
        // Swiping is off; the page only changes through setCurrentItem, starting from the page
        // saved under "bottom_navigation_current_pos" and applied without animation.
        mainPager.setUserInputEnabled(false);
        mainPager.setSaveEnabled(false);
        mainPager.setPageTransformer(new MainPageTransformer());
        int bnItem = AppUtils.getInt2(requireContext(), "bottom_navigation_current_pos");
        mainPager.setCurrentItem(bnItem, false);

        playingCard = rootView.findViewById(R.id.playing_layout);
        pagerWrapper = rootView.findViewById(R.id.playing_layout_pager_wrapper);

        visualizerScroll = rootView.findViewById(R.id.playing_layout_visualizer_scroll);
        visualizer = visualizerScroll.findViewById(R.id.playing_layout_visualizer);
        timeText = rootView.findViewById(R.id.playing_layout_time_text);

        // Sizes the card and pager wrapper from the window height and bar insets; with window
        // 2400, status bar 72 and navbar 48 the card is 2520 tall and the wrapper 2424.
        ViewUtil.applyBottomInset(rootView, new ViewUtil.InsetsListener() {
            @Override
            public void applyInset(View v, int navbarHeight) {
                Log.i("PlayingFragment", "navbarHeight " + navbarHeight);
                pagerWrapper.navigationBarHeight = navbarHeight;

                View navigationBarView = rootView.findViewById(R.id.navigation_bar_pad);
                // On API 26 and below the navigation pad is shown, unless the navbar height is
                // zero, which hides it again just below.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    navigationBarView.setVisibility(View.VISIBLE);
                }
                View bottomShadow = rootView.findViewById(R.id.playing_card_navigation_bar_gradient);
                if (navbarHeight == 0) {
                    navigationBarView.setVisibility(View.GONE);
                    bottomShadow.setVisibility(View.GONE);
                } else {
                    navigationBarView.getLayoutParams().height = navbarHeight;
                    bottomShadow.getLayoutParams().height = navbarHeight;
                }

                // The top shadow's layout height is taken as the status bar height; minY puts the
                // expanded card that far above the top edge.
                int statusBarHeight = rootView.findViewById(R.id.playing_layout_top_shadow)
                                        .getLayoutParams().height;
                playingCard.minY = -1 * statusBarHeight;
                // API 30 and later read the window bounds; older versions fall back to the display
                // height.
                int currentHeight = Build.VERSION.SDK_INT >= 30
                        ? getActivity().getWindowManager().getCurrentWindowMetrics().getBounds().height()
                        : getActivity().getWindowManager().getDefaultDisplay().getHeight();

                playingCard.getLayoutParams().height = currentHeight
                        + statusBarHeight + navbarHeight;
                pagerWrapper.getLayoutParams().height =
                        currentHeight + statusBarHeight - navbarHeight;
                // Stores the wrapper height it was just given so MyLinearLayoutCompat can use it
                // without another layout pass.
                pagerWrapper.pagerHeight = pagerWrapper.getLayoutParams().height;
            }
        });

        // Gives the status bar padding and shadow the inset height and shifts the pager wrapper up
        // by the same amount.
        ViewUtil.applyTopInset(rootView, new ViewUtil.InsetsListener() {
            @Override
            public void applyInset(View v, int statusBarHeight) {
                Log.i("PlayingFragment", "statusBarHeight " + statusBarHeight);
                rootView.findViewById(R.id.playing_layout_pager_statusBar_padding)
                        .getLayoutParams().height = statusBarHeight;
                rootView.findViewById(R.id.playing_layout_status_bar_shadow)
                        .getLayoutParams().height = statusBarHeight;

                pagerWrapper.setTranslationY(-1 * statusBarHeight);
            }
        });

        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // Looked up in the activity because it lies outside this fragment's view; it starts
        // transparent and updateBackgroundDarkener shades it as the sheet moves.
        pagerBackgroundDarkener = getActivity().findViewById(R.id.playing_layout_pager_background_darkener);
        pagerBackgroundDarkener.setBackgroundColor(
                getContext().getColor(R.color.transparent));

        // Consumes clicks on the card
        playingCard.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
            }
        });

        // One listener does two jobs: card drags while no horizontal scroll is under way, and
        // seeking while no vertical drag is under way. Returning true keeps the event from the
        // scroll view's own handling; returning false during a horizontal scroll lets it move.
        visualizerScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean detector;
                if (!playingCard.scrollingHorizontally) {
                    handleCardTouch(PlayingFragment.this, event);
                    detector = true;
                } else {
                    detector = false;
                }
                if (!playingCard.scrollingVertically) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Assumes a playback state is already held; this is the value the tap
                        // branch checks on release.
                        playStateBeforeTouch = viewModel.getPlaybackState().getValue().getState();
                        Log.d("temporaryPlayState1", "" + playStateBeforeTouch);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (playingCard.moved) {
                            // seeking, prevent cursor from moving instead
                            visualizerScroll.scrolling = true;
                            ((MainActivity) getActivity()).pauseMusic();
                            // The preview time is scroll fraction times duration in ms; 0.25 of
                            // 240000 shows 60000 ms. Music is paused on each move so playback does
                            // not fight the drag.
                            double duration = viewModel.getNowPlayingMetadata()
                                    .getValue().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);

                            double seekPos = getCurrentPosPercent() * duration;
                            timeText.setVisibility(View.VISIBLE);
                            timeText.setText(MediaUtil.formatDuration((long) seekPos));
                            timeText.animate().alpha(1f).setDuration(0);
                        }
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP ||
                            event.getAction() == MotionEvent.ACTION_CANCEL ||
                            event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // A tap with no drag toggles: if playing before the touch it pauses,
                        // otherwise it seeks to the scroll position and resumes.
                        if (!playingCard.moved) {
                            if (visualizerScroll.snapEnabled) {
                                if (playStateBeforeTouch == PlaybackStateCompat.STATE_PLAYING)
                                ((MainActivity) getActivity()).pauseMusic();
                                else
                                seekToPosition(PlayingFragment.this, true);
                                // Further taps are ignored for 500 ms; the Timer runs the
                                // re-enable on its own thread rather than the UI thread.
                                visualizerScroll.snapEnabled = false;
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        visualizerScroll.snapEnabled = true;
                                    }
                                }, 500);
                            }
                        } else {
                            // After a drag, the scroll position is recorded and
                            // ScrollSettleRunnable checks it 50 ms later, while the time text
                            // fades out over a second.
                            visualizerScroll.lastScrollX = visualizerScroll.getScrollX();
                            visualizerScroll.postDelayed(
                                    new ScrollSettleRunnable(visualizerScroll),
                                    50);

                            timeText.animate().alpha(0f).setDuration(1000);
                        }
                    }
                }

                return detector;
            }
        });

        visualizerScroll.setOnScrollListener(new PlaybackSeekListener(this, viewModel)
        );

        rootView.findViewById(R.id.playing_layout_top_bar).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While the soft keyboard is showing, top-bar touches are consumed without moving
                // the card.
                if (androidx.core.view.ViewCompat.getRootWindowInsets(rootView) != null && androidx.core.view.ViewCompat.getRootWindowInsets(rootView).isVisible(androidx.core.view.WindowInsetsCompat.Type.ime()))
                    return true;
                return handleCardTouch(PlayingFragment.this, event);
            }
        });

        Log.d("viewPager child 0", playQueuePager.getChildAt(0).toString());


        // Consumes every touch on the page indicator so none reach the views beneath it.
        rootView.findViewById(R.id.playing_layout_pageIndicator).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return true;
                    }
                }
        );
        pagerWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // eat event when page wrapper is not scrollable
                Log.d("canPlayingCardSwipeDown", Boolean.toString(canSwipeDown));
                // canSwipeDown is false while the sheet has not reached its min end, so the
                // wrapper consumes touches then.
                return !canSwipeDown;
            }
        });

        viewModel
                .getAlbumColor()
                .observe(getViewLifecycleOwner(),
                        new androidx.lifecycle.Observer() {
                            @Override
                            public void onChanged(Object data) {
                                // The LiveData holds an Integer colour; the waveform gets it as
                                // is, while the progress bar and tab indicator get the darkened
                                // version.
                                final int color = (Integer) data;
                                visualizer.setColor(color);

                                int tintColor = MediaUtil.darkenColor(color);

                                ((ProgressBar) rootView.findViewById(R.id.playing_layout_top_bar_progress_bar))
                                        .setProgressTintList(
                                                ColorStateList.valueOf(tintColor));

                                ((TabLayout)rootView.findViewById(R.id.playing_layout_tab))
                                        .setSelectedTabIndicatorColor(tintColor);
                            }
                        });

        viewModel
                .getNowPlayingMetadata()
                .observe(getViewLifecycleOwner(),
                        new Holder(PlayingFragment.this, viewModel) {
                            @Override
                            public void onChanged(Object data) {
                                MediaMetadataCompat metadata = (MediaMetadataCompat) data;
                                try {
                                    final MainActivity activity = (MainActivity) getActivity();
                                    // Uri.parse throws NullPointerException on a null string, so a
                                    // missing media URI aborts the whole update through the outer
                                    // catch.
                                    Uri songUri = Uri.parse(metadata.getString(
                                            MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
                                    Uri imageUri;
                                    try {
                                        imageUri = Uri.parse(metadata.getString(
                                                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
                                    } catch (NullPointerException e)  {
                                        // A missing album-art URI is only caught here; null is
                                        // passed on to the cover loaders and to Glide, whose
                                        // request falls back to the default cover on error.
                                        imageUri = null;
                                    }

                                    long dateModified = MediaUtil.getDateModified(activity, songUri);
                                    Log.d("PlayingFragment", "metadata change");
                                    MusicViewModel musicViewModel =
                                            MediaUtil.getPurchaseViewModel(requireActivity());
                                    // Loads the waveform for this song, keyed by its URI and
                                    // modified date, and passes the result to AmplitudeObserver
                                    // through this Holder.
                                    musicViewModel.loadWaveform(activity, songUri, dateModified).observe(
                                            getViewLifecycleOwner(),
                                            new AmplitudeObserver(this));
                                    if (visualizerScroll.getWidth() > 0) {
                                        ViewGroup.LayoutParams layoutParams =
                                            visualizer.getLayoutParams();

                                        // Width is duration in seconds times barSpacing plus the
                                        // viewport width, so the scrollable range is exactly
                                        // seconds times barSpacing; 180000 ms with spacing 10 and
                                        // viewport 1080 gives 2880, range 1800.
                                        layoutParams.width = (int) ((metadata.getLong(
                                                MediaMetadataCompat.METADATA_KEY_DURATION) / 1000f
                                                / 1f) * visualizer.barSpacing
                                                + visualizerScroll.getWidth());

                                        Log.d("duration", Long.toString(
                                                metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)));
                                        visualizer.setLayoutParams(layoutParams);

                                        // Save layout for later
                                        MediaUtil.getPlayerViewModel(getActivity()).layoutParams
                                                = layoutParams;
                                        Log.d("visualizerwidth", Integer.toString(visualizer.getLayoutParams().width)
                                                + " vsv.getWidth() " + visualizerScroll.getWidth());
                                    } else {
                                        // Before the scroll view is laid out its width is 0, so
                                        // the last computed parameters saved in PlayerViewModel
                                        // are reused instead.
                                        ViewGroup.LayoutParams layoutParams =
                                                MediaUtil.getPlayerViewModel(getActivity())
                                                .layoutParams;
                                        if (layoutParams != null)
                                            visualizer.setLayoutParams(layoutParams);
                                    }

                                    // May be null; updateProgressBar returns early in that case.
                                    PlaybackStateCompat state =
                                            viewModel.getPlaybackState().getValue();

                                    updateProgressBar(rootView, metadata, state);
                                    Log.d("updateAlbumPager", "from playing metadata observer imageUri=" + imageUri);
                                    updateAlbumPager(PlayingFragment.this, metadata);
                                    ViewUtil.loadBlurredCover(rootView,
                                            R.id.playing_layout_top_bar_album_cover,
                                            false, imageUri, 1f);
                                    ViewUtil.loadBlurredCover(rootView,
                                            R.id.playing_layout_album_cover_background_blur,
                                            true, imageUri, 1f);
                                    // Loads the cover as a bitmap with full disk caching and the
                                    // small default cover on error; PlayingArtPaletteTarget
                                    // receives it through this Holder.
                                    com.bumptech.glide.RequestBuilder request = (com.bumptech.glide.RequestBuilder)
                                            com.bumptech.glide.Glide.with(rootView).asBitmap()
                                            .load(imageUri)
                                            .error(com.bumptech.glide.Glide.with(rootView).asBitmap()
                                                    .load(R.drawable.default_cover_small))
                                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                                    PlayingArtPaletteTarget target = new PlayingArtPaletteTarget(this);
                                    request.into(target
                                            
                                            );
                                    // Fills the card's text and image views from the metadata.
                                    MediaUtil.bindPlayingCard(rootView, metadata);

                                } catch (NullPointerException e) {
                                    // Any null along the way, such as no activity or a missing
                                    // URI, skips the rest of this update and only prints the stack
                                    // trace.
                                    e.printStackTrace();
                                }
                            }
                        }
                );

        viewModel
                .getPlaybackState()
                .observe(getViewLifecycleOwner(),
                        new androidx.lifecycle.Observer() {
                            @Override
                            public void onChanged(Object data) {
                                PlaybackStateCompat state = (PlaybackStateCompat) data;
                                Log.i("newplaybackstate", Integer.toString(state.getState())
                                        + " | " + state.getPosition());
                                // STATE_NONE is ignored entirely, so neither the handler, the
                                // waveform colour nor the progress bar changes on it.
                                if (!(state.getState() == PlaybackStateCompat.STATE_NONE)) {
                                    int playState = state.getState();
                                    Log.d("updatePlaybackState", "" + playState);
                                    if (callbackHandler != null) {
                                        Message message = new Message();
                                        message.what = playState;
                                        callbackHandler.sendMessage(message);
                                    } else {
                                        Log.i("handler", "is null");
                                    }
                                    VisualizerView visualizerView = visualizer;
                                    if (visualizerView != null) {
                                        if (playState == PlaybackStateCompat.STATE_PLAYING) {
                                            Log.d("setColorPlaying",
                                                    "" + visualizerView.colorAnimator.getAnimatedFraction());
                                            // The paused flag makes each colour change run once
                                            // per transition: pausing starts the animator forward,
                                            // playing runs it in reverse, and a repeated state
                                            // changes nothing.
                                            if (visualizerView.paused) {
                                                visualizerView.colorAnimator.reverse();
                                            }
                                            visualizerView.paused = false;
                                        } else {
                                            Log.d("setColorPaused",
                                                    "" + visualizerView.colorAnimator.getAnimatedFraction());
                                            if (!visualizerView.paused) {
                                                visualizerView.colorAnimator.start();
                                            }
                                            visualizerView.paused = true;
                                        }
                                    } else {
                                        Log.e("updatePlaybackState", "visualizer is null");
                                    }
                                    updateProgressBar(rootView,
                                            viewModel.getNowPlayingMetadata().getValue(), state);
                                }
                            }
                        }
                );

        // A second metadata observer; PlayingMetadataBinder updates parts of the root view apart
        // from the above.
        MediaUtil.getPurchaseViewModel(requireActivity())
                .getNowPlayingMetadata()
                .observe(getViewLifecycleOwner(),
                        new PlayingMetadataBinder(this, rootView));

        AppCompatImageButton playPauseButton =
                rootView.findViewById(R.id.playing_layout_play_pause_button);
        // Keeps the play/pause icon in step with the playback state; the click listener sends the
        // command.
        MediaUtil.getPurchaseViewModel(getActivity())
                .getPlaybackState()
                .observe(getViewLifecycleOwner(), new PlayStateObserver(this, playPauseButton));
        playPauseButton.setOnClickListener(new PlayPauseClickListener(this));

        // Shows or hides the playing card as the queue changes.
        MediaUtil.getPurchaseViewModel(getActivity())
                .getPlayQueue()
                .observe(getViewLifecycleOwner(), new PlayingCardVisibilityObserver(this, rootView));

        ImageButton repeatButton = (AppCompatImageButton) rootView.findViewById(R.id.playing_layout_play_mode_repeat);
        ImageButton shuffleButton = (AppCompatImageButton) rootView.findViewById(R.id.playing_layout_play_mode_shuffle);

        // Sets the initial look of the mode buttons from persisted state; their click listeners
        // update them afterwards.
        updateShuffleButton(rootView);
        updateRepeatButton(rootView);

        MediaUtil.getPurchaseViewModel(getActivity());

        shuffleButton.setOnClickListener(new PlayModeClickListener(this, rootView));
        repeatButton.setOnClickListener(new RepeatClickListener(this, rootView));
        ((ImageView) rootView.findViewById(R.id.playing_layout_scroll_down_button))
                .setOnClickListener(new CollapseClickListener(this));

        updateSystemUi();

        bottomNavigation = rootView.findViewById(R.id.bottom_navigation);
        MediaUtil.getPurchaseViewModel(getActivity()).getDspSettings().observe(
                getViewLifecycleOwner(), new DspMenuTitleObserver(this));

        // The bottom navigation's first child holds one view per menu item; long-press is given a
        // no-op listener and haptic feedback is turned off on each.
        ViewGroup menuView = (ViewGroup) bottomNavigation.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            menuView.getChildAt(i).setOnLongClickListener(new NoopLongClickListener(this));
            menuView.getChildAt(i).setHapticFeedbackEnabled(false);
        }
        bottomNavigation.setSelected(true);
        // Selects the item matching the main pager page: page 1 is DSP, any other is the media
        // library.
        bottomNavigation.setSelectedItemId(mainPager.getCurrentItem() == 1 ?
                R.id.dsp : R.id.media_library);
        // Set after the initial selection, so that selection is not passed to
        // PlayingFragmentCallback.
        bottomNavigation.setOnItemSelectedListener(new PlayingFragmentCallback(this));

        PlayerViewModel playerViewModel = MediaUtil.getPlayerViewModel(requireActivity());
        // Creates the LiveData on first use, since this fragment may be the first to need it.
        if (playerViewModel.position == null)
            playerViewModel.position = new androidx.lifecycle.MutableLiveData<>();
        playerViewModel.position.observe(getViewLifecycleOwner(), new NavItemObserver(this));

        hasInitializedRootView = true;

        Window window = requireActivity().getWindow();
        // Lets the window draw the status bar colour; updateSystemUi switches it between
        // transparent and the background colour as the card moves.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorBackground, null));
    }

    /**
     * Animates Y to max when swipeUp is true, otherwise to min, so callers choose the direction by
     * argument order; swipePlayingCardAnimation passes (minY, maxY), so its expand goes to minY.
     */
    public final void animateCardY(View view, float max, float min, boolean swipeUp) {
        view.animate()
            .y((swipeUp ? max : min))
            .setDuration(250)
            .setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    // Quadratic ease-out 1 - (t - 1)^2: halfway in time (t 0.5) the view has
                    // covered 0.75 of the distance.
                    return (float) (1 - Math.pow(input - 1, 2));
                }
            })
            .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Called on every frame so the pager wrapper can follow the card's position.
                    pagerWrapper.onCardMoved();
                }
            })
            .withEndAction(new Runnable() {
                @Override
                public void run() {
                    updateSystemUi();
                }
            })
            .start();
    }

    /**
     * Does nothing while the fragment is not visible. Collapsed: light status bar unless the theme
     * is dark, light navigation bar and an opaque status bar; expanded: the flags are cleared and
     * the status bar is transparent.
     */
    public final void updateSystemUi() {
        if (!this.isVisible()) return;
        getActivity().getWindow().getDecorView()
                .setSystemUiVisibility(!playingCard.isExpanded() ?
                        0x80000000
                                | (ThemeUtil.isDarkTheme(getActivity()) ? 0 :
                                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                                : 0);

        getActivity().getWindow().setStatusBarColor(playingCard.isExpanded() ?
                getContext().getColor(R.color.transparent) :
                getContext().getColor(R.color.colorBackground));

        // When the queue page is showing, its fragment is found by the "f90000" tag from
        // PlayQueuePagerAdapter.getItemId and scrolled to the playing item.
        if(pagerWrapper.isQueueVisible()) {
            try {
                PlayQueueFragment playQueueFragment = (PlayQueueFragment) getChildFragmentManager()
                        .findFragmentByTag("f90000");
                if (playQueueFragment != null)
                    playQueueFragment.scrollToPlayingItem();
            } catch (NullPointerException ignored) { }
        }
        // The scroll-down button only responds while the card is expanded; a missing view is
        // ignored.
        try {
            (getView().findViewById(R.id.playing_layout_scroll_down_button))
                    .setEnabled(playingCard.isExpanded());
        } catch (NullPointerException ignored) { }
    }

    public final void updateRepeatButton(View view) {
        AppCompatImageButton repeatButton =
                view.findViewById(R.id.playing_layout_play_mode_repeat);
        PlaybackState playbackState = PlaybackState.load(getContext());
        // Any repeatMode other than 0 counts as repeating and gets the white tint; mode 2 alone
        // gets the repeat-one icon.
        boolean isRepeating = playbackState.repeatMode != 0;
        if (playbackState.repeatMode == 2)
            repeatButton.setImageResource(R.drawable.ic_baseline_repeat_one_24);
        else
            repeatButton.setImageResource(R.drawable.ic_baseline_repeat_24);
        if (isRepeating)
            repeatButton.setImageTintList(
                    ColorStateList.valueOf(getContext().getColor(android.R.color.white)));
        else
            repeatButton.setImageTintList(
                    ColorStateList.valueOf(getContext().getColor(R.color.disabledLight)));
    }

    /**
     * Quietly returns on null inputs, STATE_NONE or missing views. Position 60000 of 240000 ms
     * gives 0.25, so a bar with max 1000 shows 250, and a range of 1800 scrolls the waveform to
     * 450.
     */
    public final void updateProgressBar(View view, MediaMetadataCompat metadata, PlaybackStateCompat state) {
        if (state == null || metadata == null || view == null) return;
        try {
            if (state.getState() ==
                    PlaybackStateCompat.STATE_NONE) return;

            ProgressBar progressBar =
                    view.findViewById(R.id.playing_layout_top_bar_progress_bar);
            if (progressBar == null || visualizer == null || visualizerScroll == null) return;
            double currentPos = state.getPosition();
            double totalDuration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            double percentage = currentPos / totalDuration;
            progressBar.setProgress(
                    (int) (progressBar.getMax() * percentage), true);

            VisualizerScrollView scrollView = visualizerScroll;
            // Uses the layout-params width, which the metadata observer sets at once, rather than
            // getWidth, which only changes after the next layout pass.
            int scrollX = (int) Math.round(percentage * (visualizer.getLayoutParams().width -
                            visualizerScroll.getWidth()));
            // Don't move the visualizer while the user is scrolling it
            if (!scrollView.scrolling) {
                ((MainActivity) scrollView.getContext()).runOnUiThread(
                        new ScrollRunnable(scrollView, scrollX, 0));
            }
        } catch (NullPointerException e1) {
            Log.e("updateProgressBar", "" + e1.getMessage());
        }
    }

    /**
     * Moves another sheet (not the playing card) and darkens the background behind it; it can only
     * open while the playing card is expanded, so a swipe-up on a collapsed card becomes a close.
     */
    public void animateCardSwipe(final ViewGroup view,
                                 float max,
                                 float min,
                                 boolean swipeUp) {
        if (swipeUp && !playingCard.isExpanded()) swipeUp = false;
        animateCardY(view, max, min, swipeUp);

        // The 0 to 1 value is only a 250 ms clock: each frame re-reads the view's Y, so the
        // shading follows the view's real position.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaAnimator.setDuration(250);
        alphaAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        updateBackgroundDarkener(view, max, min);
                    }
                }
        );
        alphaAnimator.start();

        // Enable back button handling
        if (swipeUp) {
            // At most one back callback is held for the expanded pager. On collapse it is removed
            // and is cleared, so the next expand registers a new one.
            if (pagerBackCallback == null) {
                pagerBackCallback = new PlayingSheetBackHandler(this, true);
                requireActivity().getOnBackPressedDispatcher().addCallback(this, pagerBackCallback);
            }

        } else if (pagerBackCallback != null) {
            pagerBackCallback.remove();
            pagerBackCallback = null;
        }
    }

    /**
     * Snaps the card open (swipeUp) or closed and fades the top bar, scroll-down button,
     * navigation pad and bottom navigation to match.
     */
    public void swipePlayingCardAnimation(final boolean swipeUp) {
        Log.d("PlayingFragment", "swipePlayingCardAnimation " + swipeUp);
        // Same lazy capture as onDown, for when the card moves before any touch.
        if (playingCard.maxY == 0f)
            playingCard.maxY = playingCard.getY();
        animateCardY(playingCard, playingCard.minY, playingCard.maxY, swipeUp);
        playingCard.findViewById(R.id.playing_layout_top_bar).animate()
                .alpha((swipeUp ? 0f : 1f))
                .setDuration(250)
                .start();

        playingCard.findViewById(R.id.playing_layout_scroll_down_button).animate()
                .alpha((swipeUp ? 1f : 0f))
                .setDuration(250)
                .start();

        getActivity().findViewById(R.id.navigation_bar_pad).animate()
                .alpha((swipeUp ? 0f : 1f))
                .setDuration(250)
                .start();

        bottomNavigation.animate()
                .alpha((swipeUp ? 0f : 1f))
                .setDuration(250)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!swipeUp) {
                            bottomNavigation.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeUp) {
                            bottomNavigation.setVisibility(View.INVISIBLE);
                        }
                    }
                })
                .start();

        if (swipeUp)  {
            if (playingCardBackCallback == null) {
                // Added after the onCreate callback, so back collapses the card instead of moving
                // the task to the background while it is expanded.
                playingCardBackCallback = new PlayingBackHandler(this, true);
                requireActivity().getOnBackPressedDispatcher().addCallback(this, playingCardBackCallback);
            }

        } else if (playingCardBackCallback != null) {
            playingCardBackCallback.remove();
            playingCardBackCallback = null;
        }
    }

    public void updateBackgroundDarkener(ViewGroup view, float max, float min) {
        int transparent = getContext().getColor(R.color.transparent);
        int argb = getContext().getColor(R.color.shaded);
        ArgbEvaluator evaluator = new ArgbEvaluator();

        // 0 at max and 1 at min; with max 2000, min 400 and Y 1200 it is 0.5, half way from shaded
        // to transparent.
        float progress = (view.getY() - max) / (min - max);
        // True only once the sheet reaches or passes min; this is the flag pagerWrapper's touch
        // listener reads.
        canSwipeDown = !(progress < 1f);

        // Looked up again if null, since this can run before onViewCreated has assigned it.
        if (pagerBackgroundDarkener == null)
            pagerBackgroundDarkener = getActivity().findViewById(R.id.playing_layout_pager_background_darkener);
        pagerBackgroundDarkener.setBackgroundColor((int) evaluator.evaluate(
                progress,
                argb,
                transparent
        ));
    }

    /**
     * The now-playing metadata observer; the waveform and cover-colour callbacks it starts reach
     * the fragment and the main view model through it.
     */
    public abstract static class Holder implements androidx.lifecycle.Observer {
        public final PlayingFragment fragment;
        public final MusicViewModel viewModel;

        public Holder(PlayingFragment fragment, MusicViewModel viewModel) {
            this.fragment = fragment;
            this.viewModel = viewModel;
        }
    }

    /**
     * The waveform's scroll listener; ScrollSettleRunnable reads the fragment and the metadata
     * through it once a drag settles.
     */
    public static class PlaybackSeekListener implements VisualizerScrollView.OnScrollListener {
        public final PlayingFragment playingFragment;
        public final MusicViewModel mediaViewModel;

        public PlaybackSeekListener(PlayingFragment playingFragment, MusicViewModel mediaViewModel) {
            this.playingFragment = playingFragment;
            this.mediaViewModel = mediaViewModel;
        }
    }
}

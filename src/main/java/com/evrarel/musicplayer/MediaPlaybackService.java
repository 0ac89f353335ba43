/*
 * Runs playback as a media browser service. A MediaSessionCompat takes transport controls and
 * custom actions from the app's own clients, and each track gets a fresh ExoPlayer whose
 * PlayerListener drives the notification and the automatic advance. The play queue and DSP
 * settings live in fields, are persisted as JSON in default preferences, and are echoed to clients
 * as session events. The current uri and position are saved in preferences, so onCreate and onPlay
 * can rebuild a player. Audio focus requests and releases are also where automatic volume moves
 * between a saved play step and an idle step, using the route flags kept by the MediaRouter
 * callback.
 */
package com.evrarel.musicplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.media.session.MediaButtonReceiver;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.evrarel.musicplayer.fragment.PurchaseUtil;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.PlayQueue;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;

import app.spline.AppUtils;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.media.browse.MediaMetadataUpdater;
import app.media.browse.PlaybackServiceTask;

import playback.PlaybackState;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The service is its own lifecycle owner so that the LiveData observer registered in onCreate
 * stays active only while the service lives; the registry is moved to STARTED in onCreate and to
 * DESTROYED in onDestroy.
 */
@SuppressLint("WrongConstant")
public class MediaPlaybackService extends androidx.media.MediaBrowserServiceCompat implements androidx.lifecycle.LifecycleOwner {
    /**
     * Set by PlayerListener when a track starts playing, and cleared on pause, idle, end and
     * onDestroy, so it is non-null only while a track is actively playing.
     */
    public static MediaPlaybackService instance;
    public LifecycleRegistry lifecycleRegistry;
    public MediaRouter mediaRouter;
    public MediaSessionCompat mediaSession;
    public PlaybackStateCompat.Builder playbackStateBuilder;
    /**
     * Holds the value that getVolumeOffset turns into decibels with MediaUtil.toDecibels.
     */
    public MutableLiveData<Float> volumeLiveData;
    /**
     * Rebuilt on every requestAudioFocus call; it reacts only to permanent focus loss.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Non-null from a granted or pending request on API 26 and later until abandonAudioFocus or
     * onDestroy releases it; abandonAudioFocus uses it to tell whether focus is held.
     */
    public AudioFocusRequest audioFocusRequest;
    /**
     * Created lazily by getHandler. Many paths clear its whole queue, so a delayed
     * PlaybackServiceTask survives only until the next play, focus request, stop or pause.
     */
    public Handler handler;
    /**
     * Each setValue goes through the observer from onCreate, which saves the settings to
     * preferences and sends them to clients as a session event.
     */
    public MutableLiveData<DspSettings> dspSettingsLiveData;
    /**
     * These flags hold the output as last seen by the route callback. onCreate starts with speaker
     * set, which makes getDeviceType throw and so skips automatic volume until another route is
     * reported.
     */
    public boolean isBluetooth;
    public boolean isSpeaker;
    /**
     * Created by the first isResonanceActive call made while the switch is on; its task sets the
     * field back to null, so a later call reads the end time and schedules again.
     */
    public Timer resonanceTimer;
    /**
     * Created lazily by PlayerListener the first time a track plays, then reused for later tracks.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Loaded from preferences in onCreate and replaced as a whole by updatePlayQueue;
     * sendPlayQueue removes entries whose uri is no longer valid.
     */
    public PlayQueue playQueue;
    /**
     * One player per track: createExoPlayer releases the previous one before building a new one,
     * and onDestroy sets it back to null.
     */
    public SimpleExoPlayer player;
    public Player.EventListener playerListener;
    public MediaRouter.Callback routeCallback;
    /**
     * The last requested play state. createExoPlayer copies it into playWhenReady, so a newly
     * built player starts only if the last request was to play.
     */
    public boolean isPlaying = false;

    /**
     * Receives the commands and custom actions that controllers send through the session. Its
     * constructor is private, so only the service creates it, once, in onCreate.
     */
    public class SessionCallback extends MediaSessionCompat.Callback {
        /**
         * next is true for next and false for previous. Shuffle takes priority over repeat-all, which
         * wraps only forward. Without current metadata the null is reported and nothing is skipped.
         */
        public final void skipSong(boolean next) {
            try {
                Uri uri = Uri.parse(mediaSession.getController().getMetadata().getBundle().getString("android.media.metadata.MEDIA_URI"));
                PlaybackState playMode = PlaybackState.load(MediaPlaybackService.this);
                if (playMode.shuffle) {
                    // Shuffle always wraps here, both forward and backward, unlike AutoNextTimer,
                    // which wraps only when repeat-all is on.
                    MediaPlaybackService.playRandomSong(MediaPlaybackService.this, uri.toString(), next, true);
                } else if (playMode.isRepeatAll() && next) {
                    MediaPlaybackService.this.playNextOrFirst(uri.toString());
                } else {
                    // Previous always steps back in plain order, even with repeat-all on.
                    MediaPlaybackService.playNeighborSong(MediaPlaybackService.this, uri.toString(), next);
                }
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        @Override
        public void onCustomAction(String action, Bundle bundle) {
            if (action.equals("set dsp switch")) {
                if (bundle.isEmpty()) {
                    // Setting the same value again re-runs the observer, which saves the settings
                    // and sends them back to the client.
                    dspSettingsLiveData.setValue(dspSettingsLiveData.getValue());
                } else {
                    // Incoming settings are adjusted before they are published: the speaker flag
                    // comes from the current route, the limiter is turned off, and the convolver
                    // is turned off when no headphone selection is saved.
                    DspSettings dspSettings = (DspSettings) bundle.getSerializable("set dsp switch");
                    dspSettings.setIsSpeaker(MediaPlaybackService.this, isSpeaker);
                    dspSettings.setUseLimiter(getApplicationContext(), false);
                    if (AppUtils.getString2(getApplicationContext(), "headphone_selection").isEmpty()) {
                        Log.d("MediaPlayerService", "headphone_selection is empty");
                        dspSettings.setUseConvolver(false);
                    }
                    dspSettingsLiveData.setValue(dspSettings);
                }
            } else if (action.equals("set play queue")) {
                if (bundle.isEmpty()) {
                    sendPlayQueue();
                } else {
                    MediaPlaybackService.this.updatePlayQueue(PlayQueue.fromJson(bundle.getString("set play queue")));
                }
            } else if (action.equals("set play mode")) {
                PlaybackState playMode = PlaybackState.load(MediaPlaybackService.this);
                if (playMode.shuffle) {
                    try {
                        // Randomize gets the current track's uri, or null when the session has no
                        // metadata yet.
                        playQueue.Randomize(mediaSession.getController().getMetadata().getDescription().getMediaUri().toString());
                    } catch (NullPointerException e10) {
                        FirebaseCrashlytics.getInstance().recordException(e10);
                        playQueue.Randomize(null);
                    }
                }
                sendPlayQueue();
            }
        }

        @Override
        public void onPause() {
            // isPlaying is cleared first, so a player built later, for example after a route or
            // queue change, starts paused.
            isPlaying = false;
            pausePlayback();
        }

        @Override
        public void onPlay() {
            Log.d("service", "onPlay");
            isPlaying = true;
            // This drops the PlaybackServiceTask that a pause or stop posted five seconds earlier,
            // so it never runs.
            getHandler().removeCallbacksAndMessages(null);
            // On refusal nothing plays.
            if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // Audio focus is requested, and the play volume applied, before anything starts.
                if (player != null) {
                    if (!player.getPlayWhenReady()) {
                        player.setPlayWhenReady(true);
                    }
                } else {
                    Log.d("onPlay", "exoplayer is null");
                    // With no player, the track is rebuilt from the saved uri and seeked to the
                    // saved position. createExoPlayer starts it because isPlaying is already true,
                    // and unlike loadAndPlay it does not validate the uri first.
                    createExoPlayer(Uri.parse(AppUtils.getString2(MediaPlaybackService.this.getApplicationContext(), "shared_preferences_uri")));
                    player.seekTo(AppUtils.getLong2(MediaPlaybackService.this.getApplicationContext(), "shared_preferences_position"));
                }
            }
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle bundle) {
            isPlaying = true;
            // Play from a uri clears pending handler work just as onPlay does; playUri then
            // handles focus.
            getHandler().removeCallbacksAndMessages(null);
            playUri(uri, bundle);
        }

        @Override
        public void onSeekTo(long position) {
            if (player != null) {
                // The seek stays in the current window, and playWhenReady is then reset from
                // isPlaying, so a seek also resumes or pauses to match the last request.
                player.seekTo(player.getCurrentWindowIndex(), position);
                player.setPlayWhenReady(isPlaying);
            } else {
                // Without a player the position is only saved, for onCreate or onPlay to seek to
                // later.
                AppUtils.putLong(MediaPlaybackService.this.getApplicationContext(), "shared_preferences_position", position);
            }
            // The session is told PAUSED at the new position whatever is playing; PlayerListener
            // overwrites this on the player's next state change.
            mediaSession.setPlaybackState(playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, position, 1.0f).build());
        }

        @Override
        public void onSkipToNext() {
            skipSong(true);
        }

        @Override
        public void onSkipToPrevious() {
            skipSong(false);
        }

        @Override
        public void onStop() {
            isPlaying = false;
            // Without a player, stop only clears isPlaying.
            if (player != null) {
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                }
                getHandler().removeCallbacksAndMessages(null);
                // Five seconds later PlaybackServiceTask runs, unless a play, focus request, pause
                // or another stop clears the handler first.
                handler.postDelayed(new PlaybackServiceTask(MediaPlaybackService.this), 5000);
                // From API 26 the service leaves the foreground but keeps its notification; below
                // that it stops itself.
                if (Build.VERSION.SDK_INT >= 26) {
                    stopForeground(false);
                } else {
                    stopSelf();
                }
                mediaSession.setActive(false);
            }
        }

        private SessionCallback() {
        }
    }

    /**
     * The handler is bound to the main looper, so delayed tasks run on the main thread whichever
     * thread posts them.
     */
    public final Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
        return handler;
    }

    /**
     * Decibel offset between the play and idle volume. It is zero when the limiter state is ON, so
     * the nearest-step searches then keep the current step.
     */
    public final float getVolumeOffset() {
        if (dspSettingsLiveData.getValue().getLimiterState(getApplicationContext()) == DspSettings.ON) {
            return 0.0f;
        }
        // This is the offset that requestAudioFocus subtracts from the current level and
        // setPreviousVolume adds back.
        return MediaUtil.toDecibels(volumeLiveData.getValue().floatValue());
    }

    /**
     * Returns true only when the resonance switch is saved as on and the current DSP settings are
     * not bypassed. When no timer is set and the switch is on, it first reads the stored trial end
     * time. It decrypts the value with the key pair's private key and parses it, and a failure at
     * either step leaves the time at 0. It then schedules a task for that time that turns the
     * switch off, republishes the settings and shows a toast.
     */
    public boolean isResonanceActive() {
        final boolean switchActive = AppUtils.getBoolean2(this, "resonance_switch");
        if (resonanceTimer == null && switchActive) {
            long trialEndTs = 0;
            String trialDecrypted = "";
            try {
                trialDecrypted = MediaUtil.decryptRsa(AppUtils.getString2(this, "resonance_trial_end_ts"), PurchaseUtil.getOrCreateKeyPair().privateKey);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            try {
                trialEndTs = Long.parseLong(trialDecrypted);
            } catch (NumberFormatException nfe) {
                // an unreadable end time keeps the default of 0
            }
            resonanceTimer = new Timer();
            // A value of -1 schedules nothing, and because the Timer object stays set, the end
            // time is not read again. Any other value, including the 0 left by a failed read,
            // schedules the task; a time already past gives a delay of 0, so it runs at once.
            if (trialEndTs != -1) {
                resonanceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AppUtils.putBoolean(MediaPlaybackService.this, "resonance_switch", false);
                        // postValue is used because this runs on the Timer's thread, and LiveData
                        // setValue may be called only on the main thread. Posting the same
                        // settings makes the observer save and broadcast them again.
                        dspSettingsLiveData.postValue(dspSettingsLiveData.getValue());
                        ViewUtil.showLongToast(MediaPlaybackService.this, getString(R.string.trial_end));
                        resonanceTimer = null;
                    }
                }, Math.max(trialEndTs - System.currentTimeMillis(), 0));
            }
        }
        return !dspSettingsLiveData.getValue().isBypass(getApplicationContext()) && switchActive;
    }

    public final boolean isAutoVolumeEnabled() {
        // Both preferences default to true, and turning either one off disables every automatic
        // volume change in requestAudioFocus and setPreviousVolume.
        return AppUtils.getBooleanOr(getApplicationContext(), "auto_volume_switch", true) && AppUtils.getBooleanOr(getApplicationContext(), "increased_dynamic_range", true);
    }

    /**
     * Pauses the player without touching isPlaying; callers that mean a user pause clear isPlaying
     * themselves. From API 28 it also replaces any queued handler work with a PlaybackServiceTask
     * due in five seconds. Without a player it does nothing.
     */
    public final void pausePlayback() {
        if (player != null) {
            player.setPlayWhenReady(false);
            if (Build.VERSION.SDK_INT >= 28) {
                getHandler().removeCallbacksAndMessages(null);
                this.handler.postDelayed(new PlaybackServiceTask(MediaPlaybackService.this), 5000);
            }
            mediaSession.setActive(false);
        }
    }

    public static void playRandomSong(MediaPlaybackService playbackService, String uriString, boolean next, boolean wrap) {
        // next and wrap are passed straight to PlayQueue.getRandomSong; a null result leaves the
        // current playback as it is.
        MediaBrowserCompat.MediaItem randomSong = playbackService.playQueue.getRandomSong(uriString, next, wrap);
        if (randomSong != null) {
            playbackService.playUri(randomSong.getDescription().getMediaUri(), null);
            Log.d("playrandom", randomSong.toString());
        }
    }

    public static void playNeighborSong(MediaPlaybackService playbackService, String uriString, boolean next) {
        // Plain queue order with no wrap; a null neighbour leaves the current playback as it is.
        MediaBrowserCompat.MediaItem neighborSong = playbackService.playQueue.getNeighborSong(uriString, next);
        if (neighborSong != null) {
            playbackService.playUri(neighborSong.getDescription().getMediaUri(), null);
            Log.d("playnext", neighborSong.toString());
        }
    }

    /**
     * Builds the media notification from the session metadata and puts the service in the
     * foreground under id 101, the same id updatePlayQueue cancels when the queue empties. The
     * channel id must match createNotificationChannel.
     */
    public static void showNotification(MediaPlaybackService playbackService) {
        if (Build.VERSION.SDK_INT >= 26) {
            // Starting the service by intent keeps it alive after clients unbind. From API 26 this
            // requires startForeground soon after, which the method calls at its end.
            playbackService.startForegroundService(new Intent(playbackService, MediaPlaybackService.class));
        } else {
            playbackService.startService(new Intent(playbackService, MediaPlaybackService.class));
        }
        playbackService.mediaSession.setActive(true);
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(playbackService, "MyChannelID");
        MediaControllerCompat controller = playbackService.mediaSession.getController();
        MediaMetadataCompat mediaMetadata = controller.getMetadata();
        Bitmap bitmap;
        try {
            // Null metadata or a missing icon uri throws here as well, and both fall back to the
            // bundled default cover.
            bitmap = MediaStore.Images.Media.getBitmap(playbackService.getContentResolver(), mediaMetadata.getDescription().getIconUri());
        } catch (Exception e10) {
            bitmap = BitmapFactory.decodeResource(playbackService.getResources(), R.drawable.default_cover_small);
        }
        if (mediaMetadata != null) {
            notificationCompat.setContentTitle(mediaMetadata.getString("android.media.metadata.DISPLAY_TITLE"));
            notificationCompat.setContentText(mediaMetadata.getString("android.media.metadata.ARTIST"));
            notificationCompat.setSubText(mediaMetadata.getString("android.media.metadata.ALBUM"));
        } else {
            FirebaseCrashlytics.getInstance().log("createNotification mediaMetadata null");
            FirebaseCrashlytics.getInstance().recordException(new Exception());
        }
        // older versions need the large icon scaled down to the notification's limits
        if (bitmap != null && Build.VERSION.SDK_INT < 27) {
            Resources resources = notificationCompat.mContext.getResources();
            int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int dimensionPixelSize2 = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (bitmap.getWidth() > dimensionPixelSize || bitmap.getHeight() > dimensionPixelSize2) {
                // The scale factor keeps the aspect ratio. For example, a 512x256 cover with
                // 256x256 limits gives min(0.5, 1.0) = 0.5 and a 256x128 icon. Math.max(1, ...)
                // keeps a zero-sized bitmap from dividing by zero.
                double min = Math.min((double) dimensionPixelSize / Math.max(1, bitmap.getWidth()), (double) dimensionPixelSize2 / Math.max(1, bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * min), (int) Math.ceil(bitmap.getHeight() * min), true);
            }
        }
        notificationCompat.setLargeIcon(bitmap);
        notificationCompat.setContentIntent(controller.getSessionActivity());
        notificationCompat.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService.getApplicationContext(), PlaybackStateCompat.ACTION_STOP));
        notificationCompat.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationCompat.setSmallIcon(R.drawable.small_icon);
        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_baseline_skip_previous_24, "Previous", MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService.getApplicationContext(), PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        // Previous, play/pause and next are added in this order because the compact view below
        // shows action indexes 0, 1 and 2.
        notificationCompat.mActions.add(action);
        // player is read without a null check, so this may be called only while a player exists,
        // as PlayerListener does. The middle button shows pause while the player is set to play.
        if (playbackService.player.getPlayWhenReady()) {
            action = new NotificationCompat.Action(R.drawable.ic_baseline_pause_24, "pause", MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService.getApplicationContext(), PlaybackStateCompat.ACTION_PLAY_PAUSE));
        } else {
            action = new NotificationCompat.Action(R.drawable.ic_baseline_play_arrow_24, "play", MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService.getApplicationContext(), PlaybackStateCompat.ACTION_PLAY_PAUSE));
        }
        notificationCompat.mActions.add(action);
        action = new NotificationCompat.Action(R.drawable.ic_baseline_skip_next_24, "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService.getApplicationContext(), PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        notificationCompat.mActions.add(action);
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setShowActionsInCompactView(new int[]{0, 1, 2});
        mediaStyle.setMediaSession(playbackService.mediaSession.getSessionToken());
        MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService.getApplicationContext(), PlaybackStateCompat.ACTION_PLAY_PAUSE);
        notificationCompat.setStyle(mediaStyle);
        // This replaces the session activity intent set above, so tapping the notification brings
        // MainActivity to the front.
        setContentIntent(playbackService, notificationCompat);
        Notification notification = notificationCompat.build();
        Log.d("myNotification", notification.toString());
        playbackService.startForeground(101, notification);
    }

    public static void createNotificationChannel(Context context) {
        // Channels exist only from API 26. onCreate calls this every time, and creating a channel
        // with an existing id does not add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("MyChannelID", "MyChannel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setDescription("This is my channel");
            context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
    }

    public static DspSettings getDspSettingsFromPrefs(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The key matches the one the settings observer writes to.
        String string = defaultSharedPreferences.getString("set dsp switch", null);
        Log.d("getDspSettingsFromSharedPreferences", " " + string);
        // Gson returns null for a null string, so a first run with nothing saved falls back to a
        // default DspSettings.
        DspSettings dspSettings = gson.fromJson(string, DspSettings.class);
        if (dspSettings == null) {
            Log.d("getDspSettingsFromSharedPreferences", " dspSettings null isSpeaker");
            dspSettings = new DspSettings();
        }
        Log.d("getDspSettingsFromSharedPreferences", " dspSettings " + dspSettings);
        // Authorization is always reset to incomplete on load, whatever was saved.
        dspSettings.setIsAuthorizeComplete(false);
        return dspSettings;
    }

    public static NotificationCompat.Builder setContentIntent(Context context, NotificationCompat.Builder notificationCompat) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The fixed request code 0 with FLAG_UPDATE_CURRENT makes every notification build reuse
        // one PendingIntent instead of creating a new one.
        notificationCompat.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return notificationCompat;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("MediaPlaybackService", "onBind");
        return super.onBind(intent);
    }

    /**
     * Any client of this app's own package gets a root, which also lets MediaButtonReceiver reach
     * the session; others are refused. There is no browse tree.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        if (getPackageName().equals(clientPackageName)) {
            return new BrowserRoot("root", null);
        }
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<java.util.List<MediaBrowserCompat.MediaItem>> result) {
        // The result is sent at once, so a subscribing client never waits.
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MediaPlaybackService", "onCreate " + this);
        lifecycleRegistry = new LifecycleRegistry(this);
        // The lifecycle must be STARTED before the observer is registered so that the observer is
        // active and receives the value set a few steps below.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        isBluetooth = false;
        isSpeaker = true;
        mediaSession = new MediaSessionCompat(this, "MediaSessionCompatOnCreate");
        mediaSession.setFlags(0);
        playbackStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(823);
        mediaSession.setPlaybackState(playbackStateBuilder.build());
        // The session is live only after a callback is attached and its token is handed to the
        // browser service, so clients can connect.
        mediaSession.setCallback(new SessionCallback());
        setSessionToken(mediaSession.getSessionToken());
        createNotificationChannel(this);
        volumeLiveData = new MutableLiveData<>();
        dspSettingsLiveData = new MutableLiveData<>();
        // Null values are skipped. Each non-null value is saved as JSON under "set dsp switch" and
        // sent to clients as a session event with the same key.
        dspSettingsLiveData.observe(this, new Observer<DspSettings>() {
            @Override
            public void onChanged(DspSettings dspSettings) {
                Log.d("useDspLiveData.observe", " " + dspSettings);
                if (dspSettings != null) {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                    edit.putString("set dsp switch", new com.google.gson.Gson().toJson(dspSettingsLiveData.getValue()));
                    edit.apply();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("set dsp switch", dspSettings);
                    mediaSession.sendSessionEvent("set dsp switch", bundle);
                }
            }
        });

        // Because the lifecycle is already STARTED, setValue runs the observer synchronously here,
        // which writes the settings back and sends the first settings event.
        dspSettingsLiveData.setValue(getDspSettingsFromPrefs(this));
        // Every route event except removal leads to handleRoute. handleRoute ignores the route it
        // is passed and checks the router's selected route instead.
        routeCallback = new MediaRouter.Callback() {
            @Override
            public void onRouteAdded(MediaRouter mediaRouter, MediaRouter.RouteInfo wrap) {
                Log.d("onRouteAdded", " " + wrap.toString());
                handleRoute(wrap);
            }

            @Override
            public void onRouteChanged(MediaRouter mediaRouter, MediaRouter.RouteInfo wrap) {
                Log.d("onRouteChanged", " " + wrap.toString());
                handleRoute(wrap);
            }

            @Override
            public void onRouteRemoved(MediaRouter mediaRouter, MediaRouter.RouteInfo wrap) {
                Log.d("onRouteRemoved", " " + wrap.toString());
                // Removing a route selects the default route, which the router reports back
                // through onRouteSelected.
                mediaRouter.getDefaultRoute().select();
            }

            @Override
            public void onRouteSelected(MediaRouter mediaRouter, MediaRouter.RouteInfo wrap) {
                Log.d("onRouteSelected", " " + wrap.toString());
                handleRoute(wrap);
            }

            @Override
            public void onRouteUnselected(MediaRouter mediaRouter, MediaRouter.RouteInfo wrap) {
                Log.d("onRouteUnselected", " " + wrap.toString());
                handleRoute(wrap);
            }

            @Override
            public void onRouteUnselected(MediaRouter mediaRouter, MediaRouter.RouteInfo wrap, int reason) {
                Log.d("onRouteUnselected", " " + wrap.toString());
                handleRoute(wrap);
            }

            public final void handleRoute(MediaRouter.RouteInfo wrap) {
                MediaRouter.RouteInfo selectedRoute = mediaRouter.getSelectedRoute();
                Log.d("mediaRouterCallback", selectedRoute.toString());
                boolean bluetoothRoute = mediaRouter.getBluetoothRoute() == selectedRoute;
                int identifier = Resources.getSystem().getIdentifier("default_audio_route_name", "string", "android");
                boolean deviceSpeaker = false;
                // The route counts as the speaker only when it is the device speaker and its name
                // equals the system's default audio route name string.
                if (selectedRoute.isDeviceSpeaker() && Resources.getSystem().getText(identifier).equals(selectedRoute.getName())) {
                    deviceSpeaker = true;
                }

                Log.d("mediaRouterCallback", "isBluetooth " + bluetoothRoute);
                Log.d("mediaRouterCallback", "isDeviceSpeaker " + deviceSpeaker);
                boolean routeChangedWhilePlaying = false;
                // Whether the route changed during playback is worked out before the flags are
                // overwritten below.
                if (player != null && player.getPlayWhenReady()) {
                    if (bluetoothRoute != isBluetooth || deviceSpeaker != isSpeaker) {
                        routeChangedWhilePlaying = true;
                    }
                }
                // Nothing happens unless a flag actually changes, so repeated events for the same
                // route are ignored.
                if (isBluetooth != bluetoothRoute || isSpeaker != deviceSpeaker) {
                    isBluetooth = bluetoothRoute;
                    isSpeaker = deviceSpeaker;
                    DspSettings dspSettings = dspSettingsLiveData.getValue();
                    // With no settings loaded, the new flags are kept but nothing is published or
                    // paused.
                    if (dspSettings == null) {
                        return;
                    }
                    dspSettings.setIsSpeaker(MediaPlaybackService.this, isSpeaker);
                    // Publishing runs the observer, so clients get the settings with the new
                    // speaker flag.
                    dspSettingsLiveData.setValue(dspSettings);
                    Log.d("mediaRouterCallback", "useDspLiveData " + dspSettingsLiveData.getValue());
                    // the output device changed during playback: pause and leave the saved volumes alone
                    if (routeChangedWhilePlaying && player.getPlayWhenReady()) {
                        // The flag stays set until the next requestAudioFocus with auto volume on,
                        // which skips one volume change and clears it; until then
                        // setPreviousVolume skips too.
                        AppUtils.putBoolean(getApplicationContext(), "shared_preferences_volume_ignore", true);
                        Log.d("ignoreSavedVolumes", " ");
                        pausePlayback();
                    }
                }
            }
        };
        mediaRouter = MediaRouter.getInstance(this);

        ArrayList<String> arrayList = new ArrayList<>();
        // The list starts empty, so both live categories are always added.
        if (!arrayList.contains("android.media.intent.category.LIVE_AUDIO")) {
            arrayList.add("android.media.intent.category.LIVE_AUDIO");
        }
        if (!arrayList.contains("android.media.intent.category.LIVE_VIDEO")) {
            arrayList.add("android.media.intent.category.LIVE_VIDEO");
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("controlCategories", arrayList);
        MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategories(arrayList).build();
        // The selector matches routes that support live audio or live video, and flags of 0 ask
        // for no active route discovery.
        mediaRouter.addCallback(mediaRouteSelector, routeCallback, 0);

        // The platform's safe media volume index is looked up by resource name and is only logged;
        // it stays 0 when the resource is missing.
        int safeVolumeId = getResources().getIdentifier("config_safe_media_volume_index", "integer", "android");
        int safeVolumeStep = 0;
        if (safeVolumeId != 0) {
            safeVolumeStep = getResources().getInteger(safeVolumeId);
        }
        Log.d("safeVolumeStep", "" + safeVolumeStep);
        // Runs on its own thread because it sleeps. It sets the startup volume to the lower of the
        // current step and the saved idle step, and a saved value of 0 means the current step is
        // used. For example, current 10 and idle 6 set step 7, then step 6 after half a second.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AudioManager audioManager = (AudioManager) MediaPlaybackService.this.getSystemService(Context.AUDIO_SERVICE);
                int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                long idleVolume = AppUtils.getLong2(MediaPlaybackService.this, "shared_preferences_volume_previous");
                long min = idleVolume == 0 ? cur : Math.min(cur, idleVolume);
                Log.d("init volume", "currentVolume" + cur + " idleVolume" + idleVolume + " min " + min);
                // step one above the target and back again after a short pause
                setStreamVolume(audioManager, (int) min + 1);
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setStreamVolume(audioManager, (int) min);
                // From API 28 focus is not requested at startup; onPlay and playUri request it.
                if (Build.VERSION.SDK_INT < 28) {
                    requestAudioFocus();
                }
            }
        });

        if (playQueue == null) {
            // The saved queue JSON is used first, and a null result falls back to an empty queue.
            playQueue = PlayQueue.fromJson(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("set play queue", null));
            if (playQueue == null) {
                playQueue = new PlayQueue();
            }
        }
        Uri savedUri = Uri.parse(AppUtils.getString2(getApplicationContext(), "shared_preferences_uri"));
        // When a track was saved, it is loaded paused at its saved position, because isPlaying is
        // still false at this point.
        if (!savedUri.toString().isEmpty()) {
            loadAndPlay(savedUri);
            if (player != null) {
                player.seekTo(AppUtils.getLong2(getApplicationContext(), "shared_preferences_position"));
                player.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onDestroy() {
        Log.d("MediaPlaybackService", "onDestroy");
        // The volume is restored first, while the player state and route flags are still
        // available: a playing player saves its step as the play volume and moves to the idle
        // step.
        setPreviousVolume(player != null && player.getPlayWhenReady());
        mediaRouter.removeCallback(this.routeCallback);
        // Pending tasks, focus, player and session go with the service. The focus request is
        // dropped directly, since the volume was restored above.
        getHandler().removeCallbacksAndMessages(null);
        if (audioFocusRequest != null) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocusRequest(audioFocusRequest);
        }
        if (player != null) {
            player.release();
            this.player = null;
        }
        mediaSession.release();

        super.onDestroy();
        // The lifecycle moves to DESTROYED after super.onDestroy, which removes the settings
        // observer.
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MediaPlaybackService", "onStartCommand");
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed; state comes back through onCreate when a client binds again.
        return START_NOT_STICKY;
    }

    /**
     * Replaces the queue with one sent by a client. If a player exists and the saved track is not
     * in the new queue, playback pauses and the old queue's order is walked forward until it
     * reaches a track the new queue holds, which then plays.
     */
    private void updatePlayQueue(PlayQueue playQueue) {
        Log.d("updatePlayQueue", playQueue.toString());
        String currentUri = AppUtils.getString2(getApplicationContext(), "shared_preferences_uri");
        if (player != null && !playQueue.containsKey(currentUri)) {
            pausePlayback();
            MediaBrowserCompat.MediaItem neighborSong;
            // In the loop, the neighbour comes from the old queue and the fallback from the new
            // one. For example, with old queue A, B, C and new queue B, C, current A leads to B,
            // which the new queue holds, so B plays.
            while (!playQueue.containsKey(currentUri)) {
                neighborSong = this.playQueue.getNeighborSong(currentUri, true);
                if (neighborSong == null) {
                    neighborSong = playQueue.get(0);
                }
                if (neighborSong == null) {
                    break;
                }
                currentUri = neighborSong.getDescription().getMediaUri().toString();
            }
            if (playQueue.containsKey(currentUri)) {
                playUri(Uri.parse(currentUri), null);
            }
        }
        // The field is replaced only after the walk, because the walk needs the old queue's order.
        this.playQueue = playQueue;
        // When no track is saved, the new queue's first item is loaded paused.
        if (currentUri.isEmpty() && this.playQueue.size() > 0) {
            Uri mediaUri = this.playQueue.get(0).getDescription().getMediaUri();
            if (mediaUri != null && !mediaUri.toString().isEmpty()) {
                isPlaying = false;
                loadAndPlay(mediaUri);
            }
        }
        // An empty queue clears the saved track and position and cancels the notification with id
        // 101.
        if (playQueue.size() == 0) {
            AppUtils.putString(MediaPlaybackService.this.getApplicationContext(), "shared_preferences_uri", null);
            AppUtils.putLong(MediaPlaybackService.this.getApplicationContext(), "shared_preferences_position", 0);
            getSystemService(NotificationManager.class).cancel(101);
        }
        // The queue is saved before sendPlayQueue removes invalid uris, so the stored copy can
        // still hold entries the client never receives.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        edit.putString("set play queue", this.playQueue.toJson());
        edit.apply();
        sendPlayQueue();
    }

    /**
     * Saves the uri as current before focus is requested, so even when focus is refused, onCreate
     * and onPlay later restore this track. A bundle with ignore_audio_focus set to true skips the
     * focus request and the volume change that comes with it.
     */
    public final void playUri(Uri uri, Bundle bundle) {
        if (uri != null && !uri.toString().isEmpty()) {
            AppUtils.putString(getApplicationContext(), "shared_preferences_uri", uri.toString());
            boolean mayPlay = (bundle != null && bundle.getBoolean("ignore_audio_focus")) || requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            if (mayPlay) {
                if (player != null) {
                    // The old player is released before loading, so if the new uri turns out
                    // invalid, no player is left.
                    player.release();
                    player = null;
                }
                loadAndPlay(uri);
            }
        }
    }

    public final void playNextOrFirst(String uriString) {
        MediaBrowserCompat.MediaItem nextItem;
        try {
            // Falls back to the queue's first item when there is no next one, which gives
            // repeat-all its wrap.
            nextItem = playQueue.getNeighborSong(uriString, true);
            if (nextItem == null) {
                Log.d("playNextSongRepeat", "nextItem is null");
                nextItem = playQueue.get(0);
            }
            playUri(nextItem.getDescription().getMediaUri(), null);
        } catch (IndexOutOfBoundsException ignored) {
            // empty queue: nothing to play
        }
    }

    /**
     * An invalid uri changes nothing and the old player stays. Each valid load runs its metadata
     * update on a new single-thread executor, which ends once the update is done.
     */
    public final void loadAndPlay(Uri uri) {
        if (MediaUtil.isUriValid(this, uri)) {
            createExoPlayer(uri);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new MediaMetadataUpdater(MediaPlaybackService.this, uri));
            executor.shutdown();
        }
    }

    /**
     * Detaches the current player's listener before stopping it, so the old PlayerListener gets no
     * idle event that would start an AutoNextTimer. Each new player gets a PlayerListener tied to
     * this uri, which AutoNextTimer later uses to find the following track. The uri is not
     * validated here.
     */
    public final void createExoPlayer(Uri uri) {
        Log.d("createExoPlayer", uri.toString());
        if (this.player != null) {
            this.player.removeListener(playerListener);
            this.player.stop(false);
            this.player.release();
            this.player = null;
        }
        this.player = new SimpleExoPlayer.Builder(this, new PlayerRenderersFactory(this)).build();
        playerListener = new PlayerListener(this, uri);
        this.player.addListener(playerListener);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.example.musicplayer"));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        synchronized (extractorsFactory) {
            // Constant bitrate seeking lets files without a seek index seek to an estimated
            // position.
            extractorsFactory.setConstantBitrateSeekingEnabled(true);
        }
        DrmSessionManager drmSessionManager = DrmSessionManager.DUMMY;
        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

        MediaSource source = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .setDrmSessionManager(drmSessionManager).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                .setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(uri);
        this.player.prepare(source);
        // The new player starts only if the last request was to play.
        this.player.setPlayWhenReady(this.isPlaying);
    }

    public final void sendPlayQueue() {
        // Invalid entries are collected first and removed after the loop, so the indexes stay
        // valid while iterating. The queue is then sent under the same key that clients use to
        // request it.
        ArrayList<MediaBrowserCompat.MediaItem> deleteList = new ArrayList<>();
        for (int i = 0; i < playQueue.size(); i++) {
            if (!MediaUtil.isUriValid(this, playQueue.get(i).getDescription().getMediaUri())) {
                deleteList.add(playQueue.get(i));
            }
        }
        playQueue.removeAll(deleteList);
        Log.d("sendBackPlayQueue", playQueue.toString());
        Bundle bundle2 = new Bundle();
        bundle2.putString("set play queue", playQueue.toJson());
        mediaSession.sendSessionEvent("set play queue", bundle2);
    }

    /**
     * Requests audio focus from API 26 and, when focus is granted and auto volume is on, moves the
     * music stream to the play step. Below API 26 no request is made and the result is always
     * reported as granted.
     */
    public final int requestAudioFocus() {
        Log.d("MediaPlaybackService", "setAudioFocus");
        int audioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        int streamType = AudioManager.STREAM_MUSIC;
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only permanent loss is handled: it clears isPlaying, drops pending tasks,
                // abandons focus, which restores the idle volume, and pauses. Transient losses are
                // ignored.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    isPlaying = false;
                    getHandler().removeCallbacksAndMessages(null);
                    abandonAudioFocus();
                    pausePlayback();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= 26) {
            // A request still held is abandoned first. That runs setPreviousVolume(true), which
            // saves the current step as the play volume and applies the idle step before the new
            // request adjusts the volume again.
            if (audioFocusRequest != null) {
                getHandler().removeCallbacksAndMessages(null);
                abandonAudioFocus();
            }
            getHandler().removeCallbacksAndMessages(null);
            audioFocus = audioManager.requestAudioFocus(
                    audioFocusRequest = new AudioFocusRequest.Builder(
                            AudioManager.AUDIOFOCUS_GAIN
                    ).setOnAudioFocusChangeListener(
                            audioFocusListener
                    ).setAudioAttributes(
                            attributes
                    ).build()
            );
        }

        if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && isAutoVolumeEnabled()) {
            try {
                // A set ignore flag skips exactly one adjustment and is cleared here.
                if (AppUtils.getBoolean2(getApplicationContext(), "shared_preferences_volume_ignore")) {
                    Log.d("setPlayVolume", "shared_preferences_volume_ignore set false");
                    AppUtils.putBoolean(getApplicationContext(), "shared_preferences_volume_ignore", false);
                } else {
                    int deviceType = getDeviceType();
                    AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
                    long currentVolume = audio.getStreamVolume(streamType);
                    Log.d("setPlayVolume", "save previous " + currentVolume);
                    // The current step is saved as the idle volume, the value that
                    // setPreviousVolume and onCreate restore.
                    AppUtils.putLong(getApplicationContext(), "shared_preferences_volume_previous", currentVolume);
                    // Below API 28 the saved play step is used as it is; from API 28 it is
                    // recomputed from the current step and the offset.
                    long playVolume = AppUtils.getLong2(getApplicationContext(), "shared_preferences_volume_play");
                    if (Build.VERSION.SDK_INT >= 28) {
                        // pick the volume step whose level is closest to the current level minus the offset
                        float volumeDb = audio.getStreamVolumeDb(streamType, (int) currentVolume, deviceType) - getVolumeOffset();
                        float maxDiff = 100.0f;
                        long res = 0;
                        // For example, a current step at -20 dB with an offset of 6 targets -26
                        // dB. Steps at -24 and -28 dB differ by 2 each, and the strict < keeps the
                        // one found first. A step more than 100 dB away is never chosen, which
                        // leaves 0.
                        for (int step = 0; step <= audio.getStreamMaxVolume(streamType); step += 1) {
                            float diff = Math.abs(volumeDb - audio.getStreamVolumeDb(streamType, step, deviceType));
                            if (diff < maxDiff) {
                                maxDiff = diff;
                                res = step;
                            }
                        }
                        playVolume = res;
                    }
                    Log.d("setPlayVolume", "set play " + playVolume);
                    // 0 means nothing was saved or no step was found, and the volume is left as it
                    // is.
                    if (playVolume != 0) {
                        setStreamVolume(audio, (int) playVolume);
                    }
                }
            } catch (NullPointerException e) {
                Log.d("setPlayVolume", e.getMessage());
                e.printStackTrace();
            }
        }
        return audioFocus;
    }

    /**
     * Mirror of the volume part of requestAudioFocus. With savePlayVolume the current step is saved as the
     * play volume and, from API 28, the idle step is found from it; otherwise the saved idle step
     * is restored. The ignore flag is only checked here, never cleared.
     */
    public final void setPreviousVolume(boolean savePlayVolume) {
        if (isAutoVolumeEnabled()) {
            try {
                if (AppUtils.getBoolean2(getApplicationContext(), "shared_preferences_volume_ignore")) {
                    Log.d("setPreviousVolume", "shared_preferences_volume_ignore");
                } else {
                    int deviceType = getDeviceType();
                    AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
                    long idleVolume = AppUtils.getLong2(getApplicationContext(), "shared_preferences_volume_previous");
                    if (savePlayVolume) {
                        Log.d("setPreviousVolume", "save play " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
                        AppUtils.putLong(getApplicationContext(), "shared_preferences_volume_play", audio.getStreamVolume(AudioManager.STREAM_MUSIC));
                        if (Build.VERSION.SDK_INT >= 28) {
                            // pick the volume step whose level is closest to the current level plus the offset
                            float volumeDb = audio.getStreamVolumeDb(AudioManager.STREAM_MUSIC, audio.getStreamVolume(AudioManager.STREAM_MUSIC), deviceType) + getVolumeOffset();
                            float maxDiff = 100.0f;
                            long res = 0;
                            // This mirrors the search in requestAudioFocus in the other direction:
                            // for example, a play step at -26 dB plus an offset of 6 targets -20
                            // dB.
                            for (int step = 0; step <= audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC); step += 1) {
                                float diff = Math.abs(audio.getStreamVolumeDb(AudioManager.STREAM_MUSIC, step, deviceType) - volumeDb);
                                if (diff < maxDiff) {
                                    maxDiff = diff;
                                    res = step;
                                }
                            }
                            idleVolume = res;
                        }
                    }
                    Log.d("setPreviousVolume", "set previous " + idleVolume);
                    // Below API 28 the saved idle step is applied as it is, and 0 leaves the
                    // volume alone.
                    if (idleVolume != 0) {
                        setStreamVolume(audio, (int) idleVolume);
                    }
                }
            } catch (NullPointerException e) {
                Log.d("setPreviousVolume", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only from API 26 and only while a request is held. Clearing the request makes a second
     * call do nothing, so the idle volume is applied once per request.
     */
    public final void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
                audioFocusRequest = null;
                setPreviousVolume(true);
            }
        }
    }

    public final void setStreamVolume(AudioManager audioManager, int index) {
        // Flags of 0 change the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    /**
     * Maps the route flags to the device type used by getStreamVolumeDb. Bluetooth wins over the
     * speaker flag, and when neither is set the output is treated as wired headphones.
     */
    public final int getDeviceType() {
        if (isBluetooth) {
            return AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
        } else if (isSpeaker) {
            throw new NullPointerException("no support device found");
        } else {
            return AudioDeviceInfo.TYPE_WIRED_HEADPHONES;
        }
    }
}

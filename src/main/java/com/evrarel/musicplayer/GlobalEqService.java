/*
 * Runs a foreground service that attaches a DynamicsProcessing post-equalizer to other apps' audio
 * sessions and keeps a map of those sessions, saved as JSON in the default shared preferences.
 * Sessions come from the open and close audio-effect broadcasts or from parsing dumpsys output,
 * are checked against a stored per-package enabled map, and become messages on a SessionHandler
 * whose background looper creates and releases the effects. A second message kind reads a stored
 * gain curve and pushes it to every live effect. onCreate restores the map, builds the shared
 * config and starts the handler and scheduler, and onStartCommand then reads the activation extra,
 * posts the notification and registers the receivers. The static fields (instance and the PID and
 * enabled-app maps) are class-wide rather than per service object.
 */
package com.evrarel.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.DynamicsProcessing;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import androidx.core.app.NotificationCompat;

import app.media.browse.AudioSessionMap;
import eq.AudioSessionReceiver;
import app.media.browse.EqBroadcastReceiver;
import app.media.browse.EqUpdateReceiver;
import app.media.browse.HasDspPredicate;
import app.media.browse.MapPredicate;
import app.media.browse.MusicActiveChecker;
import app.media.browse.NotificationPoster;
import app.media.browse.ProcessKeyFilter;
import app.media.browse.ServiceEqCheckTask;
import app.media.browse.StringArrayFactory;
import app.spline.FirebaseLogger;
import app.spline.ImpulseResponses;
import app.spline.AppUtils;
import app.ui.SessionAppNameMapper;

import com.evrarel.musicplayer.fragment.PurchaseUtil;
import com.evrarel.musicplayer.model.AudioSessionData;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;

import com.google.gson.Gson;

import session.SessionCleanup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class GlobalEqService extends Service {

    /**
     * True from Android 10 (API 29). Sessions are then read from the audio policy dump with UIDs;
     * before that they come from the audio flinger dump with PIDs, plus a PID-to-package map built
     * from the activity dump.
     */
    public final static boolean usePolicyDump = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Set only by onStartCommand. While it is false, the first session added through addSessionDp
     * starts a 30 s timer that stops the service.
     */
    public boolean activated;

    public BroadcastReceiver audioSessionReceiver;
    public BroadcastReceiver eqUpdateReceiver;
    public BroadcastReceiver dspActionReceiver;
    /**
     * Built once in onCreate and passed to every new DynamicsProcessing; WHAT_EQ_UPDATE also takes
     * its channel 0 post-EQ as the template it fills and copies to live effects.
     */
    public DynamicsProcessing.Config dpConfig;
    public ScheduledExecutorService scheduler;
    /**
     * Set at the end of onStartCommand and cleared in onDestroy, so isRunning reports true only
     * between the two.
     */
    public static GlobalEqService instance = null;
    /**
     * Maps a session id to its package names and effect. It is restored from the SESSION_ID
     * preference in onCreate and rewritten by saveSessionState after each change.
     */
    public HashMap<Integer, AudioSessionData> sessionDataMap = null;

    /**
     * Maps a PID to a package name. It is filled from the activity dump before Android 10 and read
     * by getPackageNameForPid; entries are overwritten per PID and never removed here.
     */
    public static Map<Integer, String> sessionPackageMap = new HashMap<>();

    public Looper looper;
    public SessionHandler handler;

    public static boolean canDump = false;


    /**
     * Lazy cache of the GLOBAL_EQ_APPS preference, mapping a package name to an enabled flag. It
     * is loaded on first use and kept in step by setAppEnabled.
     */
    public static Map<String, Boolean> appEnabledMap = null;
    /**
     * Non-null while a trial countdown is pending; onStartCommand and onDestroy cancel it.
     */
    public Timer trialTimer;

    /**
     * Rebuilds the session-to-packages view from system dumps and reconciles sessionDataMap with
     * it. Each session found goes to EqSessionConsumer, and each tracked session that has vanished
     * is dropped or closed. The dumpsys processes are read synchronously, so the caller blocks
     * until their output ends.
     */
    public static void refreshSessionsFromDump(GlobalEqService globalEqService) {
        Log.d(GlobalEqService.class.getSimpleName(), "getDumpInfo");
        if (!usePolicyDump) {
            try {
                // Before Android 10 the audio dump lists only PIDs, so the activity dump is read
                // first to map each PID to its package.
                Process process = Runtime.getRuntime().exec("dumpsys activity");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {

                    // lines of the form "... <pid>:<package>/..."
                    if (line.matches("(.*\\s+)(\\d+)(:)(\\w+.\\w+.\\w+)((:\\w+)?/.*)")) {
                        Log.d(GlobalEqService.class.getSimpleName(), "getPackageNameFromPID " + line);
                        // Group 2 is the PID and group 4 is the package. For a line such as "proc
                        // 1234:com.example.app/u0a5", the PID is 1234 and the package is
                        // com.example.app.
                        int pid = Integer.parseInt(line.replaceAll("(.*\\s+)(\\d+)(:)(\\w+.\\w+.\\w+)((:\\w+)?/.*)", "$2"));
                        String packageName = line.replaceAll("(.*\\s+)(\\d+)(:)(\\w+.\\w+.\\w+)((:\\w+)?/.*)", "$4");
                        Log.d(GlobalEqService.class.getSimpleName(), "getPackageNameFromPID pid " + pid + " packageName " + packageName);
                        sessionPackageMap.put(pid, packageName);
                    }
                }
                bufferedReader.close();
            } catch (IOException | IndexOutOfBoundsException | NoSuchElementException e) {
                e.printStackTrace();
            }
        }

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(usePolicyDump ? "dumpsys media.audio_policy" : "dumpsys media.audio_flinger");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Column positions of the session id and the PID in the flinger table; each stays -1
            // until a header line is found.
            int pidIndex = -1, sessionIdIndex = -1;
            String line;
            // Maps each session id to every package seen for it, duplicates included. Only this
            // map decides which tracked sessions count as stale below.
            HashMap<Integer, List<String>> sessionPackageSet = new HashMap<>();
            if (usePolicyDump) {
                PackageManager packageManager = globalEqService.getPackageManager();
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains("Session Id") && line.contains("UID")) {
                        int sessionIdIndexStart = line.indexOf("Session Id:");
                        int pidIndexStart = line.indexOf("UID:");
                        // "Session Id:" is 11 characters and "UID:" is 4. For "... Session Id: 49
                        // UID: 10123", the id is the trimmed text between the two labels (49) and
                        // the UID is the rest (10123).
                        int sessionId = Integer.parseInt(line.substring(sessionIdIndexStart + 11, pidIndexStart).trim());
                        String[] uids = packageManager.getPackagesForUid(Integer.parseInt(line.substring(pidIndexStart + 4).trim()));
                        // A uid with no installed package (a system service) names no app.
                        if (uids == null) continue;
                        // For a shared UID, only its first package is used.
                        String packageName = uids[0];
                        Log.d(GlobalEqService.class.getSimpleName(), "getDumpInfo " + line + " sessionId " + sessionId + " packageName " + packageName);
                        globalEqService.addSessionPackage(sessionPackageSet, sessionId, packageName);
                    }
                }

            } else {
                boolean findSessionIds = false;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains("Denial")) Log.d("getDumpInfo", line);
                    if (findSessionIds) {
                        // Rows of the session table are indented, so the first line that does not
                        // start with a space, an empty one too, ends the table.
                        if (!line.startsWith(" ")) {
                            findSessionIds = false;
                        } else {
                            // The line is split on runs of whitespace, and the indexes taken from
                            // the header pick the fields, so rows must share the header's column
                            // layout.
                            String[] splits = line.split("\\s+");
                            int sessionId = Integer.parseInt(splits[sessionIdIndex]);
                            // A PID missing from sessionPackageMap comes back as its decimal text
                            // and is kept as if it were a package name.
                            String packageName = globalEqService.getPackageNameForPid(Integer.parseInt(splits[pidIndex]));
                            Log.d(GlobalEqService.class.getSimpleName(), "getDumpInfo " + Arrays.toString(splits) + " sessionId " + sessionId + " packageName " + packageName);
                            globalEqService.addSessionPackage(sessionPackageSet, sessionId, packageName);
                        }
                    }
                    // This test runs after the row step, so rows are parsed only from the line
                    // after a header. If either column is not found, its index stays -1. The next
                    // row then throws ArrayIndexOutOfBoundsException, and the catch ends the whole
                    // refresh, skipping the stale-session pass and the save.
                    if (line.contains("session") && line.contains("pid")) {
                        String[] splits = line.split("\\s+");
                        sessionIdIndex = IntStream.range(0, splits.length).filter(new ProcessKeyFilter(splits, 0)).findFirst().orElse(-1);
                        pidIndex = IntStream.range(0, splits.length).filter(new ProcessKeyFilter(splits, 1)).findFirst().orElse(-1);
                        findSessionIds = true;
                    }
                }
            }
            bufferedReader.close();
            // Each session found in the dump goes to EqSessionConsumer together with the whole
            // session-to-packages map.
            sessionPackageSet.keySet().stream().forEach(new EqSessionConsumer(globalEqService, (Map<Integer, List<String>>) sessionPackageSet));

            // sessions that no longer appear in the dump
            HashSet<Integer> sessionIds = new HashSet<>(globalEqService.sessionDataMap.keySet());
            sessionIds.removeAll(sessionPackageSet.keySet());
            for (int sessionId : sessionIds) {
                AudioSessionData audioSessionData = globalEqService.sessionDataMap.get(sessionId);
                // A session that never got an effect is simply forgotten. One that holds an effect
                // is closed through notifySessionAction, which queues the release on the handler
                // when its packages qualify; that entry is not removed here.
                if (audioSessionData.getDp() == null) {
                    globalEqService.sessionDataMap.remove(sessionId);
                } else {
                    String[] packageNames = audioSessionData.getPackageNames();
                    Log.d(GlobalEqService.class.getSimpleName(), "getDumpInfo remove " + String.join(",", packageNames));
                    globalEqService.notifySessionAction(sessionId, AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, Arrays.asList(packageNames));
                }
            }
            // Persists the removals above and whatever the consumer changed.
            globalEqService.saveSessionState();
        } catch (IOException | IndexOutOfBoundsException | NoSuchElementException e) {
            e.printStackTrace();
        } finally {
            // Also closes the dump's output when parsing stopped partway.
            if (process != null) process.destroy();
        }
        Log.d(GlobalEqService.class.getSimpleName(), "getDumpInfo end");
    }

    /**
     * Returns a new mutable map on each call. A missing preference or a JSON null parses to null
     * and becomes an empty map, while malformed JSON throws Gson's JsonSyntaxException to the
     * caller.
     */
    public static Map<String, Boolean> loadAppEnabledMap(Context applicationContext) {
        String json = AppUtils.getString2(applicationContext, "GLOBAL_EQ_APPS");
        Gson parser = new Gson();
        Map<String, Boolean> appEnabledMap = parser.fromJson(json, new com.google.gson.reflect.TypeToken<Map<String, Boolean>>() {
        }.getType());
        if (appEnabledMap == null) appEnabledMap = new HashMap<>();
        return appEnabledMap;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    /**
     * Updates the shared cache, loading it first if needed, then writes the whole map back as
     * JSON. Because apply() writes asynchronously, the cache is current before the preference file
     * is.
     */
    public static void setAppEnabled(Context applicationContext, String packageName, boolean enabled) {
        if (appEnabledMap == null) {
            appEnabledMap = loadAppEnabledMap(applicationContext);
        }
        appEnabledMap.put(packageName, enabled);
        Gson parser = new Gson();
        String json = parser.toJson(appEnabledMap);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
        edit.putString("GLOBAL_EQ_APPS", json);
        edit.apply();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Replaces any entry for the session and saves the map at once. The trial timer starts on the
     * first call while the service is not activated, whether dp is null or not, and later calls do
     * not restart it; 30 * 1000 ms gives 30 s before stopSelf.
     */
    public final void addSessionDp(int sessionId, String[] packageNames, DynamicsProcessing dp) {
        Log.d(GlobalEqService.class.getSimpleName(), "addToDpMap sessionId " + sessionId + " dp " + dp);
        sessionDataMap.put(sessionId, new AudioSessionData(sessionId, packageNames, dp));
        saveSessionState();
        // without activation the service stops itself after a short trial
        if (!activated && trialTimer == null) {
            trialTimer = new Timer();
            // The task runs on the Timer's own thread, not on the main thread or the handler
            // looper.
            trialTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stopSelf();
                    ViewUtil.showLongToast(GlobalEqService.this, getString(R.string.trial_end));
                }
            }, 30 * 1000);
        }
    }

    public final Notification buildNotification() {
        StringBuilder titleStringBuilder = new StringBuilder(getString(R.string.dsp_on));
        // Names come from sessions that pass HasDspPredicate, mapped by SessionAppNameMapper and
        // de-duplicated, so two sessions that map to the same name show it once.
        String packageNames = (String) sessionDataMap.values().stream()
                .filter(HasDspPredicate.INSTANCE)
                .map(new SessionAppNameMapper(this))
                .distinct().collect(Collectors.joining(", "));
        titleStringBuilder.append(packageNames);
        // When there are no names, the title ends with the "none" string rather than an empty
        // list.
        if (packageNames.isEmpty()) {
            titleStringBuilder.append(getString(R.string.none));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "MyChannelID");
        builder.setSmallIcon(R.drawable.small_icon);
        builder.setContentTitle(titleStringBuilder.toString());
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSound(null);
        // Ongoing, so the user cannot swipe away the foreground notification.
        builder.setOngoing(true);
        MediaPlaybackService.setContentIntent(this, builder);
        return builder.build();
    }

    /**
     * Releases the effect but keeps the entry in the map, then saves. An unknown id only triggers
     * the save.
     */
    public final void releaseSession(int sessionId) {
        AudioSessionData audioSessionData = sessionDataMap.get(sessionId);
        if (audioSessionData != null) {
            audioSessionData.releaseDp();
        }
        saveSessionState();
    }

    /**
     * Returns the mapped package, or the PID as text when no mapping exists; for example, 1234
     * becomes "1234".
     */
    public final String getPackageNameForPid(int pid) {

        if (sessionPackageMap.containsKey(pid)) {
            return sessionPackageMap.get(pid);
        }
        return "" + pid;
    }

    @Override
    public void finalize() throws Throwable {
        releaseAllDp();
        super.finalize();
    }

    /**
     * Iterates a copy of the key set so the map may change during the loop. Entries stay in the
     * map, only their effects are released, and a single save follows.
     */
    public final void releaseAllDp() {
        for (Integer sessionId : new HashSet<>(sessionDataMap.keySet())) {
            AudioSessionData audioSessionData = sessionDataMap.get(sessionId);
            if (audioSessionData != null) {
                audioSessionData.releaseDp();
            }
        }
        saveSessionState();
    }

    /**
     * Serialises the whole map under SESSION_ID, the key onCreate reads back; apply() makes the
     * write asynchronous.
     */
    public final void saveSessionState() {
        Gson parser = new Gson();
        String json = parser.toJson(sessionDataMap);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putString("SESSION_ID", json);
        edit.apply();
    }

    @Override
    public void onCreate() {
        // Checked once per service creation, with the result kept in the static canDump.
        canDump = MediaUtil.hasDumpPermission(this);
        Log.d(GlobalEqService.class.getSimpleName(), "canDump " + canDump);
        // Session messages run on this background looper, so creating and releasing effects stays
        // off the main thread.
        HandlerThread handlerThread = new HandlerThread("AudioSessionThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new SessionHandler(looper);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        String json = AppUtils.getString2(this, "SESSION_ID");
        Gson parser = new Gson();
        sessionDataMap = parser.fromJson(json, new AudioSessionMap(this).getType());
        // A missing SESSION_ID preference parses to null, which becomes an empty map here.
        if (sessionDataMap == null) sessionDataMap = new HashMap<>();
        if (sessionDataMap != null && !sessionDataMap.isEmpty()) {
            // The keys are first copied into a HashSet, so SessionCleanup can change
            // sessionDataMap without breaking the iteration. The result is saved before the
            // remaining ids go to EqSessionConsumer.
            new HashSet<>(sessionDataMap.keySet()).stream().filter(new MapPredicate(sessionDataMap)).forEach(new SessionCleanup(this));
            saveSessionState();
            Set<Integer> sessionIds = sessionDataMap.keySet();
            sessionIds.forEach(new EqSessionConsumer(this, sessionDataMap));
        }

        // One channel, post-EQ only, with one band per ImpulseResponses frequency; the pre-EQ and
        // MBC band counts are set but those stages are off.
        DynamicsProcessing.Config.Builder builder = new DynamicsProcessing.Config.Builder(
                0, // variant
                1, // channelCount
                false, // preEqInUse (not using pre-EQ)
                3, // preEqBandCount
                false, // mbcInUse (not using Multi-Band Compression)
                1, // mbcBandCount
                true, // postEqInUse (using post-Equalizer)
                ImpulseResponses.getFrequencies().length, // postEqBandCount
                false // limiterInUse (not using limiter)
        );
        // Preferred processing frame of 100 ms.
        builder.setPreferredFrameDuration(100);
        dpConfig = builder.build();
        // Queues a WHAT_EQ_UPDATE so the stored curve reaches the config and any restored effects
        // on the handler thread.
        Message message = new Message();
        message.what = SessionHandler.WHAT_EQ_UPDATE;
        handler.sendMessage(message);
        // ServiceEqCheckTask runs once at start. MusicActiveChecker then runs every 5000 ms after
        // a first 5000 ms delay, all on one scheduler thread, so a slow task delays the next.
        scheduler.execute(new ServiceEqCheckTask(this));
        scheduler.scheduleAtFixedRate(new MusicActiveChecker(this), 5000, 5000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        // Each receiver is null-checked because onStartCommand, which registers them, may not have
        // run.
        if (eqUpdateReceiver != null) {
            unregisterReceiver(eqUpdateReceiver);
        }
        if (audioSessionReceiver != null) {
            unregisterReceiver(audioSessionReceiver);
        }
        if (dspActionReceiver != null) {
            unregisterReceiver(dspActionReceiver);
        }
        // quitSafely lets messages that are already due run and drops later ones; shutdownNow
        // interrupts scheduler tasks.
        looper.quitSafely();
        scheduler.shutdownNow();
        // Effects are released after both worker threads have been told to stop.
        releaseAllDp();
        instance = null;
        if (trialTimer != null) {
            trialTimer.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting the sticky service, and it always leaves
        // the service unactivated.
        if (intent == null) {
            activated = false;
        } else {
            String activatedString = intent.getStringExtra("activated");
            try {
                // The extra is RSA-decrypted with the private key from PurchaseUtil. Any exception
                // sets it to null, and only the exact text "true" activates the service.
                activatedString = MediaUtil.decryptRsa(activatedString, PurchaseUtil.getOrCreateKeyPair().privateKey);
            } catch (Exception e) {
                e.printStackTrace();
                activatedString = null;
            }
            Log.d(GlobalEqService.class.getSimpleName(), "activated " + activatedString);
            activated = "true".equals(activatedString);
        }
        // Each start command drops a running trial; the next addSessionDp starts a fresh 30 s
        // trial if the service is still unactivated.
        if (trialTimer != null) {
            trialTimer.cancel();
            trialTimer = null;
        }
        MediaPlaybackService.createNotificationChannel(this);
        // Notification channels exist only from Android 8 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("new_app_channel", "New App Channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setLightColor(Color.BLUE);
            channel.setDescription("New App Channel");
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Id 102 is reused by updateNotification, so later updates replace this foreground
        // notification.
        startForeground(102, buildNotification());
        // The null checks mean repeated start commands register each receiver only once.
        if (audioSessionReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
            filter.addAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            audioSessionReceiver = new AudioSessionReceiver(this);
            registerReceiver(audioSessionReceiver, filter);
        }

        if (eqUpdateReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evrarel.musicplayer.ACTION_UPDATE_EQ");
            eqUpdateReceiver = new EqUpdateReceiver(this);
            registerReceiver(eqUpdateReceiver, filter);
        }

        if (dspActionReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evrarel.musicplayer.ACTION_APPLY_DSP");
            filter.addAction("com.evrarel.musicplayer.ACTION_IGNORE_DSP");
            dspActionReceiver = new EqBroadcastReceiver(this);
            registerReceiver(dspActionReceiver, filter);
        }
        // Set after all setup, so isRunning turns true only once the receivers are in place.
        instance = this;
        FirebaseLogger.startLogTimer(getApplication());
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent.
        return Service.START_STICKY;
    }

    /**
     * Skips the app's own package, audioserver and any name containing "android.uid". Other names
     * are appended to the session's list, which is created on first use, so a package seen twice
     * for one session is listed twice.
     */
    public final void addSessionPackage(Map<Integer, List<String>> sessionPackageSet, int sessionId, String packageName) {
        boolean ownOrSystem = packageName.equals("com.evrarel.musicplayer") || packageName.equals("audioserver") || packageName.contains("android.uid");
        if (!ownOrSystem) {
            List<String> packageNameList;
            if (sessionPackageSet.containsKey(sessionId)) {
                packageNameList = sessionPackageSet.get(sessionId);
            } else {
                packageNameList = new ArrayList<>();
            }
            packageNameList.add(packageName);
            sessionPackageSet.put(sessionId, packageNameList);
        }
    }

    /**
     * Loads the enabled-app cache if needed. When any package passes MapPredicate with 1, the
     * session is queued on the handler with the packages that pass MapPredicate with 2.
     * Separately, each package passing MapPredicate with 3 gets a NotificationPoster call for the
     * session, and both steps can happen in one call.
     */
    public final void notifySessionAction(int sessionId, String action, List<String> packageNames) {
        if (appEnabledMap == null) {
            appEnabledMap = loadAppEnabledMap(this);
        }
        Map<String, Boolean> appEnabledMap2 = appEnabledMap != null ? appEnabledMap : new HashMap<>();
        if (packageNames.stream().anyMatch(new MapPredicate(appEnabledMap2, 1))) {
            // Message.obtain takes a message from the pool; the session id, action and filtered
            // packages travel in its Bundle.
            Message message = Message.obtain();
            message.what = SessionHandler.WHAT_AUDIO_SESSION_ACTION;
            Bundle data = new Bundle();
            data.putInt("SESSION_ID", sessionId);
            data.putString("ACTION", action);
            data.putStringArray("APP_NAME", packageNames.stream().filter(new MapPredicate(appEnabledMap2, 2)).toArray(StringArrayFactory.INSTANCE));
            message.setData(data);
            handler.sendMessage(message);
        }
        packageNames.stream().filter(new MapPredicate(appEnabledMap2, 3)).forEach(new NotificationPoster(this, sessionId));
    }

    /**
     * Re-posts under the foreground id 102, so the title follows which apps currently hold an
     * effect.
     */
    public final void updateNotification() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.notify(102, buildNotification());
    }

    /**
     * Runs on the looper created in onCreate. handleMessage only re-posts each request as a
     * Runnable on the same looper, so the work runs later on that thread, in queue order.
     */
    public final class SessionHandler extends Handler {

        public static final int WHAT_AUDIO_SESSION_ACTION = 101;
        public static final int WHAT_EQ_UPDATE = 102;

        public SessionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_AUDIO_SESSION_ACTION:
                    int sessionId = msg.getData().getInt("SESSION_ID");
                    String action = msg.getData().getString("ACTION");
                    String[] appNames = msg.getData().getStringArray("APP_NAME");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(GlobalEqService.class.getSimpleName(), "handleAudioSession " + " sessionId " + sessionId + " action " + action);
                            // A session id of -1 names no session and is ignored.
                            if (sessionId == -1) {
                                return;
                            }
                            if (appEnabledMap == null) {
                                appEnabledMap = loadAppEnabledMap(GlobalEqService.this);
                            }
                            Map<String, Boolean> appEnabledMap2 = appEnabledMap != null ? appEnabledMap : new HashMap<>();
                            try {
                                if (AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION.equals(action)) {
                                    // Whether any of the session's packages passes MapPredicate
                                    // with 0 decides between attaching an effect and recording the
                                    // session without one.
                                    Boolean matchEnabled = Arrays.stream(appNames).anyMatch(new MapPredicate(appEnabledMap2, 0));
                                    if (matchEnabled == null) {
                                        return;
                                    }
                                    // A new effect is made only for an unknown session or one
                                    // whose entry allows a new effect; otherwise the existing
                                    // entry is only checked for release.
                                    if (!sessionDataMap.containsKey(sessionId) || sessionDataMap.get(sessionId).canSetNewDp()) {
                                        Log.d(GlobalEqService.class.getSimpleName(), "handleAudioSession sessionToDpMap.containsKey(sessionId) " + sessionDataMap.containsKey(sessionId));
                                        if (sessionDataMap.containsKey(sessionId))
                                            Log.d(GlobalEqService.class.getSimpleName(), "handleAudioSession sessionToDpMap.get(sessionId).canSetNewDp() " + sessionDataMap.get(sessionId).canSetNewDp());
                                        // A package that fails the check is still recorded, with a
                                        // null effect, so later refreshes treat the session as
                                        // known.
                                        if (!matchEnabled) {
                                            addSessionDp(sessionId, appNames, null);
                                            return;
                                        }
                                        Log.d(GlobalEqService.class.getSimpleName(), "handleAudioSession set dp " + String.join(",", appNames));
                                        DynamicsProcessing dp = null;
                                        try {
                                            // Creates the effect at priority 0 on the given
                                            // session with the shared config. A failing
                                            // constructor throws, and an enable result other than
                                            // SUCCESS is turned into an exception, so both
                                            // failures meet in the catch.
                                            dp = new DynamicsProcessing(0, sessionId, dpConfig);
                                            if (dp.setEnabled(true) != DynamicsProcessing.SUCCESS) {
                                                throw new Exception("dp config fail");
                                            }
                                            addSessionDp(sessionId, appNames, dp);
                                            updateNotification();
                                        } catch (Exception e) {
                                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                                            if (dp != null) dp.release();
                                            addSessionDp(sessionId, appNames, null);
                                        }

                                    } else {
                                        // An existing effect is released when its app no longer
                                        // passes the check; otherwise it is left as it is.
                                        if (sessionDataMap.get(sessionId).getDp() != null) {
                                            if (!matchEnabled) {
                                                releaseSession(sessionId);
                                                updateNotification();
                                            }
                                        }
                                    }
                                } else if (AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION.equals(action)) {
                                    // Closing releases the effect but keeps the entry in the map.
                                    releaseSession(sessionId);
                                    updateNotification();
                                }
                            } catch (RuntimeException e) {
                                ViewUtil.showShortToast(GlobalEqService.this, getString(R.string.dynamics_processing_start_fail));
                            }
                        }
                    });
                    break;
                case WHAT_EQ_UPDATE:
                    post(new Runnable() {
                        @Override
                        public void run() {

                            // Channel 0's post-EQ from the shared config is filled in here and
                            // then copied to every live effect.
                            DynamicsProcessing.Eq postEqChannel = dpConfig.getChannelByChannelIndex(0).getPostEq();
                            String intervalSerial = AppUtils.getString2(GlobalEqService.this, "global_eq_interval");
                            Gson parser = new Gson();
                            float[] eqIntervals = parser.fromJson(intervalSerial, float[].class);
                            // No curve stored yet ("global_eq_interval" is unset): the bands keep their flat gains.
                            if (eqIntervals == null) return;
                            // Band 0 is fixed at a 20 Hz cutoff with 0 dB gain. Band i from 1
                            // takes frequency i and stored gain i - 1, so the stored array needs
                            // at least one entry fewer than the frequency list; with 11
                            // frequencies, bands 1 to 10 read gains 0 to 9.
                            postEqChannel.getBand(0).setCutoffFrequency(20.0F);
                            postEqChannel.getBand(0).setGain(0);
                            for (int i = 1; i < ImpulseResponses.getFrequencies().length; i++) {
                                postEqChannel.getBand(i).setCutoffFrequency(ImpulseResponses.getFrequencies()[i]);
                                postEqChannel.getBand(i).setGain(eqIntervals[i - 1]);
                            }
                            // Null entries and sessions without an effect are skipped.
                            for (AudioSessionData audioSessionData : sessionDataMap.values()) {
                                if (audioSessionData == null) continue;
                                DynamicsProcessing dp = audioSessionData.getDp();
                                if (dp == null) continue;
                                try {
                                    // An effect that can no longer be controlled throws
                                    // IllegalStateException and is released. releaseSession keeps
                                    // the entry, so iterating values() stays valid.
                                    dp.setPostEqAllChannelsTo(postEqChannel);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                    releaseSession(audioSessionData.getSessionId());
                                    continue;
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }
}

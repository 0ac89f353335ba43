/*
 * Static helpers for the music player. They read and write the default shared preferences through
 * one cached instance. They load the headphone list from a saved file, falling back to a bundled
 * resource. Other helpers store string lists as JSON, POST JSON with retries, read streams and
 * share audio items. DownloadTask fetches URLs from mirror hosts in the background into the files
 * directory. It drives download notifications through MainActivity and hands the last file to a
 * callback.
 */
package app.spline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;

import com.google.gson.Gson;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.Headphone;

import com.github.kevinsawicki.http.HttpRequest;


import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import playback.PlaybackState;

public class AppUtils {
	
	/**
	 * Filled from whichever context asks first; every later call reuses it, whatever context it
	 * passes.
	 */
	public static SharedPreferences prefs;
	
	public static void startDownload(Context context, String[] urls, String filename, boolean retry, boolean override, boolean notify, DownloadCallback onFinished) {
		
		// The context must be a MainActivity or this cast throws ClassCastException. Files land in
		// that context's internal files directory.
		new DownloadTask((MainActivity) context, onFinished, context.getFilesDir()
				.toString(), filename, retry, override, notify).execute(urls);
	}
	
	public static boolean getBoolean2(Context context, String key){
		// An unset key reads as false.
		return getBooleanOr(context, key, false);
	}
	
	public static boolean getBooleanOr(Context context, String key, boolean def) {
		return getPrefs(context).getBoolean(key, def);
	}
	
	public static boolean isDevelopEqDisabled(Context context){
		// Both flags must be set; either one alone leaves the result false.
		return getBoolean2(context, "develop_mode") && getBoolean2(context, "disable_eq");
	}
	
	public static int getInt2(Context context, String key){
		return getIntOr(context, key, 0);
	}
	
	public static int getIntOr(Context context, String key, int def) {
		return getPrefs(context).getInt(key, def);
	}
	
	public static boolean isHeadphoneDetectDisabled(Context context){
		return getBoolean2(context, "disable_headphone_detect") && getBoolean2(context, "develop_mode");
	}
	
	public static long getLong2(Context context, String key){
		return getPrefs(context).getLong(key, 0);
	}
	
	public static Headphone getSelectedHeadphone(Context context){
		File savedFile = new File(context.getFilesDir(), "headphone_list.json");
		// The list is loaded before the custom check, so the file is read on every call.
		Headphone []headphones = AppUtils.loadHeadphones(context, savedFile);
		String headphoneId = AppUtils.getString2(context, "headphone_selection");
		
		// This id is checked before the loaded list, so it works even when no list could be
		// loaded.
		if("custom_impulse".equals(headphoneId))
			return Headphone.customImpulse();
		
		if(headphones == null)
			return null;
		
		// Returns the first headphone whose id matches, or null when none does.
		for(Headphone headphone : headphones)
			if(headphone.getId().equals(headphoneId))
				return headphone;
		return null;
	}
	
	public static int getSelectedHeadphoneType(Context context){
		Headphone headphone = getSelectedHeadphone(context);
		// -1 is returned whenever no headphone is selected or found.
		if(headphone == null)
			return -1;
		else
			return headphone.getHeadphoneType();
	}
	
	public static SharedPreferences getPrefs(Context context) {
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs;
	}
	
	public static ArrayList<String> getStringList(Context context, String key) {
		String json = getString2(context, key);
		Gson gson = new Gson();
		try {
			// For an unset key the stored text is empty, so Gson yields null and Arrays.asList
			// throws NullPointerException. The catch turns that into an empty list. The copy into
			// an ArrayList makes the result mutable.
			return new ArrayList<>(Arrays.asList(
					gson.fromJson(json, String[].class)));
		}catch (NullPointerException e){
			return new ArrayList<>();
		}
	}
	
	public static String getString2(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

    public static String httpPost(String url, String jsonObj) {
        String result;

        // A non-OK response is retried, up to five attempts in all.
        int tries = 5;

        while(true) {
            try {
                tries--;

                Log.d("httpPost1", url + " | " + jsonObj);

                HttpRequest request = new HttpRequest(url, "POST");
                request.getConnection().setRequestProperty("Content-Type", "application/json");
                request.send(jsonObj);

                // On the first four attempts tries drops to 4, 3, 2 and 1, and a non-OK answer
                // retries. On the fifth attempt tries is 0, so a non-OK answer ends the loop with
                // null.
                if(!request.ok() && tries > 0)
                    continue;

                if (request.ok()) {
                    result = request.body();
                } else {
                    result = null;
                }
                break;

            } catch (HttpRequest.HttpRequestException exception) {
                exception.printStackTrace();
                result = null;
                break;
            }
        }

        return result;
    }

	public static String readStream(InputStream is) {
		try (is) {
			// Reads to the end of the stream, which is closed afterwards.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = is.read(buffer)) != -1; )
				bytes.write(buffer, 0, n);
			// Bytes are decoded with the platform default charset.
			return bytes.toString();
		} catch (IOException e) {
			// A read failure gives null instead of throwing.
			return null;
		}
	}

	public static boolean hasPlaybackService(Context context){
		// True exactly when PlaybackState's repeatMode is nonzero.
		return PlaybackState.getInstance(context).repeatMode != 0;
	}

	public static boolean isPlaybackFlagSet(Context context){
		return PlaybackState.getInstance(context).shuffle;
	}
	
	public static Headphone[] loadHeadphones(Context context, File cois) {
		try {
			// A missing saved file makes FileInputStream throw, and a parse exception is caught as
			// well. Either way, the list bundled as a raw resource is loaded instead.
			String contents = readStream(new FileInputStream(cois));
			Gson gson = new Gson();
			return gson.fromJson(contents, Headphone[].class);
		} catch (Exception e) {
			// The fallback has no catch, so a failure here reaches the caller.
			String contents = readStream(context.getResources().openRawResource(R.raw.headphone_list));
			Gson gson = new Gson();
			return gson.fromJson(contents, Headphone[].class);
		}
	}
	
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences pref1 = getPrefs(context);
		SharedPreferences.Editor editor = pref1.edit();
		editor.putBoolean(key, value);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// the caller doesn't block.
		editor.apply();
	}
	
	public static void putFloat(Context context, String key, float value) {
		SharedPreferences pref1 = getPrefs(context);
		SharedPreferences.Editor editor = pref1.edit();
		editor.putFloat(key, value);
		editor.apply();
	}
	
	public static void putInt(Context context, String key, int value) {
		SharedPreferences pref1 = getPrefs(context);
		SharedPreferences.Editor editor = pref1.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	public static void putLong(Context context, String key, long value) {
		SharedPreferences pref1 = getPrefs(context);
		SharedPreferences.Editor editor = pref1.edit();
		editor.putLong(key, value);
		editor.apply();
	}
	
	public static void putStringList(Context context, String key, ArrayList<String> list) {
		try {
			SharedPreferences pref1 = getPrefs(context);
			SharedPreferences.Editor editor = pref1.edit();
			Gson gson = new Gson();
			// Stored as a JSON string array, the form getStringList reads back.
			String jsonStr = gson.toJson(list.toArray(), String[].class);
			editor.putString(key, jsonStr);
			editor.apply();
		}catch(IllegalArgumentException e){
			FirebaseCrashlytics.getInstance().log("array:");
			for(int i = 0 ; i < list.size() ; i++)
				FirebaseCrashlytics.getInstance().log("i " + i + " val " + list.get(i));
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	public static void putString(Context context, String key, String value) {
		SharedPreferences pref1 = getPrefs(context);
		SharedPreferences.Editor editor = pref1.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	public static void shareAudioFiles(Context context, List<MediaBrowserCompat.MediaItem> items){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for(MediaBrowserCompat.MediaItem item : items){
			uris.add(item.getDescription().getMediaUri());
		}
		
		// The collected URIs form the stream extra of the multi-item send.
		sendIntent.putExtra(Intent.EXTRA_STREAM, uris);
		sendIntent.setType("audio/*");
		
		// The chooser has no title and lets the user pick the receiving app.
		Intent shareIntent = Intent.createChooser(sendIntent, null);
		context.startActivity(shareIntent);
	}
	
	/**
	 * Downloads each URL given to execute into destDir, trying mirror hosts and optionally
	 * retrying. It reports per-file progress and ends by passing the last file to the callback.
	 */
	public static class DownloadTask extends AsyncTask {
		
		/**
		 * Held weakly, so a running download doesn't keep a finished activity in memory.
		 */
		public final WeakReference<MainActivity> activityRef;
		public final Context appContext;
		public final DownloadCallback callback;
		public final String destDir;
		public final boolean overwrite;
		public final boolean notifyEnabled;
		public final String fileName;
		
		public boolean retry;
		/**
		 * Stays true until the first progress notification is posted. onPostExecute shows its
		 * final notification only once this has been cleared.
		 */
		public boolean notifyPending;
		
		public DownloadTask(MainActivity activity, DownloadCallback onFinished, String filesDir,
		             String filename, boolean retry, boolean overrideFile, boolean notify) {
			this.callback = onFinished;
			this.retry = retry;
			this.destDir = filesDir;
			this.overwrite = overrideFile;
			this.activityRef = new WeakReference<>(activity);
			this.appContext = activity.getApplicationContext();
			this.notifyEnabled = notify;
			this.fileName = filename;
		}
		
		public final HttpRequest fetchFromMirrors(String remoteFile){
			HttpRequest request = null;
			for(int i = 0 ; i < MainActivity.STATIC_FILE_HOSTS.length ; i++) {
				// When the musicplayer.file_hosts system property is set it replaces every host,
				// so each pass requests the same URL.
				String fullRemoteFile = System.getProperty("musicplayer.file_hosts", MainActivity.STATIC_FILE_HOSTS[i]) + remoteFile;
				Log.d("download1", fullRemoteFile);
				request = new HttpRequest(fullRemoteFile, "GET");
				Log.d("download2", fullRemoteFile + " " + request.ok());
				// The first host that answers OK is used. Otherwise the last host's request is
				// returned, or null if the host list is empty.
				if(request.ok())
					break;
			}
			return request;
		}

		@Override
		public Object doInBackground(Object[] args) {
			// execute passes the URL strings as this array.
			String []stringArgs = (String[])args;
			notifyPending = true;
			File outputFile = null;
			
			for(int cntr = 0 ; cntr < stringArgs.length ; cntr++) {
				String file = stringArgs[cntr];
				Uri uri = Uri.parse(file);
				
				// The local name is the URL's last path segment, so two URLs ending alike write
				// the same file.
				outputFile = new File(destDir, uri.getLastPathSegment());
				// Existing files are kept unless overwrite was requested. A skipped file is
				// neither fetched nor counted in progress.
				if(outputFile.exists() && !overwrite)
					continue;
				
				// With the activity gone (destroyed or recreated) no notification starts.
				MainActivity activity = activityRef.get();
				if(notifyEnabled && notifyPending && activity != null){
					
					// playbackReady serves here as a once-only guard, so the channel is created at
					// most once per activity.
					if(!activity.playbackReady) {
						activity.playbackReady = true;
						
						// Create the NotificationChannel
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							String id = "DOWNLOAD_CHANNEL_ID";
							String name = activity.getString(R.string.download_channel_name);
							String description = activity.getString(R.string.download_channel_description);
							int importance = NotificationManager.IMPORTANCE_HIGH;
							NotificationChannel channel = new NotificationChannel(id, name, importance);
							channel.setDescription(description);
							channel.setSound(null, null);
							channel.enableVibration(false);
							channel.enableLights(false);
							// Register the channel with the system.
							NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
							notificationManager.createNotificationChannel(channel);
						}
					}
					
					// Shows 0 of 1 before the first fetch; later progress updates replace these
					// numbers.
					activity.updateDownloadNotification(0, 1, fileName);
					
					notifyPending = false;
				}
				
				// With retry set the counter reads 4, 3, 2, 1, 0 across attempts, and a fifth
				// non-OK answer returns null.
				int retryCntr = 5;
				
				while(true) {
					BufferedOutputStream os = null;
					try {
						retryCntr--;
						Log.d("download", "makeHttpRequest " + file);
						HttpRequest request = fetchFromMirrors(file);
						// Without retry, the first non-OK answer returns null. Returning null ends
						// the whole task, so later URLs are skipped and onPostExecute reports
						// failure.
						if (request.ok() || !retry || retryCntr <= 0) {
							if (!request.ok())
								return null;
						} else continue;
						
						try {
							os = new BufferedOutputStream(
									new FileOutputStream(outputFile), 8192);
						} catch (FileNotFoundException exception) {
							throw new HttpRequest.HttpRequestException(exception);
						}
						
						// The body streams into the file, and closing flushes the buffer. A
						// failure in either step becomes the exception handled below.
						HttpRequest r = request.receive(os);
						try {
							os.close();
						} catch (IOException exception) {
							throw new HttpRequest.HttpRequestException(exception);
						}
						
						// Progress is files handled so far and the total; e.g. the second of three
						// URLs publishes {2, 3}.
						this.publishProgress(new Integer[]{cntr + 1, stringArgs.length});
						break; // exit the while loop
					} catch (HttpRequest.HttpRequestException e) {
						e.printStackTrace();
						// A copy or request error moves on to the next file without publishing
						// progress; a file whose copy began is removed, so no partial file stays.
						if (os != null)
							outputFile.delete();
						break;
					}
				}
			}
			// Only the last URL's file is returned, even when it was skipped because it already
			// existed.
			return outputFile;
		}
		
		@Override
		public void onCancelled() {
			Log.d("DownloadTask", "onCancelled");
			// After cancellation onPostExecute does not run, so the callback is never invoked.
			super.onCancelled();
		}
		
		@Override
		public void onPostExecute(Object obj) {
			File param = (File)obj;
			// A null result and a file removed after a failed copy both count as failure.
			boolean result = param != null && param.exists();
			
			if (result) {
				Log.d("DownloadTask", "Downloaded file to: " + param.getAbsolutePath());
			} else {
				Log.d("DownloadTask", "file not found");
			}
			
			// The final notification appears only if a progress notification was started during
			// this run.
			if(notifyEnabled && !notifyPending) {
				// The application context outlives the activity that started the download.
				Context context = this.appContext;
				String fileName = this.fileName;
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DOWNLOAD_CHANNEL_ID");
				builder.setSmallIcon(R.drawable.ic_baseline_vertical_align_bottom_24);
				builder.setContentTitle(context.getString(result ? R.string.download_complete : R.string.download_fail) + fileName);
				builder.setPriority(1);
				builder.setDefaults(0);
				builder.setSound(null);
				builder.setAutoCancel(true);
				// A success notification times out after one millisecond, so it vanishes almost at
				// once. A failure notification stays until the user taps it.
				if (result)
					builder.setTimeoutAfter(1L);
				NotificationManagerCompat.from(context).notify(0, builder.build());
			}
			
			// pass the result to the callback
			this.callback.onFinished(param);
		}
		
		@Override
		public void onProgressUpdate(Object[] args) {
			Integer []values = (Integer[])args;
			Log.d("DownloadTask", "Downloaded success: " + values[0]);
			MainActivity activity = activityRef.get();
			// Once the activity is gone, only the log above runs.
			if(notifyEnabled && activity != null)
				activity.updateDownloadNotification(values[0], values[1], fileName);
		}
	}
	
	/**
	 * Receives the last URL's file, or null when a download failed.
	 */
	public interface DownloadCallback {
		void onFinished(File audioFile);
	}
}

/*
 * Models one headphone profile loaded into public fields, with per-language brand and model names,
 * tips, EQ data, type and version. Name arrays are indexed by language: position 1 for Chinese, 0
 * for everything else and as the fallback. Static helpers save the favorites list and the current
 * selection to preferences, and tell the purchase view model when the context is MainActivity.
 * Impulse file URLs, one per sample rate, are built from the activity's path prefix plus id and
 * version. isFileDownloaded checks each URL's file name in the app files dir.
 */
package com.evrarel.musicplayer.model;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.spline.AppUtils;
import app.spline.FirebaseLogger;

@Keep
public class Headphone {

    public String id;
    public float[][] eq;
    public String[] brandName;
    public String[] modelName;
    public String[][] tips;
    public int type;
    public int version;
    public float noDspOffsetDb;

    public static Headphone customImpulse() {
        Headphone headphone = new Headphone();
        // Only the id is set; every other field keeps its default.
        headphone.id = "custom_impulse";
        return headphone;
    }

    public static ArrayList<String> getFavoriteHeadphones(Context context) {
        return AppUtils.getStringList(context, "favorite_headphone");
    }

    public static boolean isFavorite(Context context, String itemId) {
        ArrayList<String> idList = AppUtils.getStringList(context, "favorite_headphone");
        return idList.contains(itemId);
    }

    public static int localeToPos(Locale locale) {
        // Compares only the language, so any Chinese regional locale maps to 1.
        return locale.getLanguage().equals(java.util.Locale.CHINESE.getLanguage()) ? 1 : 0;
    }

    public static void saveHeadphoneSelection(Context context, String itemId, int type) {
        AppUtils.putString(context, "headphone_selection", itemId);
        // Callers with a non-activity context still save the selection but skip the view model
        // notification.
        MainActivity mainActivity = (MainActivity) (context instanceof MainActivity ? context : null);
        if (mainActivity != null) {
            MediaUtil.getPurchaseViewModel(mainActivity).onHeadphoneSelectionChanged();
        }

        Bundle bundle = new Bundle();
        bundle.putString("headphone_selection", itemId);
        FirebaseLogger.logEvent(context, bundle);
    }

    public static void toggleFavorite(Context context, String itemId) {
        ArrayList<String> favoriteHeadphones = getFavoriteHeadphones(context);
        // Removing an id already present and adding it otherwise makes two calls cancel out.
        if (favoriteHeadphones.stream().anyMatch(favoriteId -> favoriteId.equals(itemId))) {
            favoriteHeadphones.remove(itemId);
        } else {
            favoriteHeadphones.add(itemId);
        }

        AppUtils.putStringList(context, "favorite_headphone", favoriteHeadphones);
        MainActivity mainActivity = (MainActivity) (context instanceof MainActivity ? context : null);
        if (mainActivity != null) {
            MediaUtil.getPurchaseViewModel(mainActivity).onFavoritesChanged();
        }
    }

    public String getBrandName(Locale locale) {
        final int pos = localeToPos(locale);

        // A one-entry array under a Chinese locale gives pos 1. Since length 1 < 2, entry 0 is
        // returned.
        if (this.brandName.length >= pos + 1) {
            return this.brandName[pos];
        }

        // return the first brand name by default
        return this.brandName[0];
    }

    public float[][] getEq() {
        return eq;
    }

    public String getFullName(Locale locale) {
        return getBrandName(locale) + " " + getModelName(locale);
    }

    public int getHeadphoneType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getId_Version() {
        // Id "x" at version 3 gives "x_3", the same stem used for the impulse file names.
        return id + "_" + version;
    }

    public String[] getImpulseDownloadUrls(MainActivity mainActivity) {
        String urlPath = mainActivity.getTrackPathPrefix() + id + "_" + version;
        // Five files, one per sample rate suffix 44, 48, 88, 96 and 192, for example prefix +
        // "x_3_44.wav".
        return new String[]{
                urlPath + "_44.wav",
                urlPath + "_48.wav",
                urlPath + "_88.wav",
                urlPath + "_96.wav",
                urlPath + "_192.wav"
        };
    }

    public String getModelName(Locale locale) {
        final int pos = localeToPos(locale);

        if (this.modelName.length >= pos + 1) {
            return this.modelName[pos];
        }

        // return the first model name by default
        return this.modelName[0];
    }

    public float getNoDspOffsetDb() {
        return noDspOffsetDb;
    }

    public ArrayList<String> getTips(final Context context) {
        ArrayList<String> processedTips = new ArrayList<>();

        //Add this at the beginning
        processedTips.add(context.getString(R.string.for_headphone_model_only, getFullName(MediaUtil.getLocale(context))));

        if (this.tips == null) {
            return null;
        }

        for (int i = 0; i < tips.length; ++i) {
            try {
                StringBuilder message = new StringBuilder();
                // Each tips row holds a string resource name followed by resource names for its
                // format args. For example {"tip_a","arg_b"} becomes getString(tip_a,
                // getString(arg_b)).
                final int stringId = context.getResources().getIdentifier(tips[i][0], "string", context.getPackageName());
                final int argLength = tips[i].length;
                if (argLength > 1) {
                    String[] args = new String[argLength - 1];
                    for (int j = 1; j < argLength; ++j) {
                        args[j-1] = context.getString(context.getResources().getIdentifier(tips[i][j], "string", context.getPackageName()));
                    }
                    message.append(context.getString(stringId, args));
                } else {
                    message.append(context.getString(stringId));
                }
                processedTips.add(message.toString());
            } catch (Resources.NotFoundException e) {
                processedTips.add(context.getString(R.string.need_update));
            }
        }
        return processedTips;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Check if the files are downloaded already.
     * @param context context
     * @return true if downloaded
     */
    public boolean isFileDownloaded(Context context) {
        // The context must be a MainActivity, since the URLs need its path prefix.
        MainActivity mainActivity = (MainActivity) context;
        for (String url: getImpulseDownloadUrls(mainActivity)) {
            // Local files are named by the URL's last path segment. If any of the five is missing,
            // the result is false.
            File file = new File(context.getFilesDir(), Uri.parse(url).getLastPathSegment());
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }
}

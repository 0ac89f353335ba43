/*
 * Stores named snapshots of the equalizer band list as a JSON array under their own preference
 * key. Each operation reads the full list with getPeqPresets, changes it and writes the whole list
 * back with saveToSharedPreferences. New and overwritten presets take the bands of the current
 * PeqManager.
 */
package com.evrarel.musicplayer.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;

import com.google.gson.Gson;

import app.spline.AppUtils;

@Keep
public class PeqPreset {
    private static final String SHARED_PREFERENCE_KEY = "peq_presets";

    public String name;
    public ArrayList<PeqParameter> peqParameters;

    /**
     * Holds the manager's own list object, not a copy; the bands are fixed only when the preset is
     * turned into JSON on save.
     */
    public PeqPreset(Context context, String presetName) {
        this.name = presetName;
        // 현재 PeqParameter 리스트를 가져옵니다.
        PeqParameter.PeqManager peqManager = PeqParameter.getPeqParameters(context);
        this.peqParameters = peqManager.parameters;
    }

    public static void addPeqPreset(Context context,String presetName) {
        PeqPreset presetToAdd = new PeqPreset(context, presetName);

        // 저장된 모든 PEQ Preset 가져오기
        ArrayList<PeqPreset> presets = getPeqPresets(context);

        // 추가할 PEQ Preset 추가하기
        presets.add(presetToAdd);

        // 변경된 리스트를 다시 저장
        saveToSharedPreferences(context, presets);
    }

    /**
     * An index outside the stored list throws IndexOutOfBoundsException, and nothing is saved.
     */
    public static void deletePreset(Context context, int index) {
        // 저장된 모든 PEQ Preset 가져오기
        ArrayList<PeqPreset> presets = getPeqPresets(context);

        // 해당 PEQ Preset 삭제하기
        presets.remove(index);

        // 변경된 리스트를 다시 저장
        saveToSharedPreferences(context, presets);
    }

    /**
     * Parses the stored list on each call and returns one preset's bands; an index out of range
     * throws.
     */
    public static ArrayList<PeqParameter> getPeqParameters(Context context, int index) {
        ArrayList<PeqPreset> presets = getPeqPresets(context);
        return presets.get(index).peqParameters;
    }
    /**
     * Returns a new list on each call, empty when the stored JSON parses to null.
     */
    public static ArrayList<PeqPreset> getPeqPresets(Context context) {
        String json = AppUtils.getString2(context, SHARED_PREFERENCE_KEY);
        Gson parser = new Gson();
        PeqPreset[] tmp = parser.fromJson(json, PeqPreset[].class);
        if (tmp == null) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(Arrays.asList(tmp));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Keeps the name at this index and replaces its bands with the current manager's, leaving its
     * position and the other presets unchanged.
     */
    public static void overwritePreset(Context context, int index) {
        // Existing presets retrieval
        ArrayList<PeqPreset> presets = getPeqPresets(context);

        // Keep the name of the preset
        String presetName = presets.get(index).getName();

        // Overwrite the preset
        presets.set(index, new PeqPreset(context, presetName));

        // Update shared preferences
        saveToSharedPreferences(context, presets);
    }

    // SharedPreferences에 여러 PEQ Preset 저장하는 함수
    public static void saveToSharedPreferences(Context context, ArrayList<PeqPreset> presets) {
        // apply updates memory at once and writes to disk in the background.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson parser = new Gson();
        String json = parser.toJson(presets);
        editor.putString(SHARED_PREFERENCE_KEY, json);
        editor.apply();
    }
}

package com.evrarel.musicplayer.model;

import android.content.Context;

import androidx.annotation.Keep;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import app.di.EqualizerSettings;

import com.google.gson.Gson;

import app.spline.AppUtils;

@Keep
public class EqTarget {

    public static final String DEFAULT_ID = "default";
    public static final int TYPE_IN_EAR = 0;
    public static final int TYPE_OVER_EAR_OPEN_BACK = 1;
    public static final int TYPE_OVER_EAR_CLOSED_BACK = 2;
    public static final String EQ_TARGET_KEY = "eq_target";
    public String[] name;
    public float[][] eq;
    public String id;
    public String description;
    public int type;
    public String image;
    public float amplitudeOffset;
    public float[][] eqAdditionalDefaults;

    /**
     * Returns Target corresponding to eqTargetId and typeId.
     *
     * @param context       context
     * @param eqTargetId    A String containing the targetId. See res/raw/eq_target.json
     * @param type          the headphone type
     * @return EqTarget, null if not found
     */
    public static EqTarget getEqTarget(final Context context, final String eqTargetId, final int type) {
        EqTarget[] eqTargets = getEqTargets(context);
        for (EqTarget eqTarget : eqTargets) {
            // Returns the first target matching both id and type. The same id can appear once per
            // headphone type.
            if (eqTarget.getId().equals(eqTargetId) && eqTarget.getType() == type) {
                return eqTarget;
            }
        }
        return null;
    }

    /**
     * Get all Eq Targets.
     *
     * @return Array of EqTarget
     */
    public static EqTarget[] getEqTargets(final Context context) {
        // The resource is read and parsed again on every call, with no caching.
        String json = AppUtils.readStream(context.getResources().openRawResource(R.raw.eq_target));
        EqTarget[] tmp = new Gson().fromJson(json, EqTarget[].class);
        // Sorts by type in ascending order. Arrays.sort on objects is stable, so targets of one
        // type keep their file order.
        Arrays.sort(tmp, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                EqTarget eqA = (EqTarget) a;
                EqTarget eqB = (EqTarget) b;
                return eqA.getType() - eqB.getType();
            }
        });
        return tmp;
    }

    /**
     * Returns the currently selected Eq Target.
     *
     * @param  context context
     * @param  type    corresponding headphone type
     * @return         return value of selected EqTarget.
     */
    public static EqTarget getSelectedEqTarget(Context context, int type) {
        // The key is "eq_target" followed by the type number, for example "eq_target2" for
        // closed-back.
        String eqTargetKey = EQ_TARGET_KEY + type;
        String targetTypeId = AppUtils.getPrefs(context).getString(eqTargetKey, DEFAULT_ID);

        EqTarget defaultEqTarget = null;
        for (EqTarget eqTarget : getEqTargets(context)) {
            // A target matching the stored id wins. Otherwise the "default" target of that type is
            // returned, or null if that type has none.
            if (eqTarget.getType() == type) {                      // Match type

                if (eqTarget.getId().equals(targetTypeId)) {       // if id matches, always return
                    return eqTarget;
                }

                if (eqTarget.getId().equals(DEFAULT_ID)) {          // otherwise fall back to the default target
                    defaultEqTarget = eqTarget;
                }
            }
        }
        return defaultEqTarget;
    }

    public static boolean isDefault(Context context) {
        final Headphone headphone = AppUtils.getSelectedHeadphone(context);
        if (headphone != null) {
            EqTarget selectedEqTarget = EqTarget.getSelectedEqTarget(context, headphone.getHeadphoneType());
            return DEFAULT_ID.equals(selectedEqTarget.getId());
        }

        // With no headphone selected, the target counts as default.
        return true;
    }

    /**
     * Saves the selected eq target ID in SharedPreference.
     */
    public static void saveEqTargetToSharedPreference(final Context context, int type, String targetId) {
        // Open-back and closed-back share one selection, so both keys are always written together.
        if (type == TYPE_OVER_EAR_OPEN_BACK || type == TYPE_OVER_EAR_CLOSED_BACK) {
            AppUtils.putString(context, EQ_TARGET_KEY + TYPE_OVER_EAR_OPEN_BACK, targetId);
            AppUtils.putString(context, EQ_TARGET_KEY + TYPE_OVER_EAR_CLOSED_BACK, targetId);
        } else {
            AppUtils.putString(context, EQ_TARGET_KEY + type, targetId);
        }
    }

    public float getAmplitudeOffset() {
        return amplitudeOffset;
    }

    public String getDescription(final Context context) {
        if (this.description == null || this.description.isEmpty()) {
            return "";
        }
        String toneMatch = this.description;
        // The description holds the name of a string resource, which is looked up at runtime. A
        // null or empty description gives "".
        return context.getString(context.getResources().getIdentifier(toneMatch, "string", context.getPackageName()));
    }

    public float[][] getEq() {
        return eq;
    }

    public float[][] getEqWithDefaults(Context context) {
        if (getId().equals(DEFAULT_ID)) {
            // Only the default target appends the EqualizerSettings bands for its type. Other
            // targets return eq unchanged.
            return MediaUtil.concatMatrices(eq, EqualizerSettings.forType(this.type).computeBands(context));
        }
        return eq;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * @param locale the desired locale
     *
     * @return the Eq Target name corresponding to the appropriate locale
     */
    public String getName(Locale locale) {
        final int pos = Headphone.localeToPos(locale);

        // The position is 0 or 1. If the array has no entry for that position, the first name is
        // used.
        if (this.name.length >= pos + 1) {
            return this.name[pos];
        }

        // return the first name by default
        return this.name[0];
    }

    public int getType() {
        return type;
    }

    /**
     * Returns abbreviated type @{id: ie or hp}
     * @return abbreviated type @{id: ie or hp}
     */
    public String getTypeAbbr() {
        switch (this.type) {
            case TYPE_IN_EAR:
                return "ie";
            case TYPE_OVER_EAR_OPEN_BACK:
            case TYPE_OVER_EAR_CLOSED_BACK:
                return "hp";
            default:
                // Unknown types give null.
                return null;
        }
    }

    public String getTypeName(final Context context) {
        // The type is used as an index into R.array.eq_target_type, so that array's order must
        // follow the TYPE_ constants.
        return context.getResources().getStringArray(R.array.eq_target_type)[this.type];
    }
}

/*
 * Reads and holds the two required navigation arguments of the detail screen in a map keyed by
 * their bundle names: a MediaItem and a MediaItemType string. fromBundle fails fast on a missing
 * or null argument, so an instance it returns holds both keys. The getters cast map entries back,
 * and equals, hashCode and toString work on the getter values.
 */
package app.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;

import java.io.Serializable;
import java.util.HashMap;

public class DetailFragmentArgs {
    public final HashMap values = new HashMap();
    
    public static DetailFragmentArgs fromBundle(Bundle bundle) {
        DetailFragmentArgs returnValue = new DetailFragmentArgs();
        // The class loader is set so the parcelled MediaItem can be unmarshalled with the app's
        // classes.
        bundle.setClassLoader(DetailFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("MediaItem")) {
            MediaBrowserCompat.MediaItem mediaItem;
            // MediaItem implements Parcelable, so this test passes and the exception branch is not
            // reached for this type.
            if (Parcelable.class.isAssignableFrom(MediaBrowserCompat.MediaItem.class) ||
                    Serializable.class.isAssignableFrom(MediaBrowserCompat.MediaItem.class)) {
                mediaItem = ((MediaBrowserCompat.MediaItem) bundle.get("MediaItem"));
            } else {
                throw new UnsupportedOperationException(MediaBrowserCompat.MediaItem.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            // A key that is present but maps to null is rejected, just like a missing key.
            if (mediaItem == null) {
                throw new IllegalArgumentException("Argument \"MediaItem\" is marked as non-null but was passed a null value.");
            }
            returnValue.values.put("MediaItem", mediaItem);
        } else {
            throw new IllegalArgumentException("Required argument \"MediaItem\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("MediaItemType")) {
            String mediaItemType;
            // getString returns null both for a null value and for a value of another type, so
            // either case throws below.
            mediaItemType = bundle.getString("MediaItemType");
            if (mediaItemType == null) {
                throw new IllegalArgumentException("Argument \"MediaItemType\" is marked as non-null but was passed a null value.");
            }
            returnValue.values.put("MediaItemType", mediaItemType);
        } else {
            throw new IllegalArgumentException("Required argument \"MediaItemType\" is missing and does not have an android:defaultValue");
        }
        return returnValue;
    }
    
    @SuppressWarnings("unchecked")
    public MediaBrowserCompat.MediaItem getMediaItem() {
        return (MediaBrowserCompat.MediaItem) values.get("MediaItem");
    }
    
    @SuppressWarnings("unchecked")
    public String getMediaItemType() {
        return (String) values.get("MediaItemType");
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || DetailFragmentArgs.class != object.getClass()) {
            return false;
        }
        DetailFragmentArgs that = (DetailFragmentArgs) object;
        // Key presence is compared first and values second, using a null-aware equals, so two
        // instances missing the same key still count as equal.
        if (values.containsKey("MediaItem") != that.values.containsKey("MediaItem")) {
            return false;
        }
        if (getMediaItem() != null ? !getMediaItem().equals(
                that.getMediaItem()) : that.getMediaItem() != null) {
            return false;
        }
        if (values.containsKey("MediaItemType") != that.values.containsKey("MediaItemType")) {
            return false;
        }
        if (getMediaItemType() != null ? !getMediaItemType().equals(
                that.getMediaItemType()) : that.getMediaItemType() != null) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        int result = 1;
        // Standard 31-based combination: with both values null, the result is 31 * (31 * 1 + 0) +
        // 0 = 961.
        result = 31 * result +  (getMediaItem() != null ? getMediaItem().hashCode() : 0);
        result = 31 * result +  (getMediaItemType() != null ? getMediaItemType().hashCode() : 0);
        return result;
    }
    
    @Override
    public String toString() {
        return "DetailFragmentArgs{"
            + "MediaItem=" + getMediaItem()
            + ", MediaItemType=" + getMediaItemType()
            + "}";
    }
}

/*
 * Describes two navigation actions from the media browser screen as androidx NavDirections. One
 * goes to a detail screen with a media item and its type string; the other goes to a list edit
 * screen with a playlist id, its items and its name. Each class fills and null-checks a
 * string-keyed HashMap in its constructor and turns it into a Bundle in getArguments. Casting
 * getters read the map back, and equals, hashCode and toString are built on them. Only the detail
 * action has a static factory.
 */
package com.evrarel.musicplayer.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;

import com.evrarel.musicplayer.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class MediaBrowserFragmentDirections {

    public static class ActionToDetailFragment implements androidx.navigation.NavDirections {
        /**
         * Keys are the literal argument names reused by getArguments and the getters, which cast
         * on read, so any value stored under these keys must keep the type the constructor puts.
         */
        public final HashMap arguments = new HashMap();

        public ActionToDetailFragment(MediaBrowserCompat.MediaItem MediaItem, String MediaItemType) {
            // A null MediaItem throws before MediaItemType is checked, and either exception aborts
            // construction, so no instance holds a null argument from here.
            if (MediaItem == null) {
                throw new IllegalArgumentException("Argument \"MediaItem\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("MediaItem", MediaItem);
            if (MediaItemType == null) {
                throw new IllegalArgumentException("Argument \"MediaItemType\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("MediaItemType", MediaItemType);
        }

        @Override
        public int getActionId() {
            return R.id.action_mediaBrowserFragment_to_detailFragment;
        }

        @Override
        public Bundle getArguments() {

            // Only keys present in the map are written; the constructor always sets both, so a
            // freshly built action yields a two-entry Bundle.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("MediaItem")) {
                MediaBrowserCompat.MediaItem MediaItem = (MediaBrowserCompat.MediaItem) this.arguments.get("MediaItem");
                // MediaBrowserCompat.MediaItem implements Parcelable, so this branch is taken. The
                // Serializable and exception branches only apply to a type that is neither, and a
                // null item also goes to putParcelable.
                if (Parcelable.class.isAssignableFrom(MediaBrowserCompat.MediaItem.class) || MediaItem == null) {
                    __result.putParcelable("MediaItem", (Parcelable) Parcelable.class.cast(MediaItem));
                } else if (Serializable.class.isAssignableFrom(MediaBrowserCompat.MediaItem.class)) {
                    __result.putSerializable("MediaItem", (Serializable) Serializable.class.cast(MediaItem));
                } else {
                    throw new UnsupportedOperationException(MediaBrowserCompat.MediaItem.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            if (this.arguments.containsKey("MediaItemType")) {
                __result.putString("MediaItemType", (String) this.arguments.get("MediaItemType"));
            }
            return __result;
        }

        public MediaBrowserCompat.MediaItem getMediaItem() {
            return (MediaBrowserCompat.MediaItem) this.arguments.get("MediaItem");
        }

        public String getMediaItemType() {
            return (String) this.arguments.get("MediaItemType");
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionToDetailFragment that = (ActionToDetailFragment) object;
            // Each argument must match both in whether its key is present and in its value, with
            // two nulls counting as equal.
            if (this.arguments.containsKey("MediaItem") != that.arguments.containsKey("MediaItem")) {
                return false;
            }
            if (getMediaItem() != null ? !getMediaItem().equals(that.getMediaItem()) : that.getMediaItem() != null) {
                return false;
            }
            if (this.arguments.containsKey("MediaItemType") != that.arguments.containsKey("MediaItemType")) {
                return false;
            }
            if (getMediaItemType() != null ? !getMediaItemType().equals(that.getMediaItemType()) : that.getMediaItemType() != null) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // Starts at 1 and folds with 31. With item hash i and type hash t the result is
            // 31*(31*(31+i)+t)+actionId, wrapping on int overflow; a null field adds 0.
            int result = 1;
            result = (31 * result) + (getMediaItem() != null ? getMediaItem().hashCode() : 0);
            result = (31 * result) + (getMediaItemType() != null ? getMediaItemType().hashCode() : 0);
            result = (31 * result) + R.id.action_mediaBrowserFragment_to_detailFragment;
            return result;
        }

        public String toString() {
            return "ActionMediaBrowserFragmentToDetailFragment(actionId=" + R.id.action_mediaBrowserFragment_to_detailFragment + "){MediaItem=" + getMediaItem() + ", MediaItemType=" + getMediaItemType() + "}";
        }
    }

    public static class ActionToListEditFragment implements androidx.navigation.NavDirections {
        public final HashMap arguments = new HashMap();

        public ActionToListEditFragment(long playlistId, MediaBrowserCompat.MediaItem[] playlist, String playlistName) {
            // The long is autoboxed to Long here, and both getPlaylistId and getArguments cast it
            // back to Long and unbox it.
            this.arguments.put("playlistId", playlistId);
            if (playlist == null) {
                throw new IllegalArgumentException("Argument \"playlist\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("playlist", playlist);
            if (playlistName == null) {
                throw new IllegalArgumentException("Argument \"playlistName\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("playlistName", playlistName);
        }

        @Override
        public int getActionId() {
            return R.id.action_mediaBrowserFragment_to_listEditFragment;
        }

        @Override
        public Bundle getArguments() {

            Bundle __result = new Bundle();
            if (this.arguments.containsKey("playlistId")) {
                __result.putLong("playlistId", ((Long) this.arguments.get("playlistId")).longValue());
            }
            if (this.arguments.containsKey("playlist")) {
                // Because MediaItem is Parcelable, the item array goes in as a Parcelable array
                // under "playlist".
                __result.putParcelableArray("playlist", (MediaBrowserCompat.MediaItem[]) this.arguments.get("playlist"));
            }
            if (this.arguments.containsKey("playlistName")) {
                __result.putString("playlistName", (String) this.arguments.get("playlistName"));
            }
            return __result;
        }

        public long getPlaylistId() {
            return ((Long) this.arguments.get("playlistId")).longValue();
        }

        public MediaBrowserCompat.MediaItem[] getPlaylist() {
            return (MediaBrowserCompat.MediaItem[]) this.arguments.get("playlist");
        }

        public String getPlaylistName() {
            return (String) this.arguments.get("playlistName");
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionToListEditFragment that = (ActionToListEditFragment) object;
            if (this.arguments.containsKey("playlistId") != that.arguments.containsKey("playlistId")) {
                return false;
            }
            // getPlaylistId unboxes, so a missing playlistId key would throw a
            // NullPointerException here; the constructor always stores it.
            if (getPlaylistId() != that.getPlaylistId()) {
                return false;
            }
            if (this.arguments.containsKey("playlist") != that.arguments.containsKey("playlist")) {
                return false;
            }
            // Arrays use their own equals, which is reference identity, so two actions holding
            // distinct arrays with equal items are not equal. hashCode below still hashes the
            // contents with Arrays.hashCode.
            if (getPlaylist() != null ? !getPlaylist().equals(that.getPlaylist()) : that.getPlaylist() != null) {
                return false;
            }
            if (this.arguments.containsKey("playlistName") != that.arguments.containsKey("playlistName")) {
                return false;
            }
            if (getPlaylistName() != null ? !getPlaylistName().equals(that.getPlaylistName()) : that.getPlaylistName() != null) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            int result = 1;
            // Folds the long to an int as Long.hashCode does: id 5 gives 5 and id 1L << 32 gives
            // 1. It is then mixed with 31 steps as in the detail action.
            result = (31 * result) + ((int) (getPlaylistId() ^ (getPlaylistId() >>> 32)));
            result = (31 * result) + Arrays.hashCode(getPlaylist());
            result = (31 * result) + (getPlaylistName() != null ? getPlaylistName().hashCode() : 0);
            result = (31 * result) + R.id.action_mediaBrowserFragment_to_listEditFragment;
            return result;
        }

        public String toString() {
            // The array prints through Object.toString, so the text shows its type and identity
            // hash, not its items.
            return "ActionMediaBrowserFragmentToListEditFragment(actionId=" + R.id.action_mediaBrowserFragment_to_listEditFragment + "){playlistId=" + getPlaylistId() + ", playlist=" + getPlaylist() + ", playlistName=" + getPlaylistName() + "}";
        }
    }

    /**
     * Thin factory over the constructor, with the same null checks and exceptions.
     */
    public static ActionToDetailFragment toDetailFragment(MediaBrowserCompat.MediaItem MediaItem, String MediaItemType) {
        return new ActionToDetailFragment(MediaItem, MediaItemType);
    }
}

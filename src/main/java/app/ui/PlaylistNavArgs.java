/*
 * Navigation action from the detail screen to the list edit screen, carrying a playlist id, the
 * playlist items and the playlist name. The constructor stores them in a map keyed by argument
 * name and rejects a null array or name. getArguments copies each present entry into a Bundle,
 * which the navigator uses together with getActionId. equals, hashCode and toString read through
 * the typed getters.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;

import com.evrarel.musicplayer.R;

import java.util.Arrays;
import java.util.HashMap;

public class PlaylistNavArgs implements androidx.navigation.NavDirections {

    public final HashMap values = new HashMap();
    
    public PlaylistNavArgs(long playlistId, MediaBrowserCompat.MediaItem[] playlist, String playlistName, ReservedPlaceholder placeholder) {
        // The long is boxed into a Long, which getArguments and getPlaylistId unbox again.
        values.put("playlistId", playlistId);
        if (playlist == null) {
            throw new IllegalArgumentException("Argument \"playlist\" is marked as non-null but was passed a null value.");
        }
        values.put("playlist", playlist);
        if (playlistName == null) {
            throw new IllegalArgumentException("Argument \"playlistName\" is marked as non-null but was passed a null value.");
        }
        values.put("playlistName", playlistName);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Bundle getArguments() {
        Bundle returnValue = new Bundle();
        if (values.containsKey("playlistId")) {
            long playlistId = (Long) values.get("playlistId");
            returnValue.putLong("playlistId", playlistId);
        }
        if (values.containsKey("playlist")) {
            MediaBrowserCompat.MediaItem[] playlist = (MediaBrowserCompat.MediaItem[]) values.get("playlist");
            // Stored as a parcelable array, since MediaItem implements Parcelable.
            returnValue.putParcelableArray("playlist", playlist);
        }
        if (values.containsKey("playlistName")) {
            String playlistName = (String) values.get("playlistName");
            returnValue.putString("playlistName", playlistName);
        }
        return returnValue;
    }
    
    @SuppressWarnings("unchecked")
    public long getPlaylistId() {
        return (Long) values.get("playlistId");
    }
    
    @SuppressWarnings("unchecked")
    public MediaBrowserCompat.MediaItem[] getPlaylist() {
        return (MediaBrowserCompat.MediaItem[]) values.get("playlist");
    }
    
    @SuppressWarnings("unchecked")
    public String getPlaylistName() {
        return (String) values.get("playlistName");
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || PlaylistNavArgs.class != object.getClass()) {
            return false;
        }
        PlaylistNavArgs that = (PlaylistNavArgs) object;
        // Key presence is compared before values, and the id is compared as a primitive long.
        if (values.containsKey("playlistId") != that.values.containsKey("playlistId")) {
            return false;
        }
        if (getPlaylistId() != that.getPlaylistId()) {
            return false;
        }
        if (values.containsKey("playlist") != that.values.containsKey("playlist")) {
            return false;
        }
        if (getPlaylist() != null ? !getPlaylist().equals(
                that.getPlaylist()) : that.getPlaylist() != null) {
            return false;
        }
        if (values.containsKey("playlistName") != that.values.containsKey("playlistName")) {
            return false;
        }
        if (getPlaylistName() != null ? !getPlaylistName().equals(
                that.getPlaylistName()) : that.getPlaylistName() != null) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        int result = 1;
        // The long id is folded to an int by xoring its high and low halves: id 5 gives 5, and 1L
        // << 32 gives 1.
        result = 31 * result + (int) (getPlaylistId() ^ (getPlaylistId() >>> 32));
        // Arrays.hashCode hashes the items by content and gives 0 for a null array.
        result = 31 * result + Arrays.hashCode(getPlaylist());
        result = 31 * result +  (getPlaylistName() != null ? getPlaylistName().hashCode() : 0);
        // A fixed constant is mixed in last, so the result is not the plain combination of the
        // three values.
        result = 31 * result + 2131296323;
        return result;
    }
    
    @Override
    public String toString() {
        // The text names the action and its id before the argument values. The array prints in its
        // default object form, not as its items.
        return "ActionDetailFragmentToListEditFragment(actionId=" + R.id.action_detailFragment_to_listEditFragment + "){"
            + "playlistId=" + getPlaylistId()
            + ", playlist=" + getPlaylist()
            + ", playlistName=" + getPlaylistName()
            + "}";
    }

    @Override
    public int getActionId() {
        // The navigator resolves this id in the navigation graph to find the destination.
        return R.id.action_detailFragment_to_listEditFragment;
    }
}

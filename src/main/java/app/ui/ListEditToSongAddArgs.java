/*
 * Navigation action from the list edit screen to the song add screen, holding its arguments in a
 * map keyed by name. The constructor fills playlistId, playlist and playlistName. getArguments
 * copies whichever keys are present into a Bundle for the navigation library, and the typed
 * getters read the same map back. The constructor never stores addToNewPlaylist, so it reads as
 * false unless something puts that key into the public map.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;

import com.evrarel.musicplayer.R;

import java.util.Arrays;
import java.util.HashMap;

import androidx.navigation.NavDirections;

public class ListEditToSongAddArgs implements NavDirections {

    /**
     * Raw map from argument name to boxed value; the getters cast on read, so each key must hold
     * the type its getter expects.
     */
    public final HashMap arguments;

    public ListEditToSongAddArgs(long playlistId, MediaBrowserCompat.MediaItem[] playlist, String playlistName, PlaceholderStub placeholderStub) {
        this.arguments = new HashMap();
        // playlistId is autoboxed to Long here, and getPlaylistId and getArguments cast it back
        // from that type.
        this.arguments.put("playlistId", playlistId);
        // A null playlist or name throws IllegalArgumentException, so a constructed instance
        // always has both keys set to non-null values.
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
        return R.id.action_listEditFragment_to_songAddFragment;
    }

    @Override
    public Bundle getArguments() {
        Bundle __result = new Bundle();
        // Each key is copied only if present. The playlist goes in as a Parcelable array, so the
        // receiving screen reads it with getParcelableArray.
        if (this.arguments.containsKey("playlistId")) __result.putLong("playlistId", (Long) this.arguments.get("playlistId"));
        if (this.arguments.containsKey("playlist")) __result.putParcelableArray("playlist", (MediaBrowserCompat.MediaItem[]) this.arguments.get("playlist"));
        if (this.arguments.containsKey("playlistName")) __result.putString("playlistName", (String) this.arguments.get("playlistName"));
        // The else branch writes false, so the bundle carries addToNewPlaylist even when the map
        // lacks it.
        if (this.arguments.containsKey("addToNewPlaylist")) {
            __result.putBoolean("addToNewPlaylist", (Boolean) this.arguments.get("addToNewPlaylist"));
        } else {
            __result.putBoolean("addToNewPlaylist", false);
        }
        return __result;
    }

    /**
     * Unboxing throws NullPointerException if the key is absent; the constructor stores it before
     * anything else.
     */
    public long getPlaylistId() {
        return (Long) this.arguments.get("playlistId");
    }

    public MediaBrowserCompat.MediaItem[] getPlaylist() {
        return (MediaBrowserCompat.MediaItem[]) this.arguments.get("playlist");
    }

    public String getPlaylistName() {
        return (String) this.arguments.get("playlistName");
    }

    public boolean isAddToNewPlaylist() {
        // Absent means false, matching the default written into the bundle.
        Object value = this.arguments.get("addToNewPlaylist");
        return value != null && (Boolean) value;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null) {
            if (ListEditToSongAddArgs.class != object.getClass()) {
                return false;
            }
            ListEditToSongAddArgs that = (ListEditToSongAddArgs) object;
            // Both sides must also agree on which keys are present, not only on the values the
            // getters return.
            if (this.arguments.containsKey("playlistId") != that.arguments.containsKey("playlistId") || getPlaylistId() != that.getPlaylistId() || this.arguments.containsKey("playlist") != that.arguments.containsKey("playlist")) {
                return false;
            }
            if (getPlaylist() != null) {
                // Array equals is reference identity, so two instances match here only if they
                // share the same playlist array object.
                if (!getPlaylist().equals(that.getPlaylist())) {
                    return false;
                }
            } else if (that.getPlaylist() != null) {
                return false;
            }
            if (this.arguments.containsKey("playlistName") != that.arguments.containsKey("playlistName")) {
                return false;
            }
            if (getPlaylistName() != null) {
                if (!getPlaylistName().equals(that.getPlaylistName())) {
                    return false;
                }
            } else if (that.getPlaylistName() != null) {
                return false;
            }
            if (this.arguments.containsKey("addToNewPlaylist") != that.arguments.containsKey("addToNewPlaylist") || isAddToNewPlaylist() != that.isAddToNewPlaylist()) {
                return false;
            }
            return true;
        }
        return false;
    }

    public int hashCode() {
        int result;
        int i = 0;
        // Fields are folded in order with multiplier 31. The long id XORs its high and low 32
        // bits, the playlist hashes by content, a null name counts 0, and addToNewPlaylist counts
        // 1 or 0. For playlistId 5 this first step gives (31 + 5) * 31 = 1116 before the playlist
        // hash is added.
        int hashCode = ((((31 * 1) + ((int) (getPlaylistId() ^ (getPlaylistId() >>> 32)))) * 31) + Arrays.hashCode(getPlaylist())) * 31;
        if (getPlaylistName() != null) {
            result = getPlaylistName().hashCode();
        } else {
            result = 0;
        }
        hashCode = (hashCode + result) * 31;
        if (isAddToNewPlaylist()) {
            i = 1;
        }
        return ((hashCode + i) * 31) + R.id.action_listEditFragment_to_songAddFragment;
    }

    public String toString() {
        // The playlist prints as the array's default type-and-hash text, not its items.
        return "ActionListEditFragmentToSongAddFragment(actionId=" + R.id.action_listEditFragment_to_songAddFragment + "){playlistId=" + getPlaylistId() + ", playlist=" + getPlaylist() + ", playlistName=" + getPlaylistName() + ", addToNewPlaylist=" + isAddToNewPlaylist() + "}";
    }
}

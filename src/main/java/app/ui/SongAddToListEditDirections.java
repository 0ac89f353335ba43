/*
 * The constructor checks the arguments and stores all three in a map. getArguments writes them to
 * a Bundle under the keys that ListEditFragmentArgs.fromBundle reads, so such a bundle passes that
 * method's checks.
 */
package app.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.annotation.NonNull;

import com.evrarel.musicplayer.R;

import java.util.HashMap;

import androidx.navigation.NavDirections;

/**
 * Holds the three arguments for the song-add to list-edit action. getArguments() turns them into a
 * Bundle and getActionId() returns the action ID.
 */
public class SongAddToListEditDirections implements NavDirections {
  /**
   * Keyed by argument name, this map holds a boxed Long, a MediaItem array and a String, which the
   * getters cast back.
   */
  public final HashMap arguments = new HashMap();

  /**
   * Both reference arguments are checked before any put, so a null playlist or name throws
   * IllegalArgumentException and no instance is created.
   */
  public SongAddToListEditDirections(@NonNull final long playlistId,
                                     @NonNull final MediaItem[] playlist,
                                     @NonNull final String playlistName) {
    if (playlist == null) {
      throw new IllegalArgumentException("Argument \"playlist\" is marked as non-null but was passed a null value.");
    }
    if (playlistName == null) {
      throw new IllegalArgumentException("Argument \"playlistName\" is marked as non-null but was passed a null value.");
    }
    arguments.put("playlistId", playlistId);
    arguments.put("playlist", playlist);
    arguments.put("playlistName", playlistName);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @Override
  public Bundle getArguments() {
    // Each call builds a new Bundle. The containsKey checks pass for every instance, because the
    // constructor puts all three keys.
    Bundle __result = new Bundle();
    if (arguments.containsKey("playlistId")) {
      long playlistId = (long) arguments.get("playlistId");
      __result.putLong("playlistId", playlistId);
    }
    if (arguments.containsKey("playlist")) {
      MediaItem[] playlist = (MediaItem[]) arguments.get("playlist");
      // This cast succeeds because MediaItem implements Parcelable and Java arrays are covariant.
      __result.putParcelableArray("playlist", (Parcelable[]) playlist);
    }
    if (arguments.containsKey("playlistName")) {
      String playlistName = (String) arguments.get("playlistName");
      __result.putString("playlistName", playlistName);
    }
    return __result;
  }

  @Override
  public int getActionId() {
    return R.id.action_songAddFragment_to_listEditFragment;
  }

  @SuppressWarnings("unchecked")
  public long getPlaylistId() {
    // Unboxing the stored Long is safe to rely on here, since the constructor always puts
    // playlistId.
    return (long) arguments.get("playlistId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public MediaItem[] getPlaylist() {
    return (MediaItem[]) arguments.get("playlist");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getPlaylistName() {
    return (String) arguments.get("playlistName");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    SongAddToListEditDirections that = (SongAddToListEditDirections) object;
    if (arguments.containsKey("playlistId") != that.arguments.containsKey("playlistId")) {
      return false;
    }
    if (getPlaylistId() != that.getPlaylistId()) {
      return false;
    }
    if (arguments.containsKey("playlist") != that.arguments.containsKey("playlist")) {
      return false;
    }
    // Array equals is reference identity, so only directions sharing one MediaItem array pass this
    // check.
    if (getPlaylist() != null ? !getPlaylist().equals(that.getPlaylist()) : that.getPlaylist() != null) {
      return false;
    }
    if (arguments.containsKey("playlistName") != that.arguments.containsKey("playlistName")) {
      return false;
    }
    if (getPlaylistName() != null ? !getPlaylistName().equals(that.getPlaylistName()) : that.getPlaylistName() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The long id is folded to an int by XORing its high and low 32 bits; id 5 gives 5, so this
    // step yields 31 * 1 + 5 = 36.
    result = 31 * result + ((int)(getPlaylistId() ^ (getPlaylistId() >>> 32)));
    result = 31 * result + java.util.Arrays.hashCode(getPlaylist());
    result = 31 * result + (getPlaylistName() != null ? getPlaylistName().hashCode() : 0);
    // Unlike ListEditFragmentArgs, the hash mixes in the action ID as a fourth step.
    result = 31 * result + getActionId();
    return result;
  }

  @Override
  public String toString() {
    // The playlist array prints with the default array toString, showing its type and hash rather
    // than its items.
    return "ActionSongAddFragmentToListEditFragment(actionId=" + getActionId() + "){"

        + "playlistId=" + getPlaylistId()
        + ", playlist=" + getPlaylist()
        + ", playlistName=" + getPlaylistName()
        + "}";
  }
}

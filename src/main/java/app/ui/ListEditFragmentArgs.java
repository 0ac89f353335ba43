/*
 * Reads the list-edit screen's three navigation arguments from a Bundle and exposes them through
 * typed getters. fromBundle fills the map and throws IllegalArgumentException when a key is absent
 * or the playlist or name is null, so its result holds all three entries.
 */
package app.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class ListEditFragmentArgs {
  /**
   * Values are a boxed Long, a MediaItem array and a String, which the getters cast back.
   */
  public final HashMap arguments = new HashMap();

  @NonNull
  @SuppressWarnings("unchecked")
  public static ListEditFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ListEditFragmentArgs __result = new ListEditFragmentArgs();
    // The class loader lets the Bundle unparcel the MediaItem objects that getParcelableArray
    // returns.
    bundle.setClassLoader(ListEditFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("playlistId")) {
      long playlistId;
      playlistId = bundle.getLong("playlistId");
      __result.arguments.put("playlistId", playlistId);
    } else {
      throw new IllegalArgumentException("Required argument \"playlistId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("playlist")) {
      MediaItem[] playlist;
      // A Parcelable[] cannot be cast to MediaItem[], so arraycopy copies the references into a
      // typed array and checks each element's type; three parcelables give a new MediaItem[3]
      // holding the same objects.
      Parcelable[] __array = bundle.getParcelableArray("playlist");
      if (__array != null) {
        playlist = new MediaItem[__array.length];
        System.arraycopy(__array, 0, playlist, 0, __array.length);
      } else {
        playlist = null;
      }
      // A key that is present but holds null is rejected here, apart from the missing-key case.
      if (playlist == null) {
        throw new IllegalArgumentException("Argument \"playlist\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("playlist", playlist);
    } else {
      throw new IllegalArgumentException("Required argument \"playlist\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("playlistName")) {
      String playlistName;
      playlistName = bundle.getString("playlistName");
      if (playlistName == null) {
        throw new IllegalArgumentException("Argument \"playlistName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("playlistName", playlistName);
    } else {
      throw new IllegalArgumentException("Required argument \"playlistName\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public long getPlaylistId() {
    // Unboxing throws NullPointerException if the map lacks playlistId, as in an instance made
    // with the default constructor.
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
    ListEditFragmentArgs that = (ListEditFragmentArgs) object;
    if (arguments.containsKey("playlistId") != that.arguments.containsKey("playlistId")) {
      return false;
    }
    if (getPlaylistId() != that.getPlaylistId()) {
      return false;
    }
    if (arguments.containsKey("playlist") != that.arguments.containsKey("playlist")) {
      return false;
    }
    // Array equals is reference identity, so only instances sharing one MediaItem array pass this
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
    return result;
  }

  @Override
  public String toString() {
    return "ListEditFragmentArgs{"
        + "playlistId=" + getPlaylistId()
        + ", playlist=" + getPlaylist()
        + ", playlistName=" + getPlaylistName()
        + "}";
  }
}

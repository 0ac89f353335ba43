/*
 * Holds arguments read from a Bundle for a song-adding screen, stored in a raw HashMap keyed by
 * argument name. fromBundle fills the map: it requires playlistId, playlist and playlistName, and
 * falls back to false for addToNewPlaylist. The getters cast and unbox straight from the map, and
 * equals, hashCode and toString are built on those getters.
 */
package app.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;

import java.util.Arrays;
import java.util.HashMap;

public class SongAddFragmentArgs {
	public final HashMap arguments = new HashMap();
	
	public static SongAddFragmentArgs fromBundle(Bundle bundle) {
		SongAddFragmentArgs songAddFragmentArgs = new SongAddFragmentArgs();
		// Set before any read so the Parcelable items in the array unmarshal with this app's class
		// loader.
		bundle.setClassLoader(SongAddFragmentArgs.class.getClassLoader());
		if(bundle.containsKey("playlistId")) {
			long playlistId = bundle.getLong("playlistId");
			songAddFragmentArgs.arguments.put("playlistId", playlistId);
		}
		else {
			throw new IllegalArgumentException("Required argument \"playlistId\" is missing and does not have an android:defaultValue");
		}
		if(bundle.containsKey("playlist")) {
			// Bundle returns a Parcelable[], not a MediaItem[], so the elements are copied into a
			// new typed array; arraycopy throws ArrayStoreException if any element is not a
			// MediaItem.
			Parcelable[] arrayOfParcelable = bundle.getParcelableArray("playlist");
			MediaBrowserCompat.MediaItem[] superParcelable = null;
			if(arrayOfParcelable != null) {
				superParcelable = new MediaBrowserCompat.MediaItem[arrayOfParcelable.length];
				System.arraycopy(arrayOfParcelable, 0, superParcelable, 0, arrayOfParcelable.length);
			}
			// A key that is present but holds a null array is rejected the same way as a missing
			// key.
			if(superParcelable == null) throw new IllegalArgumentException("Argument \"playlist\" is marked as non-null but was passed a null value.");
			songAddFragmentArgs.arguments.put("playlist", superParcelable);
		}
		else {
			throw new IllegalArgumentException("Required argument \"playlist\" is missing and does not have an android:defaultValue");
		}
		if(bundle.containsKey("playlistName")) {
			String playlistName = bundle.getString("playlistName");
			if(playlistName == null)
				throw new IllegalArgumentException("Argument \"playlistName\" is marked as non-null but was passed a null value.");
			songAddFragmentArgs.arguments.put("playlistName", playlistName);
		}
		else {
			throw new IllegalArgumentException("Required argument \"playlistName\" is missing and does not have an android:defaultValue");
		}
		if(bundle.containsKey("addToNewPlaylist")) {
			boolean addToNewPlaylist = bundle.getBoolean("addToNewPlaylist");
			songAddFragmentArgs.arguments.put("addToNewPlaylist", Boolean.valueOf(addToNewPlaylist));
		}
		else {
			// Optional argument: when it is absent, the value is false.
			songAddFragmentArgs.arguments.put("addToNewPlaylist", Boolean.valueOf(false));
		}
		return songAddFragmentArgs;
	}
	
	/**
	 * The getters cast or unbox without checks, so on an instance whose map lacks a key,
	 * getPlaylistId and getAddToNewPlaylist throw NullPointerException.
	 */
	public boolean getAddToNewPlaylist() {
		return (Boolean) this.arguments.get("addToNewPlaylist");
	}
	
	public MediaBrowserCompat.MediaItem[] getPlaylist() {
		return (MediaBrowserCompat.MediaItem[]) this.arguments.get("playlist");
	}
	
	public long getPlaylistId() {
		return ((Long) this.arguments.get("playlistId")).longValue();
	}
	
	public String getPlaylistName() {
		return (String) this.arguments.get("playlistName");
	}
	
	public boolean equals(Object object) {
		if(this == object) return true;
		if(object == null || SongAddFragmentArgs.class != object.getClass()) return false;
		SongAddFragmentArgs songAddFragmentArgs = (SongAddFragmentArgs) object;
		if(this.arguments.containsKey("playlistId") != songAddFragmentArgs.arguments.containsKey("playlistId"))
			return false;
		if(getPlaylistId() != songAddFragmentArgs.getPlaylistId()) return false;
		if(this.arguments.containsKey("playlist") != songAddFragmentArgs.arguments.containsKey("playlist")) return false;
		if(getPlaylist() != null) {
			if(!getPlaylist().equals(songAddFragmentArgs.getPlaylist())) return false;
		}
		else if(songAddFragmentArgs.getPlaylist() != null) return false;
		if(this.arguments.containsKey("playlistName") != songAddFragmentArgs.arguments.containsKey("playlistName"))
			return false;
		if(getPlaylistName() != null) {
			if(!getPlaylistName().equals(songAddFragmentArgs.getPlaylistName())) return false;
		}
		else if(songAddFragmentArgs.getPlaylistName() != null) return false;
		if(this.arguments.containsKey("addToNewPlaylist") != songAddFragmentArgs.arguments.containsKey("addToNewPlaylist"))
			return false;
		// After fromBundle, addToNewPlaylist is always present, so the key check above only
		// matters for maps filled some other way.
		return (getAddToNewPlaylist() == songAddFragmentArgs.getAddToNewPlaylist());
	}
	
	public int hashCode() {
		int result = 1;
		// Folds the long into an int by XOR of its two halves: id 0x100000002 gives 0x100000002 ^
		// 0x1 = 0x100000003, which casts to 3.
		result = 31 * result + (int) (getPlaylistId() ^ getPlaylistId() >>> 32L);
		// Arrays.hashCode hashes the items element by element and gives 0 for a null array.
		result = 31 * result + Arrays.hashCode(getPlaylist());
		result = 31 * result + ((getPlaylistName() != null) ? getPlaylistName().hashCode() : 0);
		result = 31 * result + (getAddToNewPlaylist() ? 1 : 0);
		return result;
	}
	
	public String toString() {
		// The playlist array prints in the default type-and-hash form, not as its items.
		return "SongAddFragmentArgs{playlistId=" + getPlaylistId() + ", playlist=" + getPlaylist() + ", playlistName=" + getPlaylistName() + ", addToNewPlaylist=" + getAddToNewPlaylist() + "}";
	}
}

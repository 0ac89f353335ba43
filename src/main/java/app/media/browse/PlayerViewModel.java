package app.media.browse;

import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evrarel.musicplayer.fragment.PlayQueueFragment;
import com.evrarel.musicplayer.fragment.PlayingFragment;

import java.util.HashSet;
import java.util.List;

/**
 * State of the player screens shared between their fragments: the expanded playing card, the
 * selected bottom-navigation item, the queue's edit (selection) mode and the item a pop-up works on.
 */
public class PlayerViewModel extends ViewModel {
    public MutableLiveData<Boolean> expanded;
    public MutableLiveData<Boolean> loading;
    /** Id of the selected bottom-navigation item (the media library or the DSP page). */
    public MutableLiveData<Integer> position;

    public PlayingFragment playingFragment;
    public PlayQueueFragment playQueueFragment;
    public ViewGroup.LayoutParams layoutParams;
    /** Songs chosen in the queue for "save selected to playlist". */
    public List<MediaBrowserCompat.MediaItem> queue;
    /** The item an overflow pop-up or the add-to-playlist screen works on. */
    public MediaBrowserCompat.MediaItem currentMediaItem;

    public MutableLiveData<Boolean> enabled = new MutableLiveData<>(Boolean.FALSE);
    public MutableLiveData<HashSet<String>> selectedKeys = new MutableLiveData<>(new HashSet<>());

    public LiveData<Boolean> getEnabled() {
        return enabled;
    }

    /** Queue edit mode on or off. */
    public void setEnabled(boolean isEnabled) {
        publish(enabled, isEnabled);
    }

    /** Keys (media URI strings) of the queue rows selected in edit mode. */
    public LiveData<HashSet<String>> getSelectedKeys() {
        return selectedKeys;
    }

    public void setSelectedKeys(HashSet<String> keys) {
        publish(selectedKeys, keys);
    }

    public void setExpanded(boolean isExpanded) {
        if (expanded == null) {
            expanded = new MutableLiveData<>();
        }
        publish(expanded, isExpanded);
    }

    public static <T> void publish(MutableLiveData<T> liveData, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }
}

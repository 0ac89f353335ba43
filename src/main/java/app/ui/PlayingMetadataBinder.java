package app.ui;

import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE;

import android.support.v4.media.MediaMetadataCompat;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PlayingFragment;

import androidx.lifecycle.Observer;

/**
 * Binder for updating the Playing screen's metadata views
 * whenever the media metadata changes.
 *
 * <p>This class observes changes to {@link MediaMetadataCompat}
 * and updates multiple views in the Playing screen:
 * <ul>
 *     <li>Info panel title, album, and artist</li>
 *     <li>Top bar title and artist</li>
 * </ul>
 */
public class PlayingMetadataBinder implements Observer {

    /**
     * The root view of the Playing screen containing all metadata views.
     */
    public final View view;

    public PlayingMetadataBinder(PlayingFragment fragment, View view) {
        this.view = view;
    }

    /**
     * Updates the Playing screen UI with the given media metadata.
     *
     * @param o the updated {@link MediaMetadataCompat} containing song information.
     */
    @Override
    public void onChanged(Object o) {
        // A value that is not a MediaMetadataCompat throws ClassCastException. The views are
        // looked up on every update, so each ID must exist under view, or setText is called on
        // null.
        MediaMetadataCompat metadataCompat = (MediaMetadataCompat) o;
        AppCompatTextView infoTitle = view.findViewById(R.id.playing_layout_info_title);
        AppCompatTextView topBarTitle = view.findViewById(R.id.playing_layout_top_bar_title);
        // For song title
        infoTitle.setText(metadataCompat.getText(METADATA_KEY_DISPLAY_TITLE));
        topBarTitle.setText(metadataCompat.getText(METADATA_KEY_DISPLAY_TITLE));
        // For album title
        ((AppCompatTextView) view.findViewById(R.id.playing_layout_info_album))
                .setText(metadataCompat.getText(METADATA_KEY_ALBUM));
        // For artist name
        AppCompatTextView infoArtist = view.findViewById(R.id.playing_layout_info_artist);
        AppCompatTextView topBarArtist = view.findViewById(R.id.playing_layout_top_bar_artist);
        infoArtist.setText(metadataCompat.getText(METADATA_KEY_ARTIST));
        topBarArtist.setText(metadataCompat.getText(METADATA_KEY_ARTIST));
    }
}

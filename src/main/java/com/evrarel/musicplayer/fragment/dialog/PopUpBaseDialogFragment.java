/*
 * Base pop-up menu about the item in the player view model's currentMediaItem. It inflates one
 * shared layout, sets the title and makes the "add to" and "manage" headers expand their child
 * groups. Each setup method makes one entry visible and binds its click to an action on the
 * MusicViewModel from MediaUtil.getPurchaseViewModel, mostly dismissing the menu afterward.
 * Subclasses call super.onViewCreated first and then the setup methods they need. Two nested
 * dialogs hang off the song-info entries: one probes the file for tags and audio streams, the
 * other asks a background thread held by the view model for spectrum data and draws it as it
 * arrives.
 */
package com.evrarel.musicplayer.fragment.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;

import app.spline.AppUtils;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PurchaseUtil;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import com.evrarel.musicplayer.view.PeqVisualizerView;

import java.util.List;
import java.util.Map;

import listener.ClickListener;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import mediainfo.MediaProbe;
import mediainfo.ProbeInfo;
import mediainfo.StreamInfo;

import popup.AddToPlaylistClickListener;
import popup.ExpandClickListener;

import app.media.browse.MusicViewModel;

/**
 * Base pop-up menu dialog with expandable "add to" and "manage" sections; subclasses enable the entries they need.
 */
public class PopUpBaseDialogFragment extends DialogFragment {

    public PopUpBaseDialogFragment() {
        super();
    }

    /**
     * Only reveals the manage header. Its child entries are made visible by callers, and expanding
     * them is handled by the listener set in onViewCreated.
     */
    public void showManageSection(View dialog) {
        LinearLayoutCompat section = dialog.findViewById(R.id.popup_manage);
        section.setVisibility(View.VISIBLE);
    }

    /**
     * The queue length is read at click time, so the items go after whatever is queued then. For
     * example, a queue of 12 songs inserts at index 12, after the last one.
     */
    public void setupAddToQueueEnd(View dialog, final List<MediaBrowserCompat.MediaItem> items) {
        final MusicViewModel mw = MediaUtil.getPurchaseViewModel(getActivity());
        LinearLayoutCompat btn = dialog.findViewById(R.id.popup_add_to_end_of_play_queue);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                int queueLength = mw.getPlayQueue().getValue().size();
                MediaUtil.getPurchaseViewModel(getActivity()).insertItemsToQueue(queueLength, items);
                dismiss();
            }
        });
    }

    /**
     * The list is captured in the listener. A later call, as the subclasses' observers make,
     * replaces the listener with one holding the new list.
     */
    public void setupAddToNewQueue(View dialog, final List<MediaBrowserCompat.MediaItem> items) {
        LinearLayoutCompat btn = dialog.findViewById(R.id.popup_add_to_new_play_queue);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                MediaUtil.getPurchaseViewModel(getActivity()).appendToQueue(items);
                dismiss();
            }
        });
    }

    /**
     * Inserts the items right after the song now playing.
     */
    public void setupAddToNext(View dialog, final List<MediaBrowserCompat.MediaItem> items) {
        LinearLayoutCompat btn = dialog.findViewById(R.id.popup_add_to_next);
        btn.setVisibility(View.VISIBLE);
        final MusicViewModel mw = MediaUtil.getPurchaseViewModel(getActivity());
        btn.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // getPosition finds the current media uri in the queue. If the current song is at
                // index 3, the items go in at 4; a negative result means it was not found, and
                // they go in at 0, the front of the queue.
                int position = mw.getPlayQueue().getValue().getPosition(mw.getCurrentMediaUri(), false);
                if (position >= 0)
                    position++;
                else
                    position = 0;
                MediaUtil.getPurchaseViewModel(getActivity()).insertItemsToQueue(position, items);
                dismiss();
            }
        });
    }

    /**
     * The listener receives only this fragment, not a song list.
     */
    public void setupAddToPlaylist(View dialog) {
        LinearLayoutCompat btn = dialog.findViewById(R.id.popup_add_to_playlist);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new AddToPlaylistClickListener(this));
    }

    public void setupShare(View dialog, final List<MediaBrowserCompat.MediaItem> items) {
        LinearLayoutCompat btn = dialog.findViewById(R.id.popup_share);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // requireContext() is read at click time and throws if the menu is no longer
                // attached. The menu is dismissed only after the share call returns.
                AppUtils.shareAudioFiles(requireContext(), items);
                dismiss();
            }
        });

    }


    /**
     * Enables two entries: song info, which is always available, and spectrum, which depends on
     * the purchase state.
     */
    public void setupSongInfo(View dialog, final MediaBrowserCompat.MediaItem item) {
        LinearLayoutCompat btn = dialog.findViewById(R.id.popup_song_info);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // The new dialog is added to the parent manager before this menu is dismissed, so
                // it is unaffected by the menu going away.
                new SongInfoPopupDialogFragment(item).show(getParentFragmentManager(), "showSongInfo");
                dismiss();
            }
        });
        btn = dialog.findViewById(R.id.popup_spectrum);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // The purchase value is cast to Boolean. Both null (not yet known) and false show
                // the purchase popup and leave the menu open; only true opens the spectrum dialog
                // and dismisses.
                Boolean isDspEnabled = (Boolean) MediaUtil.getPurchaseViewModel(getActivity()).getPurchased().getValue();
                if (isDspEnabled == null) {
                    PurchaseUtil.showPurchasePopup(getContext());
                } else if (!isDspEnabled) {
                    PurchaseUtil.showPurchasePopup(getContext());
                } else {
                    new LtasPopupDialogFragment(item).show(getParentFragmentManager(), "showSongInfo");
                    dismiss();
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        return layoutInflater.inflate(R.layout.pop_up_menu_dialog, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // currentMediaItem must be non-null here, since its description is read right away for the
        // title.
        final MediaBrowserCompat.MediaItem item = MediaUtil.getPlayerViewModel(getActivity()).currentMediaItem;
        AppCompatTextView title = view.findViewById(R.id.popup_title);
        title.setText(item.getDescription().getTitle());
        LinearLayoutCompat addToItem = view.findViewById(R.id.popup_add_to);
        LinearLayoutCompat addToChildren = view.findViewById(R.id.popup_expandable_add_to);
        addToItem.setOnClickListener(new ExpandClickListener(this, addToChildren));
        // The two locals are reused for the second header, manage, and its child group.
        addToItem = view.findViewById(R.id.popup_manage);
        addToChildren = view.findViewById(R.id.popup_expandable_manage);
        addToItem.setOnClickListener(new ExpandClickListener(this, addToChildren));
    }

    /**
     * Shows the current file's tags and audio stream details in a dialog whose height wraps its
     * content. The item is kept in a final field set by the constructor.
     */
    public static class SongInfoPopupDialogFragment extends FillWidthDialogFragment {
        public final MediaBrowserCompat.MediaItem mediaItem;


        public SongInfoPopupDialogFragment(MediaBrowserCompat.MediaItem item) {
            super(false);
            this.mediaItem = item;
        }


        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            return layoutInflater.inflate(R.layout.song_info_popup_dialog, viewGroup, false);
        }


        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ImageView coverIV = view.findViewById(R.id.popup_cover_image);
            ViewUtil.loadCover(mediaItem.getDescription().getIconUri(), coverIV);
            TextView dialogTitle = view.findViewById(R.id.dialog_title);
            dialogTitle.setText(R.string.metadata);
            TextView dialogMessage = view.findViewById(R.id.dialog_message);
            // The media uri is turned into a file path for MediaProbe. If the probe returns null,
            // both message fields keep whatever the layout defines.
            String filePath = MediaUtil.returnRealPath(requireContext(), mediaItem.getDescription().getMediaUri());
            ProbeInfo info = MediaProbe.probe(filePath);
            if (info != null) {
                StringBuilder metadataBuilder = new StringBuilder();
                // Writes one "key: value" line per tag in the map's iteration order. For example,
                // a tag title=Song adds "title: Song" and a newline.
                for (Map.Entry<String, String> entry : info.tags.entrySet()) {
                    metadataBuilder.append(entry.getKey());
                    metadataBuilder.append(": ");
                    metadataBuilder.append(entry.getValue());
                    metadataBuilder.append("\n");
                }
                dialogMessage.setText(metadataBuilder.toString());

                dialogTitle = view.findViewById(R.id.dialog_title2);
                dialogTitle.setText(R.string.audio_format);
                dialogMessage = view.findViewById(R.id.dialog_message2);
                StringBuilder streamsBuilder = new StringBuilder();
                // Only streams whose type equals "audio", ignoring case, are listed. Each one
                // adds five lines.
                for (StreamInfo stream : info.streams) {
                    if ("audio".equalsIgnoreCase(stream.type)) {
                        streamsBuilder.append(getString(R.string.codec)).append("\uff1a ");
                        streamsBuilder.append(stream.codec);
                        streamsBuilder.append("\n");

                        streamsBuilder.append(getString(R.string.bit_rate)).append("\uff1a ");
                        // The bit rate comes from the whole-file info, not from the stream, so
                        // every listed audio stream shows the same value, followed by "kb/s".
                        streamsBuilder.append(info.bitrate).append("kb/s");
                        streamsBuilder.append("\n");

                        streamsBuilder.append(getString(R.string.sample_rate)).append("\uff1a ");
                        streamsBuilder.append(stream.sampleRate).append("hz");
                        streamsBuilder.append("\n");

                        streamsBuilder.append(getString(R.string.bit_depth)).append("\uff1a ");
                        streamsBuilder.append(stream.sampleFormat);
                        streamsBuilder.append("\n");

                        streamsBuilder.append(getString(R.string.channel_layout)).append("\uff1a ");
                        streamsBuilder.append(stream.channelLayout);
                        streamsBuilder.append("\n");
                    }
                }
                dialogMessage.setText(streamsBuilder.toString());
            }

            Button ok = view.findViewById(R.id.dialog_ok);
            ok.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    dismiss();
                }
            });
        }
    }


    /**
     * Shows the long-term spectrum of one song. A background HandlerThread kept in the view model
     * fills the waveform LiveData, which this dialog draws, with a progress bar until the data is
     * complete.
     */
    public static class LtasPopupDialogFragment extends FillWidthDialogFragment {
        public final MediaBrowserCompat.MediaItem mediaItem;

        public LtasPopupDialogFragment(MediaBrowserCompat.MediaItem item) {
            super(false);
            this.mediaItem = item;
        }


        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            return layoutInflater.inflate(R.layout.ltas_popup_dialog, viewGroup, false);
        }


        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            PeqVisualizerView visualizer = view.findViewById(R.id.ltas_visualizer);
            ProgressBar progressBar = view.findViewById(R.id.ltas_progress);
            // The gain axis runs from -60 to 0, and setZeroYAmplitude is given the same -60 lower
            // bound.
            visualizer.minGain = -60;
            visualizer.maxGain = 0;
            visualizer.setZeroYAmplitude(-60);
            ((TextView) view.findViewById(R.id.ltas_title)).setText(getString(
                    R.string.ltas_title, mediaItem.getDescription().getTitle()));

            MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(getActivity());
            Uri mediaUri = mediaItem.getDescription().getMediaUri();
            // The LiveData, thread and handler are created once and kept in the view model, so
            // later dialogs reuse the same generator. The thread is started before getLooper(),
            // which returns null for a thread that has not started.
            if (viewModel.waveform == null) {
                viewModel.waveform = new MutableLiveData<>();
            }
            if (viewModel.ltasThread == null) {
                viewModel.ltasThread = new HandlerThread("LtasGenerator");
                viewModel.ltasThread.start();
                viewModel.ltasHandler = viewModel.new LtasHandler(viewModel.ltasThread.getLooper(), viewModel.appContext);
            }
            long dateModified = MediaUtil.getDateModified(viewModel.appContext, mediaUri);
            // Ask the generator thread to analyse this file
            Message message = Message.obtain();
            // The what value 1 and the bundle keys "uri" and "date modified" form the request the
            // handler reads, so they must stay in step with LtasHandler. The file's modification
            // date travels with its uri.
            message.what = 1;
            Bundle data = new Bundle();
            data.putString("uri", mediaUri.toString());
            data.putLong("date modified", dateModified);
            message.setData(data);
            viewModel.ltasHandler.sendMessage(message);
            // Removes the observers registered with the app context as owner, then observes with
            // this dialog, whose lifecycle removes the observer when it is destroyed.
            viewModel.waveform.removeObservers((LifecycleOwner) viewModel.appContext);
            viewModel.waveform.observe(this, new Observer<List<float[]>>() {
                @Override
                public void onChanged(List<float[]> dbAmplitudes) {

                    visualizer.setResponseData(dbAmplitudes, true, false);
                    // Progress is waveformScale times the bar's maximum, truncated to an int. For
                    // example, a scale of 0.5 on a maximum of 100 gives 50 and keeps the bar
                    // shown, while 1.0 gives 100, which reaches the maximum and hides it.
                    int progress = (int) (viewModel.waveformScale * progressBar.getMax());
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(progress >= progressBar.getMax() ? View.GONE : View.VISIBLE);
                }
            });

            Button ok = view.findViewById(R.id.dialog_ok);
            ok.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    dismiss();
                }
            });
        }
    }
}

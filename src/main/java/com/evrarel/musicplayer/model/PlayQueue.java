/*
 * Keeps an ordered queue of media items keyed by the string form of each item's media URI, along
 * with a second, shuffled order over the same keys. hm maps each key to its item, al holds the
 * play order and alRandom holds the shuffled order. Each add and each remove changes al first and
 * then calls updateAlRandom, which gives alRandom any new keys and drops removed ones. Neighbour
 * lookups walk al or alRandom, depending on whether shuffle is in use. The whole object goes to
 * JSON and back through Gson, with adapters for the Android types held inside MediaItem.
 */
package com.evrarel.musicplayer.model;

import text.StringBuilders;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;

import androidx.annotation.Keep;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

@Keep
public class PlayQueue implements Iterable<String>{
    // Field names are part of the JSON written by toJson()
    private HashMap<String, MediaBrowserCompat.MediaItem> hm = new HashMap<>();
    /**
     * Play order. add removes a key that is already present before reinserting it, so add never
     * puts a duplicate here.
     */
    private ArrayList<String> al = new ArrayList<>();
    /**
     * Shuffled order over the keys of al. updateAlRandom keeps it in step with al and Randomize
     * reshuffles it.
     */
    private ArrayList<String> alRandom = new ArrayList<>();

    private ArrayList<String> getKeyList(boolean randomized) {
        return randomized ? alRandom : al;
    }

    /**
     * Picks an insertion index from lowerBound to size inclusive, so the end of the list can be
     * chosen. For example, size 5 and lowerBound 2 give nextInt(4) + 2, which is 2 to 5. An empty
     * list, or a bound past the size, gives 0.
     */
    private int getRandomPos(List list, final int lowerBound) {
        if (list.size() == 0 || list.size() < lowerBound) {
            return 0;
        }
        return new Random().nextInt(list.size() + 1 - lowerBound) + lowerBound;
    }

    /**
     * Finds the keys in al that are missing from alRandom and inserts them after the playing key,
     * or from the start when there is none. indexOf returns -1 for null or an unknown key, so pos
     * becomes 0.
     */
    private void updateAlRandom(final String fromPlayingKey) {
        HashSet<String> toAdd = new HashSet<>(al);
        toAdd.removeAll(new HashSet<>(alRandom));

        int pos = alRandom.indexOf(fromPlayingKey) + 1;
        for (String s : toAdd) {
            // With a playing key, every new key goes directly after it, so later keys from the set
            // push earlier ones back. Without a playing key, each new key lands at a random slot
            // from pos to the current end.
            int r = (fromPlayingKey != null) ? pos : getRandomPos(alRandom, pos);
            alRandom.add(r, s);
        }
        // A larger alRandom means al has lost keys, and retainAll removes them. remove relies on
        // this step.
        if (alRandom.size() > al.size()) {
            alRandom.retainAll(al);
        }
    }

    /**
     * Reshuffles the whole shuffled order, then moves the playing key, if present, to index 0 so
     * that shuffled playback continues from the current song.
     */
    public void Randomize(String fromPlayingKey) {
        Collections.shuffle(alRandom);
        if (fromPlayingKey == null) return;
        Log.d("PlayQueue", "randomize playingKey " + fromPlayingKey);
        int pos = alRandom.indexOf(fromPlayingKey);
        if (pos >= 0) {
            alRandom.remove(pos);
            alRandom.add(0, fromPlayingKey);
        }
    }

    /**
     * Gson fills hm, al and alRandom from the JSON that toJson writes. MediaItem contains Uri and
     * CharSequence fields, which Gson cannot build by reflection alone, so each gets an adapter
     * that reads them from plain strings.
     */
    public static PlayQueue fromJson(String json) {
        Log.d("fromJson", " " + json);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new JsonDeserializer<Uri>() {
            @Override
            public Uri deserialize(JsonElement je, Type t, JsonDeserializationContext jdc) {
                return Uri.parse(je.getAsString());
            }
        });
        gsonBuilder.registerTypeAdapter(CharSequence.class, new JsonDeserializer<CharSequence>() {
            @Override
            public CharSequence deserialize(JsonElement je, Type t, JsonDeserializationContext jdc) {
                return je.getAsString();
            }
        });
        // Any ClassLoader field is left null rather than built from JSON.
        gsonBuilder.registerTypeAdapter(ClassLoader.class, new JsonDeserializer<ClassLoader>() {
            @Override
            public ClassLoader deserialize(JsonElement je, Type t, JsonDeserializationContext jdc) {
                return null;
            }
        });
        return gsonBuilder.create().fromJson(json, PlayQueue.class);
    }

    /**
     * Inserts or moves the item to index pos of al and returns the index actually used. pos must
     * lie from 0 to size, or al.add throws. For a key already present, the stored item in hm is
     * kept and only its position changes.
     */
    public int add(MediaBrowserCompat.MediaItem mediaItem, int pos, String fromPlayingKey) {
        String key = mediaItem.getDescription().getMediaUri().toString();
        if (!hm.containsKey(key)) {
            hm.put(key, mediaItem);
        } else {
            // Removing the old entry shifts later indexes down by one, so pos is adjusted. With al
            // [a,b,c], re-adding a at 2 gives oldPos 0 and pos 1, and the result is [b,a,c].
            int oldPos = al.indexOf(key);
            al.remove(key);
            if (oldPos < pos)
                pos--;
        }
        al.add(pos, key);
        updateAlRandom(fromPlayingKey);
        return pos;
    }

    public void add(MediaBrowserCompat.MediaItem mediaItem, String fromPlayingKey) {
        add(mediaItem, 0, fromPlayingKey);
    }

    public void addRandom(MediaBrowserCompat.MediaItem mediaItem, String fromPlayingKey) {
        // The slot can be any index from 0 to size, which includes appending at the end.
        add(mediaItem, getRandomPos(al, 0), fromPlayingKey);
    }

    public boolean containsKey(String key) {
        return hm.containsKey(key);
    }

    @Override
    public void forEach(Consumer<? super String> action) {
        al.forEach(action);
    }

    public MediaBrowserCompat.MediaItem get(String key) {
        return hm.get(key);
    }

    /**
     * Reads from the play order or the shuffled order. An index out of range returns null instead
     * of throwing.
     */
    public MediaBrowserCompat.MediaItem get(int pos, boolean randomized) {
        try {
            List l = getKeyList(randomized);
            return hm.get(l.get(pos));
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public MediaBrowserCompat.MediaItem get(int pos) {
        return get(pos, false);
    }

    /**
     * Steps one place forward or back in the play order. It returns null for an unknown key or
     * when the step would go past either end.
     */
    public MediaBrowserCompat.MediaItem getNeighborSong(String key, boolean next) {
        if (!hm.containsKey(key)) {
            return null;
        }
        int pos = al.indexOf(key) + (next ? 1 : -1);
        if (pos < 0 || pos >= al.size()) {
            return null;
        }
        return hm.get(al.get(pos));
    }

    /**
     * -3 marks a key that is not in the queue, which keeps it apart from the -1 that indexOf
     * gives.
     */
    public int getPosition(String key, boolean randomized) {
        if (get(key) == null) {
            return -3;
        }
        return getKeyList(randomized).indexOf(key);
    }

    /**
     * Steps through the shuffled order. If the key is absent, indexOf gives -1, so "next" returns
     * the first shuffled item.
     */
    public MediaBrowserCompat.MediaItem getRandomSong(String key, boolean next, boolean wrap) {
        int size = alRandom.size();
        if (size == 0) {
            return null;
        }
        int pos = alRandom.indexOf(key) + (next ? 1 : -1);
        // Wrapping only helps forward steps. With size 4, the last index plus one gives 4 % 4 = 0,
        // but stepping back from index 0 gives -1 % 4 = -1, which still returns null.
        if (wrap) {
            pos %= size;
        }
        if ((pos >= size) || (pos < 0))
            return null;
        return hm.get(alRandom.get(pos));
    }

    @Override
    public Iterator<String> iterator() {
        return al.iterator();
    }

    /**
     * The items come in HashMap order, not in queue order.
     */
    public Stream<MediaBrowserCompat.MediaItem> mediaItemStream() {
        return hm.values().stream();
    }

    /**
     * Only a key found in al is dropped from hm. Passing null makes updateAlRandom add nothing and
     * trim the key from alRandom.
     */
    public void remove(String key) {
        if (al.remove(key)) {
            hm.remove(key);
            Log.d("playqueueremove", this.toString());
            updateAlRandom(null);
        }
    }

    public void removeAll(ArrayList<MediaBrowserCompat.MediaItem> mediaItems) {
        for (MediaBrowserCompat.MediaItem mi : mediaItems) {
            // Items without a media URI have no key in the queue and are skipped.
            Uri uri = mi.getDescription().getMediaUri();
            if (uri != null) {
                remove(uri.toString());
            }
        }
    }

    public int size() {
        return al.size();
    }

    @Override
    public Spliterator<String> spliterator() {
        return al.spliterator();
    }

    /**
     * Reorders only the play order; the shuffled order is not touched.
     */
    public void swap(int i, int j) {
        Collections.swap(al, i, j);
    }

    /**
     * Writes hm, al and alRandom as JSON for fromJson to read back. Uri and CharSequence values
     * become plain strings.
     */
    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new JsonSerializer<Uri>() {
            @Override
            public JsonElement serialize(Uri uri, Type type, JsonSerializationContext jsc) {
                return new JsonPrimitive(uri.toString());
            }
        });
        gsonBuilder.registerTypeAdapter(CharSequence.class, new JsonSerializer<CharSequence>() {
            @Override
            public JsonElement serialize(CharSequence charSequence, Type type, JsonSerializationContext jsc) {
                return new JsonPrimitive(charSequence.toString());
            }
        });
        // This is a hierarchy adapter, so subclasses of ClassLoader reach it as well, and it
        // produces no element for them.
        gsonBuilder.registerTypeHierarchyAdapter(ClassLoader.class, new JsonSerializer<ClassLoader>() {
            @Override
            public JsonElement serialize(ClassLoader cl, Type type, JsonSerializationContext jsc) {
                return null;
            }
        });
        return gsonBuilder.create().toJson(this);
    }

    @Override
    public String toString() {
        // Lists the title and URI of each key in play order. Each key in al is expected to have an
        // entry in hm.
        StringBuilder sb = StringBuilders.create("\n", "al:\n");
        for (String k : al) {
            MediaBrowserCompat.MediaItem mi = hm.get(k);
            sb.append(mi.getDescription().getTitle()).append("\n")
                    .append(mi.getDescription().getMediaUri()).append("\n");
        }
        return sb.toString();
    }
}

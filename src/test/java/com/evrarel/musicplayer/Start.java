package com.evrarel.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.evrarel.musicplayer.fragment.LibraryStoreProvider;
import com.evrarel.musicplayer.host.PlaybackHost;

import filehost.StaticFileHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start, with Robolectric as the host: launches MainActivity as the launcher does (or, with
 * -Dopen=FILE, as another app opening an audio file), grants the permissions the user would grant, binds the
 * playback service, serves the media store from a folder of audio files (-Dmusic=DIR) and the app's static files
 * from a folder on loopback (-Dfiles=DIR), lets the main looper run and writes what the screen shows to
 * target/screen.txt (the view tree) and target/screen.png.
 * Run: mvn -B test -Dtest=Start [-Dopen=/path/to/song.wav] [-Dmusic=DIR] [-Dfiles=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        PlaybackHost.bindPlaybackService();
        String files = System.getProperty("files");
        File served = files != null && !files.isEmpty() ? new File(files) : Files.createTempDirectory("files").toFile();
        System.setProperty(StaticFileHost.HOSTS_PROPERTY, StaticFileHost.start(served).url());
        Robolectric.setupContentProvider(LibraryStoreProvider.class, "media");
        String music = System.getProperty("music");
        if (music != null && !music.isEmpty()) LibraryStoreProvider.scan(new File(music));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        String open = System.getProperty("open");
        if (open != null && !open.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(open)), "audio/*")
                    .setClass(app, MainActivity.class);
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // the clock and the app's threads (the player's among them) run together for 3 s
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        dump(root, 0, tree);
        try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
            out.print(tree);
        }
        System.out.print(tree);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // ids made at run time have no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), depth + 1, out);
        }
    }
}

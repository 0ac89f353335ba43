/*
 * Static helpers for a music player: unit and number conversions for audio and screen metrics,
 * little-endian byte decoding, RSA encryption to Base64 text, MediaStore and content-URI lookups,
 * and toolbar and navigation-drawer wiring. The class keeps no state of its own; each method works
 * on its arguments, on system services reached through the given Context, and on activity-scoped
 * view models. Some lookups chain: getAlbumArtUri checks its URI with isUriValid, and
 * returnRealPath falls back to returnRealPathFromFd when the MediaStore path column cannot be
 * read. Failures are mostly caught, printed or sent to Crashlytics, and turned into null, zero,
 * false or an empty string.
 */
package com.evrarel.musicplayer.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import com.google.android.material.navigation.NavigationView;
import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PurchaseUtil;

import app.media.browse.MusicViewModel;
import app.media.browse.PlayerViewModel;

import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import androidx.fragment.app.FragmentActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import androidx.navigation.Navigation;
import androidx.navigation.NavGraph;

public class MediaUtil {
    // String returnXxx(Context context, ...) methods typically return nullable object
    // in case of some problem (eg., IOException or SecurityException)

    static {
        "0123456789ABCDEF".toCharArray();
    }

    /**
     * Divides by the density scale densityDpi/160, so at 480 dpi the scale is 3 and 30 px becomes
     * 10 dp.
     */
    public static float pxToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Inverse of pxToDp: multiplies by densityDpi/160, so 10 dp at 320 dpi gives 20 px.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /** linear to dB, using 20·log10(linear) dB convention */
    public static float toDecibels(float linear) {
        // Amplitude ratio to decibels: 0.5 gives about -6.02 dB and 1 gives 0; an input of 0
        // yields negative infinity and a negative input yields NaN.
        return 20f * (float) Math.log10(linear);
    }

    /** dB to linear, using 10^(dB/20) linear convention */
    public static float dbToLinear(float db) {
        // Inverse of toDecibels: -6 dB gives about 0.501 and 0 dB gives 1.
        return (float) Math.pow(10.0f, db / 20.0f);
    }

    public static float toUnitFloat(int pcm32) {
        // The factor is about 2^-31, so a signed 32-bit sample maps into the range -1 to 1:
        // Integer.MIN_VALUE gives -1.0 and Integer.MAX_VALUE gives about 1.0.
        final float FIXED_TO_FLOAT = 4.656613e-10F;
        return pcm32 * FIXED_TO_FLOAT;
    }

    public static long bytesToLongLE(byte[] bytes) {
        // Only the first four bytes are read, so the array must hold at least four or an
        // ArrayIndexOutOfBoundsException is thrown; later bytes are ignored.
        byte[] shortBytes = new byte[4];
        int index = ZERO;
        for (int i = ZERO; i < 4; i++) {
            shortBytes[index++] = bytes[i];
        }
        int nbits = 0;
        long integer = ZERO;
        // Each byte is masked with 0xFF before shifting so it counts as unsigned, and byte i lands
        // at bit 8*i: {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513, and four 0xFF bytes give
        // 4294967295 rather than -1.
        for (int i = ZERO; nbits < 32; nbits += 8) {
            integer |= (0xFFL & shortBytes[i++]) << nbits;
        }
        return integer;
    }

    /**
     * Zero shared by the methods below as a start index, initial value and flag argument.
     */
    public static final int ZERO = 0;

    public static short readLittleEndianShort(DataInputStream in) throws IOException {
        // The buffer is set to little-endian before the reads, so the first byte read is the low
        // byte: 0x34 then 0x12 gives 0x1234; if the stream ends early, readByte throws
        // EOFException.
        ByteBuffer b = ByteBuffer.allocate(2);
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.put(in.readByte());
        b.put(in.readByte());
        return b.getShort(ZERO);
    }

    public static float[][] concatMatrices(float[][] first, float[][] second) {
        // When either argument is null the other one is returned itself, not a copy, and two nulls
        // give null.
        if (first == null) return second;
        if (second == null) return first;
        // Only the outer array is new; the row arrays are shared with the inputs, so changing a
        // row of the result also changes that input's row.
        final float[][] result = new float[first.length + second.length][];
        System.arraycopy(first, ZERO, result, ZERO, first.length);
        System.arraycopy(second, ZERO, result, first.length, second.length);
        return result;
    }

    public static Locale getLocale(Context context) {
        // Takes the first entry of the configuration's locale list, which is its highest-priority
        // locale.
        return context.getResources().getConfiguration().getLocales().get(ZERO);
    }

    public static String formatDuration(long duration) {
        // The input is in milliseconds and sub-second remainders are dropped: 3,723,000 ms gives
        // 01:02:03 and 65,000 ms gives 01:05; hours wrap at 24, so 90,000,000 ms (25 h) gives
        // 01:00:00.
        duration /= 1000;
        long seconds = duration % 60;
        duration /= 60;
        long minutes = duration % 60;
        duration /= 60;
        long hours = duration % 24;
        // The hours field appears only when it is nonzero after the wrap, so exactly 86,400,000 ms
        // (24 h) formats as 00:00.
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Returns true only when DUMP is granted to this app and, below SDK 29, PACKAGE_USAGE_STATS is
     * granted as well.
     */
    public static boolean hasDumpPermission(Context context) {
        boolean hasDumpPermission = androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.DUMP")
                == PackageManager.PERMISSION_GRANTED;
        // if SDK >= 29, PACKAGE_USAGE_STATS not needed
        if (Build.VERSION.SDK_INT < 29) {
            hasDumpPermission = hasDumpPermission && androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.PACKAGE_USAGE_STATS")
                    == PackageManager.PERMISSION_GRANTED;
        }
        return hasDumpPermission;
    }

    public static String encryptRsa(String data, PublicKey publicKey) {
        // The empty string is what the caller gets back when any step fails; the exception is only
        // printed, not rethrown.
        String encryptedData = "";

        try {
            // PKCS#1 v1.5 padding limits a single block of plaintext to the key size in bytes
            // minus 11, so longer input makes doFinal throw and the method return an empty string.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] bytes = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT wraps long output with line breaks; Base64.decode in decryptRsa
            // accepts that form.
            encryptedData = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedData;
    }

    /**
     * Reverses encryptRsa: Base64-decodes, decrypts with the private key and reads the bytes as
     * UTF-8; bad Base64, a wrong key or bad padding all end in an empty string.
     */
    public static String decryptRsa(String data, PrivateKey privateKey) {
        String decryptedData = "";

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            decryptedData = new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedData;
    }

    /**
     * Same steps as encryptRsa, but the public key is built from the Base64 text below, parsed as
     * an X.509 SubjectPublicKeyInfo structure; a key that fails to parse also ends in an empty
     * string.
     */
    public static String encryptWithEmbeddedKey(String data) {
        String encryptedData = "";

        try {
            String[] staticFileUrls = MainActivity.STATIC_FILE_HOSTS;
            // get public base-64 encoded key
            byte[] keyBytes = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwBmMndu4nlHQsAazIZi5\nG1Ef8Mm5DyohINDR9B/3vMPGLE5ZTvqGFTAcxv7blVafAiWKWOaB/jMUEfSmAlnN\n1MIcW9kwuiK3zkCn8S8VemkQcPzL0KgP5Dyi6A44qo9k8qhIHlo+lVJyr/Gb8b1/\n1UhOKZ+HKoRt22R+sV4IOcSaMevVAXJLcpTTym5/KpdKT7U6Uo0rcw9a+/90j2q3\nUUGSimJTz02QBLYXow6QFE5I8yh53QTz1EFkgjYomQxEy9lfiv9S+90u6Ji4/4dq\nKdl3niE0SmyXqCpWxndHo+M0jL4VXN9//4U3w6DJynUUYaqrEJICl260rBL1ZcLz\nyQIDAQAB",
                    Base64.DEFAULT);
            // generate public key
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

            // encrypt data
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] bytes = cipher.doFinal(data.getBytes());
            // base-64 encode the encrypted data
            encryptedData = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedData;
    }

    public static Uri getAlbumArtUri(@NonNull Context context, long albumID) {
        // Art is addressed by appending the album id to this provider URI; Math.abs turns a
        // negative id into its positive value first, so -7 and 7 give the same URI.
        Uri albumsUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(albumsUri, Math.abs(albumID));
        // Returns null instead of a URI that cannot be opened for reading, so callers must handle
        // a missing cover.
        return isUriValid(context, albumArtUri) ? albumArtUri : null;
    }

    public static String getAppLabel(@NonNull Context context, @NonNull String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String appLabel;
        try {
            appLabel = (String) packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException neverShouldHappen) {
            neverShouldHappen.printStackTrace();
            // A package that cannot be found falls back to its own package name as the label.
            appLabel = packageName;
        }

        return appLabel;
    }

    public static int darkenColor(@ColorInt int color) {
        final float[] hsv = new float[3];
        // Saturation and value are both scaled to two thirds with hue kept, so HSV (200, 0.9, 0.6)
        // becomes (200, 0.6, 0.4); HSVToColor returns a fully opaque color, so the input's alpha
        // is not carried over.
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] * 2.0f / 3.0f;
        hsv[2] = hsv[2] * 2.0f / 3.0f;
        return Color.HSVToColor(hsv);
    }

    public static @NonNull MusicViewModel getPurchaseViewModel(@NonNull FragmentActivity owner) {
        // The provider is scoped to the activity, so calls with the same activity get the same
        // instance, and appContext is overwritten with the owner on each call.
        MusicViewModel model = new ViewModelProvider(owner).get(MusicViewModel.class);
        model.appContext = owner;
        return model;
    }

    public static long getDateModified(Context context, Uri realPathDirectory) {
        long mediaStoreDAteModifiedTimeStampInSeconds = ZERO;
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {MediaStore.Audio.AudioColumns.DATE_MODIFIED};
        // Only the first row is read; MediaStore keeps DATE_MODIFIED in seconds, so the result is
        // seconds, not milliseconds.
        Cursor cursor = contentResolver.query(realPathDirectory, projection, null, null, null);
        int columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED);
        if (cursor.moveToNext()) {
            mediaStoreDAteModifiedTimeStampInSeconds = cursor.getLong(columnIndexOrThrow);
            Log.d("dateModified", mediaStoreDAteModifiedTimeStampInSeconds + "");
        } else {
            FirebaseCrashlytics.getInstance().log("getDateModified no date, uri " + realPathDirectory);
            FirebaseCrashlytics.getInstance().recordException(new Exception());
        }
        cursor.close();
        return mediaStoreDAteModifiedTimeStampInSeconds;
    }

    public static String getDisplayName(Context context, Uri uri) {
        String displayName = null;
        if (uri == null) return null;
        if (uri.toString().isEmpty()) return null;
        try {
            // Taking a persistable grant only succeeds for a URI the app was given with
            // persistable read permission; otherwise SecurityException makes the method return
            // null before any query.
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

        Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null, null);
        try {
            // Only the first row is read; with no cursor or no row the name stays null, and the
            // finally block closes the cursor on every path.
            if ((cursor != null) && (cursor.moveToFirst())) {
                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    public static Uri getTrackUri(long songId) {
        // The song id becomes the last path segment of the audio collection URI, so id 42 gives
        // that collection URI followed by /42.
        return ContentUris.withAppendedId(MediaUtil.getAudioContentUri(), songId);
    }

    public static Uri getAudioContentUri() {
        final Uri contentUri;
        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // From Android 10 on, the collection is built for the VOLUME_EXTERNAL volume name; earlier
        // versions use the fixed EXTERNAL_CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 (SDK 29/Q)
            return MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }

        return contentUri;
    }

    public static Uri getPlaylistContentUri() {
        final Uri contentUri;
        contentUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // Same version split as getAudioContentUri, applied to the playlists collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 (SDK 29/Q)
            return MediaStore.Audio.Playlists.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }

        return contentUri;
    }

    public static String returnRealPath(@NonNull Context context, @Nullable Uri contentUri) {
        String realPath = null;
        if (contentUri == null) return null;
        if (contentUri.toString().isEmpty()) return null;
        // From Android 10 on, the DATA column is not queried at all; the path comes only from the
        // open file descriptor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 (SDK 29/Q)
            return returnRealPathFromFd(context, contentUri);
        }

        // SDK 28 or lower
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Audio.Media.DATA};
            // A null cursor makes the next line throw NullPointerException and a missing DATA
            // column throws IllegalArgumentException; both are caught and routed to the descriptor
            // fallback.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            // An empty result leaves the path null without trying the fallback.
            if (cursor.moveToNext()) {
                realPath = cursor.getString(columnIndex);
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().log("getRealPath uri " + contentUri);
            FirebaseCrashlytics.getInstance().recordException(e);
            // if MediaStore.Audio.Media.DATA not found
            realPath = returnRealPathFromFd(context, contentUri);
        } finally {
            if(cursor != null) cursor.close();
        }

        return realPath;
    }

    /*
     * Android 8 (SDK 26)+
     * resolves the real path through the /proc/self/fd symbolic link
     */
    public static String returnRealPathFromFd(Context context, Uri contentUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ParcelFileDescriptor parcelFileDescriptor = null;
            Path filePath = null;
            String filePathString = null;
            try {
                // The file is opened read-only only to obtain a descriptor; the kernel link
                // /proc/self/fd/<n> names the file that descriptor refers to.
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(contentUri, "r");
                filePath = Files.readSymbolicLink(Paths.get("/proc/self/fd/", String.valueOf(parcelFileDescriptor.getFd())));
                // Every occurrence of /mnt/user/0/ is rewritten to /storage/, so
                // /mnt/user/0/emulated/0/Music/a.flac becomes /storage/emulated/0/Music/a.flac.
                filePathString = filePath.toString().replace("/mnt/user/0/", "/storage/");
                parcelFileDescriptor.close();
                return filePathString;
            } catch (IOException | NullPointerException | SecurityException fileException) {
                FirebaseCrashlytics.getInstance().log("getRealPathFromFd uri " + contentUri);
                FirebaseCrashlytics.getInstance().log("getRealPathFromFd filePath " + filePath);
                FirebaseCrashlytics.getInstance().log("getRealPathFromFd filePathString " + filePathString);
                FirebaseCrashlytics.getInstance().recordException(fileException);
            }
        }

        // Also reached below Android 8, where java.nio.file.Files and Paths are not available.
        return null;
    }

    public static PlayerViewModel getPlayerViewModel(FragmentActivity viewModelStoreOwner) {
        // Scoped to the activity, so fragments of one activity share the same player state.
        return new ViewModelProvider(viewModelStoreOwner).get(PlayerViewModel.class);
    }

    public static void setupNavigation(View view, Fragment fragment, int fragmentNavHostId, boolean lockMode) {
        // The toolbar comes from the fragment's view, while the drawer, navigation view and
        // NavController are looked up on the hosting activity, which is cast to MainActivity.
        Toolbar toolbar = view.findViewById(R.id.my_toolbar);
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.setSupportActionBar(toolbar);
        NavController navController = Navigation.findNavController(activity, fragmentNavHostId);
        // Setup drawer view
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        NavGraph navGraph = navController.getGraph();
        Set<Integer> topLevelDestinationIds = new HashSet<>();
        // the start destination of the graph is the top-level destination
        topLevelDestinationIds.add(NavGraph.findStartDestination(navGraph).getId());
        // With only the start destination as top level, the toolbar shows the drawer toggle there
        // and an Up arrow on every other destination; setOpenableLayout lets that toggle open the
        // drawer.
        final AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinationIds).setOpenableLayout(drawerLayout).build();
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration);
        // Find our drawer view
        final NavigationView navigationView = activity.findViewById(R.id.nav_view);
        NavigationUI.setupWithNavController(navigationView, navController);
        final WeakReference<NavigationView> navigationViewWeakReference = new WeakReference<>(navigationView);
        // Inflating only when the menu is empty keeps repeated calls from adding the items twice.
        if (navigationView.getMenu().size() == ZERO) {
            // Inflate menu resource file.
            navigationView.inflateMenu(R.menu.nav_menu);
        }
        // Each item listener navigates through the R.id.nav_host_fragment host, closes the drawer
        // and returns true to mark the click handled; setting a listener replaces one set by an
        // earlier call.
        navigationView.getMenu().findItem(R.id.settingsFragment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                MainActivity activity = (MainActivity) fragment.getActivity();
                NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                navController.navigate(R.id.settingsFragment, null, null,
                        null);
                drawerLayout.closeDrawer(Gravity.START);

                return true;
            }
        });

        MenuItem purchaseItem = navigationView.getMenu().findItem(R.id.buy_full_version);
        // The observer is tied to the fragment's lifecycle; the purchase item stays visible while
        // the state is unknown (null) or false and hides once it becomes true.
        getPurchaseViewModel(activity).getPurchased().observe(fragment, new Observer() {
            @Override
            public void onChanged(Object value) {
                Boolean isPurchased = (Boolean) value;
                purchaseItem.setVisible(isPurchased == null || !isPurchased);
            }
        });
        purchaseItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                PurchaseUtil.PurchasePopupDialogFragment popupDialogFragment = new PurchaseUtil.PurchasePopupDialogFragment();
                popupDialogFragment.show(fragment.getParentFragmentManager(), "showPurchasePopup");
                return true;
            }
        });

        // Same pattern as the settings item, opening the spline screen.
        navigationView.getMenu().findItem(R.id.spline).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                MainActivity activity = (MainActivity) fragment.getActivity();
                NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                navController.navigate(R.id.splineFragment, null, null,
                        null);
                drawerLayout.closeDrawer(Gravity.START);

                return true;
            }
        });
        // Compose test
        navigationView.getMenu().findItem(R.id.test_compose).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                MainActivity activity = (MainActivity) fragment.getActivity();
                NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                navController.navigate(R.id.composeTestFragment, null, null,
                        null);
                drawerLayout.closeDrawer(Gravity.START);

                return true;
            }
        });

        // getHeaderView(0) needs the navigation view to have at least one header, or the call to
        // setVisibility gets null.
        navigationView.getHeaderView(0).setVisibility(View.GONE); // hide the first header

        // inset top to put below statusbar
        ViewUtil.applyTopInset(navigationView, new ViewUtil.InsetsListener() {
            @Override
            public void applyInset(@NonNull View view, int topInset) {
                // setPadding sets all four sides, so any left, right and bottom padding the view
                // had is cleared to 0.
                view.setPadding(0, topInset, 0, 0);
            }
        });

        // true keeps the drawer closed and stops the user from swiping it open; false allows swipe
        // and toggle.
        drawerLayout.setDrawerLockMode(lockMode ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public static void bindPlayingCard(View view, MediaMetadataCompat mediaMetadata) {
        // Keys are read by these exact strings, not by the standard METADATA_KEY_ constants; a
        // missing string key gives null, shown as empty text, and a missing long key gives 0,
        // shown as 0Hz or 0kbps.
        final String bitDepth = mediaMetadata.getString("METADATA_KEY_BIT_DEPTH");
        final long sampleRate = mediaMetadata.getLong("METADATA_KEY_SAMPLE_RATE");
        final String mimeType = mediaMetadata.getString("METADATA_KEY_MIME_TYPE");
        // The bit rate is printed as-is with a kbps suffix, so it must already be in kilobits per
        // second; a sample rate of 44100 shows as 44100Hz.
        final long bitRate = mediaMetadata.getLong("METADATA_KEY_BIT_RATE");

        ((AppCompatTextView) view.findViewById(R.id.playing_card_bit_depth))
                .setText(bitDepth);
        ((AppCompatTextView) view.findViewById(R.id.playing_card_sample_rate))
                .setText(sampleRate + "Hz");
        ((AppCompatTextView) view.findViewById(R.id.playing_card_mime_type))
                .setText(mimeType);
        ((AppCompatTextView) view.findViewById(R.id.playing_card_bit_rate))
                .setText(bitRate + "kbps");
    }

    public static void applyStatusBarHeight(View view) {
        // The status_bar child gets its height set to the top inset that ViewUtil reports, through
        // HeightSetter.
        ViewUtil.applyTopInset(view.findViewById(R.id.status_bar), new HeightSetter());
    }

    public static void hideKeyboard(@NonNull View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view should be attached to a window; flags 0 hides
        // the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), ZERO);
    }

    public static boolean isUriValid(Context context, Uri uri) {
        try {
            // Validity means the URI can be opened for reading; the descriptor is closed at once,
            // and a null descriptor still counts as valid.
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver()
                    .openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) parcelFileDescriptor.close();
        } catch (IOException | SecurityException | IllegalArgumentException fileException) {
            FirebaseCrashlytics.getInstance().log("isUriValid uri " + uri);
            FirebaseCrashlytics.getInstance().recordException(fileException);
            return false;
        }

        return true;
    }
}

/*
 * Static helpers for fragment screens. They insert a toolbar that stays clear of the status bar,
 * show one cover or a grid of up to four from a media item's extras, and load covers through Glide
 * with optional blur and crossfade. They also style and show dialogs, provide a text-input dialog
 * fragment, add back navigation, set full-screen window flags and post toasts to the main thread.
 * Window insets are read once a view is attached, so inset listeners work whether or not the view
 * is already on screen. Cover loads use Glide's full disk cache.
 */
package com.evrarel.musicplayer.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentActivity;

import jp.wasabeef.glide.transformations.BlurTransformation;

import androidx.activity.OnBackPressedCallback;

import com.evrarel.musicplayer.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

import androidx.navigation.Navigation;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

import theme.ThemeUtil;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public class ViewUtil {

    public static void setupToolbar(Fragment fragment, ViewGroup container, boolean enableUpNavigation) {
        // The toolbar is added only if the container's first child is not already one, so repeated
        // calls do not stack toolbars. The container must already have at least one child.
        if (container.getChildAt(0).getId() != R.id.toolbar_layout) {
            LinearLayoutCompat toolbarLayout = (LinearLayoutCompat)
                    fragment.getLayoutInflater()
                            .inflate(R.layout.toolbar, container, false);
            ViewUtil.applyTopInset(toolbarLayout, new InsetsListener() {
                @Override
                public void applyInset(View v, int topInset) {
                    // The status bar padding view grows to the top inset, which keeps toolbar
                    // content below the status bar in full-screen layouts.
                    v.findViewById(R.id.status_bar_padding).getLayoutParams().height = topInset;
                }
            });
            container.addView(toolbarLayout, 0);
        }
        View toolbar = container.getChildAt(0);
        MediaUtil.setupNavigation(toolbar, fragment, R.id.nav_host_fragment, enableUpNavigation);
    }

    public static void showCoverImage(View header, Uri uri) {
        // INVISIBLE hides the grid but keeps its space, so the header does not change size when
        // switching to the single image.
        header.findViewById(R.id.cover_image_grid).setVisibility(View.INVISIBLE);
        ImageView coverImage = header.findViewById(R.id.cover_image);
        coverImage.setVisibility(View.VISIBLE);
        loadCover(uri, coverImage);
    }

    public static void showCoverArt(View headerView, MediaBrowserCompat.MediaItem mediaItem) {
        ArrayList<String> urlList = mediaItem.getDescription().getExtras()
                .getStringArrayList(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);
        // A missing list falls back to a null URI for the single cover view.
        if (urlList == null) {
            showCoverImage(headerView, null);
            return;
        }
        // Exactly one URI uses the single large cover. Any other count, including an empty list,
        // uses the four-slot grid.
        if (urlList.size() == 1) {
            Uri uri = null;
            try {
                // Uri.parse throws NullPointerException for a null entry, which leaves uri null.
                uri = Uri.parse(urlList.get(0));
            } catch (NullPointerException ignored) {
            }
            showCoverImage(headerView, uri);
        } else {
            headerView.findViewById(R.id.cover_image_grid).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.cover_image).setVisibility(View.GONE);
            int[] cardIds = {R.id.CoverImg1, R.id.CoverImg2, R.id.CoverImg3, R.id.CoverImg4};
            // Only the first four URIs are shown. Slots beyond the list length are cleared so that
            // images from a previous item do not remain.
            for (int i = 0; i < 4; i++) {
                ImageView iv = headerView.findViewById(cardIds[i]);
                if (i < urlList.size()) {
                    Uri uri = null;
                    try {
                        uri = Uri.parse(urlList.get(i));
                    } catch (NullPointerException ignored) {
                    }
                    loadCover(uri, iv);
                } else {
                    iv.setImageDrawable(null);
                }
            }
        }
    }

    public static void applyBottomInset(final View view, final InsetsListener listener) {
        // Root window insets are only available once the view is attached. Before that, the
        // listener waits for attachment, and it stays registered, so it runs again each time the
        // view is reattached.
        if (view.isAttachedToWindow()) {
            listener.applyInset(view, view.getRootWindowInsets().getStableInsetBottom());
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    listener.applyInset(v, v.getRootWindowInsets().getStableInsetBottom());
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public static void applyTopInset(final View view, final InsetsListener listener) {
        // Same attach handling as applyBottomInset, but with the top stable inset.
        if (view.isAttachedToWindow()) {
            listener.applyInset(view, view.getRootWindowInsets().getStableInsetTop());
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    listener.applyInset(v, v.getRootWindowInsets().getStableInsetTop());
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public static void loadCover(Uri uri, ImageView iv) {
        // The small default cover shows while the image loads. Both original and transformed data
        // are kept in the disk cache.
        Glide.with(iv)
                .load(uri)
                .placeholder(R.drawable.default_cover_small)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);
    }

    public static void removeViewById(View root, int viewId) {
        View v = root.findViewById(viewId);
        // Does nothing if the view is not found or has no parent.
        if (v == null) return;
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
    }

    public static void applyDialogButtonStyle(AlertDialog dialog) {
        dialog.setOnShowListener(new DialogButtonStyler(dialog));
    }

    /**
     * The callback starts enabled and is bound to the fragment's lifecycle, so the dispatcher
     * drops it when the fragment is destroyed. It is returned so the caller can disable or remove
     * it earlier.
     */
    public static OnBackPressedCallback addBackCallback(Fragment f, int destinationId){
        FragmentActivity activity = f.requireActivity();
        OnBackPressedCallback callback = new OnBackPressedCallback(true){
            @Override
            public void handleOnBackPressed() {
                Navigation.findNavController(activity, destinationId).navigateUp();
            }
        };
        activity.getOnBackPressedDispatcher().addCallback(f, callback);
        return callback;
    }

    public static void setFullscreenUi(FragmentActivity activity){
        int flags = 0;
        // dark status bar icons unless a dark theme is active
        flags |= ThemeUtil.isDarkTheme(activity) ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // LAYOUT_FULLSCREEN lets content draw behind the status bar. This is why the toolbar and
        // other views apply insets themselves.
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        // light navigation bar
        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

        // set flags
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Receives a view and the inset height in pixels, which applyTopInset or applyBottomInset read
     * from the window.
     */
    public interface InsetsListener {
        void applyInset(View view, int inset);
    }

    /**
     * If the cover fails to load, Glide falls back to the default cover, and the same blur
     * settings are applied to both requests. Nothing happens if the layout has no view with
     * layoutId.
     */
    public static void loadBlurredCover(View umvHeader, int layoutId, boolean useBlur, Uri coverArt, float maxBlur){
        ImageView iv = umvHeader.findViewById(layoutId);
        if(iv!=null) {
            applyBlur(Glide.with(iv).load(coverArt).error(applyBlur(
                    Glide.with(iv)
                            .load(R.drawable.default_cover_small),
                    useBlur, iv, maxBlur)),
                    useBlur, iv, maxBlur)
                    .into(iv);
        }
    }

    public static RequestBuilder<Drawable> applyBlur(RequestBuilder<Drawable> rb, boolean useBlur, ImageView iv, float maxBlur) {
        if (useBlur) {
            // The new image crossfades over the old one for 300 ms.
            DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();
            DrawableTransitionOptions transitionOptions = DrawableTransitionOptions.with(crossFadeFactory);
            rb = rb.transition(transitionOptions);

            Context context = iv.getContext();
            Drawable backdrop = iv.getDrawable();
            // After a crossfade, the view holds a TransitionDrawable. Layer 1 is the image that
            // faded in, so it is the one reused.
            if (backdrop instanceof TransitionDrawable) {
                backdrop = ((TransitionDrawable) backdrop).getDrawable(1);
            }
            Bitmap backdropBitmap = backdrop instanceof BitmapDrawable ?
                    ((BitmapDrawable) backdrop).getBitmap() : null;

            // the currently shown image is copied and used while the new one loads
            BitmapDrawable backdropCopy = null;
            if (backdropBitmap != null) {
                // A copied bitmap keeps the placeholder from sharing the bitmap owned by the
                // request being replaced. If the current drawable is not a bitmap, backdropCopy
                // stays null and no placeholder is set.
                backdropBitmap = backdropBitmap.copy(backdropBitmap.getConfig(), backdropBitmap.isMutable());
                backdropCopy = new BitmapDrawable(context.getResources(), backdropBitmap);
            }
            rb = rb.placeholder(backdropCopy);
            // The blur radius scales with maxBlur and is truncated to an int, so maxBlur 0.5 gives
            // radius 25 and 1.0 gives 50. Sampling is fixed at 5.
            BlurTransformation bb = new BlurTransformation((int) (50f * maxBlur), 5);
            rb = rb.apply(new RequestOptions().transform(bb));
        }
        // Both the blurred and unblurred paths use the full disk cache.
        return rb.diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Asks for one line of text and reports it through InputCallback. OK passes the typed text, or
     * the hint when the field is empty, and Cancel calls onCancel. Both buttons hide the soft
     * keyboard first.
     */
    public static class InputDialogFragment extends AppCompatDialogFragment {
        static public interface InputCallback{
            void onInput(String reply);
            void onCancel();
        }
        public View dialogView;
        public final InputCallback callback;
        public String title;
        /**
         * Only the context constructor sets this, and onCreate uses null here to detect a
         * recreated instance.
         */
        public final InputMethodManager inputMethodManager;
        public String hint;
        // The system recreates a dialog shown at a rotation or process restore with this one.
        public InputDialogFragment(){
            this.inputMethodManager = null;
            this.callback = null;
        }
        public InputDialogFragment(Context context, String title, String hint, InputCallback callback){
            // The input method service is looked up here because the button handlers need it to
            // hide the keyboard after the fragment loses its context.
            this.inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            this.title = title;
            this.hint = hint;
            this.callback = callback;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated dialog has lost the callback its caller handed in, so it closes.
            if (inputMethodManager == null) dismissAllowingStateLoss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            builder.setTitle(title);
            dialogView = inflater.inflate(R.layout.create_playlist_dialog, null);
            AppCompatEditText editText = dialogView.findViewById(R.id.create_playlist_dialog_playlist_name);
            editText.setHint(hint);
            builder
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            inputMethodManager.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                            String input = editText.getText().toString();
                            if (input.isEmpty()) {
                                // An empty field submits the hint, so the hint works as a default
                                // value.
                                input = editText.getHint().toString();
                            }
                            if (callback != null) {
                                callback.onInput(input);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            inputMethodManager.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }
                    });
            AlertDialog dialog = builder.create();
            final int SOFT_INPUT_STATE_VISIBLE = 4;
            // The dialog window opens with the keyboard in the named soft-input state, so typing
            // can start at once.
            dialog.getWindow().setSoftInputMode(SOFT_INPUT_STATE_VISIBLE);
            // The buttons are styled in onShow because AlertDialog creates them only when shown.
            dialog.setOnShowListener(new DialogButtonStyler(dialog));
            return dialog;
        }
    }

    /**
     * Creates the dialog, attaches the button styling before show so that onShow fires, and
     * returns it so the caller can dismiss it.
     */
    public static AlertDialog showDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        ViewUtil.applyDialogButtonStyle(dialog);
        dialog.show();
        return dialog;
    }

    public static void showLongToast(final Context context, final String message) {
        // Posting to the main looper lets these toast helpers be called from any thread. The toast
        // appears after the call returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showShortToast(final Context context, final String message) {
        // Same main-thread posting as showLongToast, with the short duration.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

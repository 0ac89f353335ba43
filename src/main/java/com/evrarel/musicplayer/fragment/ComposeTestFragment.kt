/*
 * Shows the media library in a fragment as a Compose screen. onCreateView builds a ComposeView,
 * copies each song list from the observed LiveData into Compose state, and draws showMediaList
 * inside applyTheme once a list exists. showMediaList stacks a status-bar spacer over a Scaffold
 * whose bottom bar switches a NavHost between the media list and a "dsp" text, plus a docked
 * button that can be dragged vertically. The drag offset moves both that button and the container
 * around the NavHost. The media route wraps a backdrop whose front layer lists items through
 * showMediaItem, and tapping an item starts playback through the hosting MainActivity.
 */
package com.evrarel.musicplayer.fragment

import android.media.MediaMetadata
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.BackdropScaffold
import androidx.compose.material.BackdropValue
import androidx.compose.material.BottomAppBar
import androidx.compose.material.Colors
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalDrawer
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.lightColors
import androidx.compose.material.rememberBackdropScaffoldState
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import coil.compose.rememberImagePainter
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.google.accompanist.insets.statusBarsPadding
import com.evrarel.musicplayer.MainActivity
import com.evrarel.musicplayer.R
import com.evrarel.musicplayer.util.MediaUtil
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The fragment must be hosted by MainActivity, because tapping a row casts the activity to that
 * type.
 */
class ComposeTestFragment : Fragment() {

    /**
     * Light palette: Material's light defaults with only the background pair overridden. The other
     * slots keep the library defaults.
     */
    private val lightColors = lightColors(
        background = Color.White,
        onBackground = Color.Black
    )

    /**
     * The Colors constructor takes every slot, so the dark palette lists all of them. isLight =
     * false tells Material components this is a dark scheme.
     */
    private val darkColors = Colors(
        primary = Color(0xFFBB86FC),
        primaryVariant = Color(0xFF3700B3),
        secondary = Color(0xFF03DAC6),
        secondaryVariant = Color(0xFF03DAC6),
        background = Color.Black,
        surface = Color(0xFF121212),
        error = Color(0xFFCF6679),
        onPrimary = Color.Black,
        onSecondary = Color.Black,
        onBackground = Color.White,
        onSurface = Color.White,
        onError = Color.Black,
        isLight = false
    )

    /**
     * Builds the main screen. The swipe state, the measured heights and the nav controller are all
     * remembered here so the bottom bar, the button and the content can share them.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun showMediaList(mediaItems: List<MediaBrowserCompat.MediaItem>) {
        val navHostController = rememberNavController()
        // The swipe state starts at anchor 0, the resting position. Its offset is in pixels, and
        // it becomes negative while the button is pulled upward.
        val modalSheetState = rememberSwipeableState(initialValue = 0)
        // The pulled-up anchor sits this many pixels above rest, and the value also enters the
        // drawer offset. It starts at 1F and follows the drawer's measured height, so a full drag
        // moves the drawer by its whole height.
        val sheetContentHeight = remember { mutableStateOf(1F) }
        // Holds the button's last measured height in pixels. It stays 0 until the first layout
        // pass.
        val fabHeight = remember { mutableStateOf(0) }
        // Half the button height, converted from pixels to dp with the current density. For
        // example, 112 px gives 56 px, which is 28 dp at density 2.0. Integer division drops an
        // odd pixel, and the value is 0.dp before the first measurement.
        val initialOffset = with(LocalDensity.current) { (fabHeight.value / 2).toDp() }

        Column {
            // The spacer has no content, so statusBarsPadding alone gives it the status bar's
            // height and pushes the Scaffold below that bar.
            Spacer(
                Modifier
                    .statusBarsPadding()
                    .fillMaxWidth()
            )
            // weight(1f) gives the Scaffold all of the Column's height left after the spacer.
            Scaffold(
                modifier = Modifier.weight(1f),
                bottomBar = {
                    BottomAppBar(
                        cutoutShape = MaterialTheme.shapes.small.copy(CornerSize(percent = 50)),
                        contentPadding = rememberInsetsPaddingValues(
                            insets = LocalWindowInsets.current.navigationBars,
                            applyStart = true,
                            applyEnd = true,
                            applyBottom = true
                        )
                    ) {
                        // The route strings here and below must match the destinations declared in
                        // the NavHost, or navigate has no destination to open.
                        IconButton(onClick = { navHostController.navigate("media") }) {
                            Icon(Icons.Default.Home, contentDescription = null)
                        }
                        IconButton(onClick = { navHostController.navigate("dsp") }) {
                            Icon(Icons.Default.Settings, contentDescription = null)
                        }
                    }
                },
                floatingActionButton = {
                    FloatingActionButton(
                        onClick = {},
                        modifier = Modifier
                            .offset { IntOffset(0, modalSheetState.offset.value.roundToInt()) }
                            // the button drags the sheet between its resting anchor (0) and the pulled-up one (1)
                            .swipeable(
                                state = modalSheetState,
                                anchors = mapOf(0F to 0, -sheetContentHeight.value to 1),
                                orientation = Orientation.Vertical,
                                thresholds = { _, _ -> FractionalThreshold(0.3F) }
                            )
                            .onSizeChanged { size -> fabHeight.value = size.height }
                    ) {
                        Icon(Icons.Default.Add, contentDescription = null)
                    }
                },
                isFloatingActionButtonDocked = true,
            ) { scaffoldPaddingValues ->
                val contentHeight = remember { mutableStateOf(0F) }
                // The drawer has no content and gestures are off, so it only serves as the
                // container that is shifted by the offset below. Because the offset lambda reads
                // the swipe state during placement, a drag repositions the content without
                // rebuilding the NavHost.
                ModalDrawer(
                    drawerContent = {},
                    modifier = Modifier
                        .offset {
                            // The sheet height is the drawer's own, so at rest (swipe offset 0)
                            // offsetY = 0 + 800 - 800 = 0 and the drawer stays in place; it moves
                            // up with the drag. Before the first measurement contentHeight is 0,
                            // so the first frame is shifted down by the 1 px sheet height.
                            val offsetY = modalSheetState.offset.value + sheetContentHeight.value - contentHeight.value
                            IntOffset(0, offsetY.roundToInt())
                        }
                        .onSizeChanged { size ->
                            contentHeight.value = size.height.toFloat()
                            // Copying the height here also changes the button's anchor map, so the
                            // pulled-up anchor always sits one content height above rest. With the
                            // 0.3 fractional threshold and an 800 px height, releasing more than
                            // about 240 px up settles on anchor 1.
                            sheetContentHeight.value = contentHeight.value
                        },
                    gesturesEnabled = false
                ) {
                    // The media list is shown first. Both destinations receive the Scaffold
                    // padding, so their content clears the bottom bar.
                    NavHost(navController = navHostController, startDestination = "media") {
                        composable("media") {
                            backLayer(scaffoldPaddingValues, initialOffset, mediaItems)
                        }
                        composable("dsp") {
                            showDspText(scaffoldPaddingValues, initialOffset)
                        }
                    }
                }
            }
        }
    }

    /**
     * Lays out the media route as a backdrop. The top bar's menu button toggles the back layer,
     * and the front layer scrolls the media items.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun backLayer(paddingValues: PaddingValues, offset: Dp, mediaItems: List<MediaBrowserCompat.MediaItem>) {
        // The backdrop starts concealed, so the front layer with the list covers the back layer
        // text at first.
        val backdropState = rememberBackdropScaffoldState(BackdropValue.Concealed)
        val coroutineScope = rememberCoroutineScope()
        BackdropScaffold(
            appBar = {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = {
                            coroutineScope.launch {
                                // reveal and conceal are suspend functions, so the toggle runs in
                                // the composition-scoped coroutine scope. That scope is cancelled
                                // when this composable leaves the screen.
                                if (backdropState.isConcealed) backdropState.reveal() else backdropState.conceal()
                            }
                        }) {
                            Icon(Icons.Default.Menu, contentDescription = null)
                        }
                    }
                )
            },
            backLayerContent = { Text("backLayerContent", Modifier.fillMaxWidth()) },
            frontLayerContent = {
                LazyColumn(contentPadding = paddingValues) {
                    // One row per item, in list order. Rows are recomposed lazily as they scroll
                    // into view.
                    items(mediaItems) { item ->
                        showMediaItem(item)
                    }
                }
            },
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp),
            scaffoldState = backdropState,
        )
    }

    /**
     * Draws one row: square artwork, a title line with the duration, and the artist line below.
     */
    @Composable
    fun showMediaItem(item: MediaBrowserCompat.MediaItem) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { (activity as MainActivity).playUri(item.description.mediaUri) }
        ) {
            // Coil loads the artwork from the item's icon URI and shows the default cover until
            // the image is ready. Crop fills the 64 dp square and trims the overflow.
            Image(
                painter = rememberImagePainter(
                    data = item.description.iconUri,
                    builder = { placeholder(R.drawable.default_cover_small) }
                ),
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(8.dp))
            Column {
                Row(
                    modifier = Modifier.height(32.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = item.description.title.toString(),
                        color = MaterialTheme.colors.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.subtitle2
                    )
                    Spacer(Modifier.width(8.dp))
                    // The duration is read as a double from the extras and truncated to Long, so
                    // 215000.7 becomes 215000. Missing extras or a missing key both give 0 before
                    // formatting.
                    Text(
                        text = MediaUtil.formatDuration(
                            item.description.extras?.getDouble(MediaMetadata.METADATA_KEY_DURATION, 0.0)?.toLong() ?: 0L
                        ),
                        style = MaterialTheme.typography.caption,
                        color = MaterialTheme.colors.onSurface
                    )
                }
                // If the extras or the artist key are missing, getString yields null and the line
                // shows an empty string.
                Text(
                    text = item.description.extras?.getString(MediaMetadata.METADATA_KEY_ARTIST) ?: "",
                    style = MaterialTheme.typography.subtitle2,
                    color = MaterialTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }

    /**
     * Placeholder destination for the "dsp" route; it only shows a fixed label.
     */
    @Composable
    fun showDspText(paddingValues: PaddingValues, offset: Dp) {
        Text(text = "dsp")
    }

    /**
     * Chooses the dark palette when the flag is set, which defaults to the system dark-mode
     * setting, and the light palette otherwise. The choice is re-evaluated whenever the system
     * setting changes.
     */
    @androidx.compose.runtime.Composable
    fun applyTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
        MaterialTheme(
            colors = if (darkTheme) darkColors else lightColors,
            content = content
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A new ComposeView and song state are created each time the fragment's view is recreated.
        val view = ComposeView(requireContext())
        // null means no list has been delivered yet, which the content below uses to show nothing.
        val songs = mutableStateOf<List<MediaBrowserCompat.MediaItem>?>(null)
        // Observing with viewLifecycleOwner stops updates when this view is destroyed. Each
        // emitted list replaces the state, which recomposes the screen.
        MediaUtil.getPurchaseViewModel(requireActivity()).songs.observe(viewLifecycleOwner) { songs.value = it }
        view.setContent {
            applyTheme {
                // Until the library's song list arrives nothing is shown; an empty list shows no rows.
                songs.value?.let { showMediaList(it) }
            }
        }
        return view
    }
}

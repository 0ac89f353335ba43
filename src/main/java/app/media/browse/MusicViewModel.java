package app.media.browse;

import androidx.lifecycle.ViewModel;

public class MusicViewModel extends ViewModel {
}

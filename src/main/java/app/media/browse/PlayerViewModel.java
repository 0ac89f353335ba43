package app.media.browse;

import androidx.lifecycle.ViewModel;

public class PlayerViewModel extends ViewModel {
}

package app.ui;

// Empty marker type taken by the PlaylistNavArgs constructor
public class ReservedPlaceholder {

    public ReservedPlaceholder(){

    }

}

/*
 * Carries one public array of activation server entries.
 */
package com.evrarel.musicplayer.model;

import androidx.annotation.Keep;

@Keep
public class Extras {
    public String[] activationServerList;
}

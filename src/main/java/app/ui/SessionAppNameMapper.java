/*
 * Maps values to app names for audio sessions, with the behavior chosen by kind. Kind 0 turns an
 * AudioSessionData into its app names using the stored Context, kind 1 turns a String into an app
 * label through MediaUtil, and any other kind, including the 2 set by the GlobalEqService
 * constructor, gets the session's app names with the service as target.
 */
package app.ui;

import android.content.Context;

import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.model.AudioSessionData;

import java.util.function.Function;

public final class SessionAppNameMapper implements Function {
	public final int kind;
	public final Object target;

	public SessionAppNameMapper(Context context, int kind) {
		this.kind = kind;
		this.target = context;
	}

	public SessionAppNameMapper(GlobalEqService equalizerService) {
		this.kind = 2;
		this.target = equalizerService;
	}

	@Override
	public final Object apply(Object obj) {
		switch (this.kind) {
			case 0:
				Context context = (Context) this.target;
				AudioSessionData data = (AudioSessionData) obj;
				return data.getAppNamesAsString(context);
			case 1:
				return com.evrarel.musicplayer.util.MediaUtil.getAppLabel((Context) this.target, (String) obj);
			default:
				GlobalEqService globalEqService = (GlobalEqService) this.target;
				AudioSessionData audioSessionData = (AudioSessionData) obj;
				return audioSessionData.getAppNamesAsString(globalEqService);
		}
	}
}

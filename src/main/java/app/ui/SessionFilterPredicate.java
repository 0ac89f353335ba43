/*
 * Filters by kind: kind 0, the shared invalidFilter, passes AudioSessionData that reports itself
 * invalid, and every other kind, including the shared runtimeFilter, passes reflected Executable
 * members named getRuntime.
 */
package app.ui;

import com.evrarel.musicplayer.model.AudioSessionData;

import java.lang.reflect.Executable;
import java.util.function.Predicate;

public final class SessionFilterPredicate implements Predicate {
	public static final SessionFilterPredicate invalidFilter = new SessionFilterPredicate(0);
	public static final SessionFilterPredicate runtimeFilter = new SessionFilterPredicate(1);
	public final int kind;
	
	public SessionFilterPredicate(int kind) { this.kind = kind; }
	
	@Override
	public final boolean test(Object obj) {
		switch (this.kind) {
			case 0:
				return ((AudioSessionData) obj).isInvalid();
			default:
				return ((Executable) obj).getName().equals("getRuntime");
		}
	}
}

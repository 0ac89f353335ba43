// Stand-in for Google sign-in's GoogleSignInOptions (play-services-auth, not served), under the member
// names the code uses: C DEFAULT_SIGN_IN, y/z/A/B scopes; n scopes, o account, q/r flags, s server
// client id, t hosted domain, u extensions, v log session id. It only holds values; nobody signs in.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import signin.SignInExtension;

public class GoogleSignInOptions {
    public static final Scope y = new Scope("email");
    public static final Scope z = new Scope("openid");
    public static final Scope A = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope B = new Scope("https://www.googleapis.com/auth/games");
    public static final GoogleSignInOptions C;

    static {
        ArrayList<Scope> scopes = new ArrayList<>();
        scopes.add(new Scope("profile"));
        // The default options here carry only the profile scope, while the library's
        // DEFAULT_SIGN_IN, built with requestId() and requestProfile(), also requests the openid
        // scope.
        C = new GoogleSignInOptions(3, scopes, null, false, false, false, null, null, new HashMap<>(), null);
    }

    public final int version;
    public final ArrayList<Scope> n;
    public final Account o;
    public final boolean idTokenRequested;
    public final boolean q;
    public final boolean r;
    public final String s;
    public final String t;
    public final ArrayList<SignInExtension> u;
    public final String v;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
                               boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId,
                               String hostedDomain, Map<Integer, SignInExtension> extensions, String logSessionId) {
        this.version = version;
        this.n = scopes;
        this.o = account;
        this.idTokenRequested = idTokenRequested;
        this.q = serverAuthCodeRequested;
        this.r = forceCodeForRefreshToken;
        this.s = serverClientId;
        this.t = hostedDomain;
        this.u = new ArrayList<>(extensions.values());
        this.v = logSessionId;
    }

    public static Map<Integer, SignInExtension> J(List<SignInExtension> extensions) {
        HashMap<Integer, SignInExtension> map = new HashMap<>();
        if (extensions != null) {
            for (SignInExtension extension : extensions) {
                map.put(extension.type, extension);
            }
        }
        return map;
    }
}

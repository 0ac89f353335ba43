// Stand-in for Google sign-in's options extension (GoogleSignInOptionsExtensionParcelable).
package signin;

public class SignInExtension {
    public final int type;

    public SignInExtension(int type) {
        this.type = type;
    }
}

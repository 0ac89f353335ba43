/*
 * Wraps one token string as a value object. Equality compares only the token through
 * EqualityHelper, the hash comes from an array that holds just that token, and toString shows the
 * simple class name with token=value inside braces.
 */
package app.init;

import common.EqualityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class AuthToken {
    public String token;

    public AuthToken(String token) {
        this.token = token;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AuthToken)) {
            return false;
        }
        return EqualityHelper.equal(this.token, ((AuthToken) obj).token);
    }

    /**
     * Hashing a one-element array gives 31 plus the token's hash, or exactly 31 when the token is
     * null.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.token});
    }

    public String toString() {
        Objects.requireNonNull(this, "null reference");
        List arrayList = new ArrayList();
        String str = this.token;
        Objects.requireNonNull("token", "null reference");
        // String.valueOf turns a null token into the text null, so toString does not fail on it;
        // an AuthToken holding abc prints as AuthToken{token=abc}.
        String valueOf = String.valueOf(str);
        StringBuilder stringBuilder = new StringBuilder(((valueOf.length() + 5) + 1));
        stringBuilder.append("token");
        stringBuilder.append("=");
        stringBuilder.append(valueOf);
        arrayList.add(stringBuilder.toString());
        StringBuilder stringBuilder2 = new StringBuilder(100);
        stringBuilder2.append(getClass().getSimpleName());
        stringBuilder2.append('{');
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            stringBuilder2.append((String) arrayList.get(i));
            if (i < size - 1) {
                stringBuilder2.append(", ");
            }
        }
        stringBuilder2.append('}');
        return stringBuilder2.toString();
    }
}

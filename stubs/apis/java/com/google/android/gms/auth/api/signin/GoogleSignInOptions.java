// Stand-in for Google Sign-In's options: records what was requested; the stand-in client always gives id and name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    private final boolean id;
    private final boolean profile;

    GoogleSignInOptions(boolean id, boolean profile) {
        this.id = id;
        this.profile = profile;
    }

    public static final class Builder {
        private boolean id;
        private boolean profile;

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(id, profile);
        }
    }
}

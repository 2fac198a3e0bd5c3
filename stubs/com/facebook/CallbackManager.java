// Stand-in for the Facebook SDK's callback manager (also called by its short name d), because Facebook
// sign-in and sharing can't be had here. The stand-in's sign-in and share answer at once, so no
// activity result is ever theirs.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Always false; the SDK's is true when handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

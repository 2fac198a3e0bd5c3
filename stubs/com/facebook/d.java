// The Facebook callback manager (a stand-in, see CallbackManager) under its short name d.
package com.facebook;

import android.content.Intent;

public class d extends CallbackManager {
    public static class a {
        public static d a() {
            return new d();
        }
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return onActivityResult(requestCode, resultCode, data);
    }
}

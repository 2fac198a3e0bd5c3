// Stand-in for the Facebook SDK's share dialog (called by its short name pu), because Facebook sharing
// can't be had here. It shows nothing: a link share is posted at once to the "feed" of the signed-in
// account (see com.facebook.AccessToken), where Graph requests find it. With nobody signed in it can't
// share.
package android.support.v7;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pu {
    private FacebookCallback<pt.a> callback;

    public pu(Activity activity) {
    }

    public static boolean a(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType) && AccessToken.getCurrentAccessToken() != null;
    }

    public void a(CallbackManager callbackManager, FacebookCallback<pt.a> callback) {
        this.callback = callback;
    }

    public void a(ShareLinkContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onError(new FacebookException("Nobody is signed in to Facebook"));
            return;
        }
        try {
            JSONObject feed = token.account.optJSONObject("feed");
            if (feed == null) {
                token.account.put("feed", feed = new JSONObject().put("data", new JSONArray()));
            }
            JSONArray posts = feed.getJSONArray("data");
            String id = token.account.optString("id") + "_" + (posts.length() + 1);
            posts.put(new JSONObject().put("id", id).put("link", content.contentUrl).put("name", content.contentTitle)
                    .put("description", content.contentDescription).put("picture", content.imageUrl));
            callback.onSuccess(new pt.a(id));
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
        }
    }
}

/*
 * Keeps one process-wide current user, restoring it on demand from the "currentUser" JSON in
 * default shared preferences and caching it in memory. If Gson cannot read that JSON, the fields
 * are read by hand from the short keys "a" to "o". signOut clears the stored track lists, the
 * cached user and the login flags, then opens the onboarding screen as a new task. setContext must
 * be called before the first getUser that finds no cached user, because that path reads
 * preferences through the stored context.
 */
package android.support.v7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixbemex.longboard.ActivityOnboard;
import com.ixbemex.longboard.AppManager;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;

import io.intercom.android.sdk.Intercom;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    private static UserManager instance;
    private User currentUser;
    /**
     * Context used by getUser for preference reads and for saveToken during the manual parse;
     * signOut uses its own argument instead.
     */
    private Context context;

    public static UserManager getInstance() {

        if(instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public User getUser() {

        Log.d("UserManager", "getUser called, user: " + currentUser);

        // Once a user is cached, preferences are not read again; setUser(null) makes the next call
        // reload from storage.
        if(currentUser == null) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String userJSON = preferences.getString("currentUser", null);

            Log.e("UserManager", "userJSON present: " + (userJSON != null));

            // With no stored JSON, currentUser stays null and null is returned.
            if(userJSON != null) {

                //create the user object from this json and keep the reference
                Gson gson = new Gson();
                try {
                    currentUser = gson.fromJson(userJSON, User.class);

                    Log.d("UserManager", "user: " + currentUser);

                } catch (Exception e) {
                    Log.d("UserManager", "couldn't automatically parse user from json, e: " + e);

                    // Fallback path: fields are filled in one by one, so a failure partway leaves
                    // a partly filled user that signOut then sees.
                    currentUser = new User();
                    try {

                        JSONObject jsonObject = new JSONObject(userJSON);
                        currentUser.setSocialToken(jsonObject.optString("socialToken"));
                        currentUser.setEmail(jsonObject.optString("a"));
                        currentUser.setCoverImageUrl(jsonObject.optString("b"));
                        currentUser.setProfileImageUrl(jsonObject.optString("c"));
                        currentUser.setName(jsonObject.optString("d"));
                        currentUser.setSurname(jsonObject.optString("e"));
                        currentUser.setGender(jsonObject.optInt("f"));
                        currentUser.setAvatarId(jsonObject.optInt("g"));
                        currentUser.saveToken(context, jsonObject.optString("h"));
                        currentUser.setRoutesCreated(jsonObject.optInt("i"));
                        currentUser.setRoutesRidden(jsonObject.optInt("j"));
                        currentUser.setAverageSpeed(jsonObject.optDouble("k"));
                        // From here on, getDouble, getString and getLong throw JSONException when
                        // a key is missing or has the wrong type, whereas the opt calls above fall
                        // back to defaults such as "" or 0.
                        currentUser.setTopSpeed(jsonObject.getDouble("l"));
                        currentUser.setDistanceCovered(jsonObject.getDouble("m"));
                        currentUser.setAboutMe(jsonObject.getString("n"));
                        currentUser.setTimestamp(jsonObject.getLong("o"));

                        Log.d("UserManager", "User manually parsed from JSON: " + currentUser);
                    }
                    catch (JSONException e2) {
                        // signOut calls getUser again, but currentUser is already non-null here,
                        // so no second parse happens; signOut then sets it to null and removes
                        // "currentUser", so this call returns null.
                        Log.w("UserManager", "Couldn't manually parse user from json, now signing out the user");

                        //the stored user could not be read back, logout the user
                        signOut(context);
                    }
                }
            }
        }

        return currentUser;
    }
    public void setUser(User user) {

        Log.d("UserManager", "setUser called, user: " + user);

        this.currentUser = user;
    }

    public void signOut(Context context) {

        Log.d("UserManager", "signOut called");

        //check if we have a user logged in and if the type of the user is facebook, if it is, then log out of facebook
        User user = UserManager.getInstance().getUser();

        boolean isRegisteredWithSocialNetwork = false;
        if(user != null) {
            // A user counts as social if the email has no "@" (for example "12345") or a social
            // token is set.
            if ((user.getEmail() != null && !user.getEmail().contains("@"))
                    || user.getSocialToken() != null) {
                isRegisteredWithSocialNetwork = true;
            }
        }
        if(isRegisteredWithSocialNetwork) {

            Log.d("UserManager", "trying to log out from Facebook..");

            //logout of facebook
            LoginManager.getInstance().logOut();

            //sign out event to enable analytics on this action
            AppManager.getInstance().register(new AnalyticsEvent("Sign out").withField("type", "social"));
        }
        else {

            //sign out event to enable analytics on this action
            AppManager.getInstance().register(new AnalyticsEvent("Sign out").withField("type", "am"));
        }

        //now using the dbManager, wipe off everything associated with the user
        DbManager.getInstance().clearDatabase(context);

        // Clearing the cache together with removing "currentUser" below means later getUser calls
        // return null.
        getInstance().setUser(null);

        //reset intercom and set status to logged out
        Intercom.client().reset();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();


        editor.putBoolean("loggedIn", false);

        editor.remove("currentUser");
        // commit writes synchronously, so the logged-out state is stored before the onboarding
        // activity starts.
        editor.commit();

        //redirect to login screen
        Intent intent = new Intent(context, ActivityOnboard.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes the
        // existing back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extraScreenID", 2);
        context.startActivity(intent);
    }
}

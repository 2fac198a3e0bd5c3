package android.support.v7;

import com.google.api.client.json.GenericJson;

/**
 * The user API's answer to a profile edit (UserClient.editProfile). Its keys stay in the GenericJson map.
 */
public final class EditProfileResponse extends GenericJson {
}

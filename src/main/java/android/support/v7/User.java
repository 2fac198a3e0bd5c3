/*
 * Mutable holder for the signed-in user's profile, session tokens and riding totals, with plain
 * getters and setters and no checks. Gson reads and writes it through the fields, not the
 * accessors, so the @SerializedName keys fix the stored format. Renaming an annotated field is
 * harmless, but changing a key, or renaming socialToken, leaves that field unread from JSON stored
 * earlier.
 */
package android.support.v7;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, kept by UserManager and stored as Gson JSON under "currentUser". The JSON keys
 * are "a" to "o" in field order plus "socialToken", the keys UserManager's fallback parser reads.
 * The backend knows a user by the e-mail address (a Facebook user by the Facebook id), so getId()
 * answers the e-mail.
 */
public class User {

    @SerializedName("a") private String email;
    @SerializedName("b") private String coverImageUrl;
    @SerializedName("c") private String profileImageUrl;
    @SerializedName("d") private String name;
    @SerializedName("e") private String surname;
    /**
     * Primitive ints and doubles read as 0 when their key is absent from the JSON.
     */
    @SerializedName("f") private int gender;
    @SerializedName("g") private int avatarId;
    @SerializedName("h") private String token;
    @SerializedName("i") private int routesCreated;
    @SerializedName("j") private int routesRidden;
    @SerializedName("k") private double averageSpeed;
    @SerializedName("l") private double topSpeed;
    @SerializedName("m") private double distanceCovered;
    @SerializedName("n") private String aboutMe;
    /**
     * Boxed, so a missing key leaves it null and getTimestamp() can return null. Callers that
     * unbox it must check first.
     */
    @SerializedName("o") private Long timestamp;
    /**
     * No annotation, so its JSON key is the field name itself.
     */
    private String socialToken;

    public String getId() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public String getToken() {
        return token;
    }

    /** Keeps the session token the backend handed out; the context is the caller's. */
    public void saveToken(Context context, String token) {
        // Only this field is set; nothing is written to storage here.
        this.token = token;
    }

    public int getRoutesCreated() {
        return routesCreated;
    }

    public void setRoutesCreated(int routesCreated) {
        this.routesCreated = routesCreated;
    }

    public int getRoutesRidden() {
        return routesRidden;
    }

    public void setRoutesRidden(int routesRidden) {
        this.routesRidden = routesRidden;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double getTopSpeed() {
        return topSpeed;
    }

    public void setTopSpeed(double topSpeed) {
        this.topSpeed = topSpeed;
    }

    public double getDistanceCovered() {
        return distanceCovered;
    }

    public void setDistanceCovered(double distanceCovered) {
        this.distanceCovered = distanceCovered;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Takes a primitive, so this setter cannot restore the null that a missing key produces.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public void setSocialToken(String socialToken) {
        this.socialToken = socialToken;
    }
}

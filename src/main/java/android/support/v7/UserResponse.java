/*
 * Holds the user API's JSON answer. GenericJson fills each @Key field whose name matches a JSON
 * key and keeps any other keys in its own map. Getters return the parsed values, or null for any
 * key the answer lacked. The class is final and has only one setter.
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * The user API's answer to login, registration and get user: the user's profile and session token,
 * with status "OK", or the error text the caller puts in through setStatus(String).
 */
public final class UserResponse extends GenericJson {

    @Key private String aboutMe;
    @Key private Integer avatarId;
    @Key private Double averageSpeed;
    @Key private String coverImageUrl;
    @Key private Double distanceCovered;
    @Key private String email;
    @Key private Integer gender;
    @Key private String name;
    @Key private String profileImageUrl;
    @Key private Integer routesCreated;
    @Key private Integer routesRidden;
    @Key private String socialToken;
    @Key private String status;
    @Key private String surname;
    @Key @JsonString private Long timestamp;
    @Key private String token;
    @Key private Double topSpeed;

    public Integer getAvatarId() {
        return avatarId;
    }

    public Double getAverageSpeed() {
        return averageSpeed;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public Double getDistanceCovered() {
        return distanceCovered;
    }

    public String getEmail() {
        return email;
    }

    public Integer getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public String getStatus() {
        return status;
    }

    public String getSurname() {
        return surname;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public Double getTopSpeed() {
        return topSpeed;
    }

    public Integer getRoutesCreated() {
        return routesCreated;
    }

    public Integer getRoutesRidden() {
        return routesRidden;
    }

    /**
     * Returns this so it can be chained. The value replaces any status parsed from the server.
     */
    public UserResponse setStatus(String status) {
        this.status = status;
        return this;
    }
}

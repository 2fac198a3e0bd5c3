package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * The user API's answer to login, registration and get user: the user's profile and session token,
 * with status "OK", or the error text the caller puts in through a(String).
 */
public final class arw extends GenericJson {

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

    public Integer a() {
        return avatarId;
    }

    public Double c() {
        return averageSpeed;
    }

    public String e() {
        return coverImageUrl;
    }

    public Double f() {
        return distanceCovered;
    }

    public String g() {
        return email;
    }

    public Integer i() {
        return gender;
    }

    public String k() {
        return name;
    }

    public String l() {
        return profileImageUrl;
    }

    public String m() {
        return aboutMe;
    }

    public String n() {
        return socialToken;
    }

    public String p() {
        return status;
    }

    public String q() {
        return surname;
    }

    public Long r() {
        return timestamp;
    }

    public String s() {
        return token;
    }

    public Double t() {
        return topSpeed;
    }

    public Integer u() {
        return routesCreated;
    }

    public Integer v() {
        return routesRidden;
    }

    public arw a(String status) {
        this.status = status;
        return this;
    }
}

/*
 * Builds and sends the backend's user requests through the Google API client library. A caller
 * makes a UserClient.Builder with a transport, a JSON factory and an optional HTTP initializer,
 * then calls build(). Each factory method creates one request subclass, runs initialize() on it
 * and returns it unsent. The caller may chain optional setters and then calls execute(). Every
 * request reports its HTTP method, a path relative to the service path and the class its JSON
 * answer is parsed into.
 */
package android.support.v7;

import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Client of the backend's user API (service path user/v1/), in the form of the generated TrackClient:
 * login, e-mail and Facebook registration, profile edit and get user. Build it with
 * UserClient.Builder; every request runs with execute().
 */
public class UserClient extends AbstractGoogleJsonClient {

  /**
   * Root URL the Builder passes to the library; setRootUrl on the Builder replaces it.
   */
  public static final String DEFAULT_ROOT_URL = "https://myApplicationId.appspot.com/_ah/api/";

  /**
   * Joined after the root URL, so every request path below resolves under it.
   */
  public static final String DEFAULT_SERVICE_PATH = "user/v1/";

  UserClient(Builder builder) {
    super(builder);
  }

  /** Login with e-mail and password. */
  public Login login(String email, String password) throws IOException {
    Login result = new Login(email, password);
    // initialize applies the builder's GoogleClientRequestInitializer, if one was set, before the
    // request goes back to the caller; nothing is sent until execute().
    initialize(result);
    return result;
  }

  /** Registration with a Facebook account; gender 0 is male, 1 female. */
  public RegisterWithFacebook registerWithFacebook(String id, String firstName, String lastName, int gender)
      throws IOException {
    // Only id is checked for null; the names may be null, and gender is an int, so it is always
    // set.
    RegisterWithFacebook result = new RegisterWithFacebook(id, firstName, lastName, gender);
    initialize(result);
    return result;
  }

  /** Registration with e-mail and password; gender 0 is male, 1 female. */
  public Register register(String email, String password, String name, String surname, int gender)
      throws IOException {
    // email and password must be non-null or the constructor throws NullPointerException; name and
    // surname are not checked.
    Register result = new Register(email, password, name, surname, gender);
    initialize(result);
    return result;
  }

  /** Edit of the user's profile; only the values set on the request change. */
  public EditProfile editProfile(String userId) throws IOException {
    EditProfile result = new EditProfile(userId);
    initialize(result);
    return result;
  }

  /** The user's profile. */
  public GetUser getUser(String userId) throws IOException {
    GetUser result = new GetUser(userId);
    initialize(result);
    return result;
  }

  /** A request of the user API; values without a {placeholder} in the path go in the query. */
  public abstract class Request<T> extends AbstractGoogleJsonClientRequest<T> {

    Request(String method, String path, Class<T> responseClass) {
      // The null content means no request body is sent. Each @Key field of a subclass is then
      // filled into a matching {placeholder} of the path or added to the query.
      super(UserClient.this, method, path, null, responseClass);
    }
  }

  public class Login extends Request<UserResponse> {

    @Key private String email;
    @Key private String password;

    Login(String email, String password) {
      super("POST", "login", UserResponse.class);
      // checkNotNull throws NullPointerException with the given message, so a null argument fails
      // here, before anything is sent.
      this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
      this.password = Preconditions.checkNotNull(password, "Required parameter password must be specified.");
    }
  }

  public class RegisterWithFacebook extends Request<UserResponse> {

    @Key private String id;
    @Key private String firstName;
    @Key private String lastName;
    @Key private Integer gender;
    @Key private String email;
    @Key private String profileImageUrl;
    @Key private String coverImageUrl;

    RegisterWithFacebook(String id, String firstName, String lastName, int gender) {
      // POSTs to registerFacebook and parses the answer as UserResponse.
      super("POST", "registerFacebook", UserResponse.class);
      this.id = Preconditions.checkNotNull(id, "Required parameter id must be specified.");
      this.firstName = firstName;
      this.lastName = lastName;
      this.gender = gender;
    }

    /**
     * Optional value; it stays null unless set, and a null value is not sent.
     */
    public RegisterWithFacebook setEmail(String email) {
      this.email = email;
      return this;
    }

    public RegisterWithFacebook setProfileImageUrl(String profileImageUrl) {
      this.profileImageUrl = profileImageUrl;
      return this;
    }

    public RegisterWithFacebook setCoverImageUrl(String coverImageUrl) {
      this.coverImageUrl = coverImageUrl;
      return this;
    }
  }

  public class Register extends Request<UserResponse> {

    @Key private String email;
    @Key private String password;
    @Key private String name;
    @Key private String surname;
    @Key private Integer gender;
    @Key private String profileImageUrl;

    Register(String email, String password, String name, String surname, int gender) {
      // POSTs to register; the profile image URL is optional and set through setProfileImageUrl.
      super("POST", "register", UserResponse.class);
      this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
      this.password = Preconditions.checkNotNull(password, "Required parameter password must be specified.");
      this.name = name;
      this.surname = surname;
      this.gender = gender;
    }

    public Register setProfileImageUrl(String profileImageUrl) {
      this.profileImageUrl = profileImageUrl;
      return this;
    }
  }

  public class EditProfile extends Request<EditProfileResponse> {

    @Key private String userId;
    @Key private String aboutMe;
    @Key private String profileImageUrl;
    @Key private String coverImageUrl;

    EditProfile(String userId) {
      // The {userId} placeholder is filled from the userId @Key field. For example, userId "42"
      // gives editProfile/42, and aboutMe and the image URLs go in the query.
      super("POST", "editProfile/{userId}", EditProfileResponse.class);
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
    }

    /**
     * Each setter returns this, so calls can be chained before execute().
     */
    public EditProfile setAboutMe(String aboutMe) {
      this.aboutMe = aboutMe;
      return this;
    }

    public EditProfile setProfileImageUrl(String profileImageUrl) {
      this.profileImageUrl = profileImageUrl;
      return this;
    }

    public EditProfile setCoverImageUrl(String coverImageUrl) {
      this.coverImageUrl = coverImageUrl;
      return this;
    }
  }

  public class GetUser extends Request<UserResponse> {

    @Key private String userId;

    GetUser(String userId) {
      // For example, userId "42" makes a GET of user/42 under the service path.
      super("GET", "user/{userId}", UserResponse.class);
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
    }
  }

  /**
   * Builder of UserClient.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // The last argument turns off the legacy data wrapper, so answers are parsed straight into
      // the response class.
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer,
          false);
    }

    /**
     * Overridden only to return Builder instead of the superclass type, so chained calls keep
     * access to build().
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      super.setRootUrl(rootUrl);
      return this;
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
      return this;
    }

    @Override
    public UserClient build() {
      // The client reads its transport, JSON factory, root URL and service path from this builder.
      return new UserClient(this);
    }
  }
}

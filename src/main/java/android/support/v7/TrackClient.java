/*
 * Client for a JSON REST service built on google-api-client. Each public factory method builds one
 * request object, null-checks its required arguments, runs it through initialize and returns it,
 * so the caller can add optional fields and then execute it. Each request's @Key fields fill the
 * placeholders of its REST_PATH template; fields the template does not name are sent as query
 * parameters, and null ones are left out. Builder supplies the default root URL and service path,
 * and the static block rejects unsupported library versions when the class is loaded.
 */
package android.support.v7;

import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;
import java.util.List;

/**
 * Extends the library's JSON client, which supplies the transport, URL assembly and JSON parsing;
 * this class adds only the service's request types and their factory methods.
 */
public class TrackClient extends AbstractGoogleJsonClient {

  // Fails early when the google-api-client in use is older than 1.15.
  static {
    // The check requires the major version to be exactly 1, so a later major version also fails,
    // whatever its minor number. A failure throws IllegalArgumentException during class
    // initialization, with the running version filled into %s.
    com.google.api.client.util.Preconditions.checkArgument(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. You need at least version 1.15 of google-api-client to run version 1.22.0 of the track library.",
        com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://myApplicationId.appspot.com/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "track/v2/";

  /**
   * @param builder builder
   */
  TrackClient(Builder builder) {
    // The constructor is package-private, so outside code gets clients only through Builder.build,
    // which passes the builder's transport, JSON factory, root URL and service path to the base
    // client.
    super(builder);
  }

  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    // The base class applies the GoogleClientRequestInitializer set on the builder, if there is
    // one, to the request; every factory method below calls this before returning, so each request
    // it hands out has that setup applied.
    super.initialize(httpClientRequest);
  }

  /**
   * Creates an {@link AddRouteToFavouritesRequest} and initializes it with this client.
   *
   * @return the request
   */
  public AddRouteToFavouritesRequest addRouteToFavourites(String userId, Long trackId,
      Long timestamp, String token) throws IOException {
    // The constructor throws NullPointerException for the first missing argument before initialize
    // runs, so no half-built request is returned. Example: userId "u1", trackId 7, timestamp 1000
    // and token "t" give POST track/v2/addRouteToFavourites/u1/7/1000/t under the root URL, with
    // no body.
    AddRouteToFavouritesRequest result = new AddRouteToFavouritesRequest(userId, trackId,
        timestamp, token);
    initialize(result);
    return result;
  }

  /**
   * Request classes are inner, non-static classes bound through TrackClient.this to the client
   * that created them; their constructors are protected, so callers normally get them through the
   * factory methods.
   */
  public class AddRouteToFavouritesRequest extends TrackRequest<StatusResponse> {

    /**
     * REST_PATH is relative: the full URL is the root URL, then the service path, then this
     * template after expansion.
     */
    private static final String REST_PATH = "addRouteToFavourites/{userId}/{trackId}/{timestamp}/{token}";

    protected AddRouteToFavouritesRequest(String userId, Long trackId, Long timestamp,
        String token) {
      // The null content argument means this POST carries no body; all four values travel in the
      // path.
      super(TrackClient.this, "POST", REST_PATH, null, StatusResponse.class);
      // checkNotNull returns its argument unchanged, so the check and the assignment happen in one
      // step, and the message names the missing parameter.
      this.userId = Preconditions
          .checkNotNull(userId, "Required parameter userId must be specified.");
      this.trackId = Preconditions
          .checkNotNull(trackId, "Required parameter trackId must be specified.");
      this.timestamp = Preconditions
          .checkNotNull(timestamp, "Required parameter timestamp must be specified.");
      this.token = Preconditions
          .checkNotNull(token, "Required parameter token must be specified.");
    }

    @com.google.api.client.util.Key
    private String userId;

    @com.google.api.client.util.Key
    private Long trackId;

    @com.google.api.client.util.Key
    private Long timestamp;

    @com.google.api.client.util.Key
    private String token;

    @Override
    public AddRouteToFavouritesRequest set(String parameterName, Object value) {
      // set writes the @Key field whose name matches; any other name is stored as an extra entry,
      // which is also sent as a query parameter. The cast only restores the concrete type, so
      // calls can chain.
      return (AddRouteToFavouritesRequest) super.set(parameterName, value);
    }
  }

  /**
   * Creates a {@link DeleteRoutesRequest} and initializes it with this client.
   *
   * @return the request
   */
  public DeleteRoutesRequest deleteRoutes(String userId, String token, List<String> routeIds)
      throws IOException {
    // Example: routeIds ["a", "b"] with userId "u1" and token "t" expand to DELETE
    // routes/u1/t/a,b, because a list in a simple placeholder is joined with commas.
    DeleteRoutesRequest result = new DeleteRoutesRequest(userId, token, routeIds);
    initialize(result);
    return result;
  }

  public class DeleteRoutesRequest extends TrackRequest<DeleteRowsResponse> {

    private static final String REST_PATH = "routes/{userId}/{token}/{routeIds}";

    protected DeleteRoutesRequest(String userId, String token, List<String> routeIds) {
      // No body is sent; the route ids travel only in the path.
      super(TrackClient.this, "DELETE", REST_PATH, null, DeleteRowsResponse.class);
      this.userId = Preconditions
          .checkNotNull(userId, "Required parameter userId must be specified.");
      this.token = Preconditions
          .checkNotNull(token, "Required parameter token must be specified.");
      // Only null is rejected; an empty list is accepted here.
      this.routeIds = Preconditions
          .checkNotNull(routeIds, "Required parameter routeIds must be specified.");
    }

    @com.google.api.client.util.Key
    private String userId;

    @com.google.api.client.util.Key
    private String token;

    @com.google.api.client.util.Key
    private List<String> routeIds;

    @Override
    public DeleteRoutesRequest set(String parameterName, Object value) {
      return (DeleteRoutesRequest) super.set(parameterName, value);
    }
  }

  /**
   * Creates a {@link GetFilteredTracksRequest} and initializes it with this client.
   *
   * @return the request
   */
  public GetFilteredTracksRequest getFilteredTracks(String token, String userId)
      throws IOException {
    // Only token and userId are required; filters are added afterwards with the setters.
    GetFilteredTracksRequest result = new GetFilteredTracksRequest(token, userId);
    initialize(result);
    return result;
  }

  public class GetFilteredTracksRequest extends TrackRequest<TrackSearchResponse> {

    private static final String REST_PATH = "getFilteredTracksSimpleDetails";

    protected GetFilteredTracksRequest(String token, String userId) {
      super(TrackClient.this, "GET", REST_PATH, null, TrackSearchResponse.class);
      this.token = Preconditions
          .checkNotNull(token, "Required parameter token must be specified.");
      this.userId = Preconditions
          .checkNotNull(userId, "Required parameter userId must be specified.");
    }

    @com.google.api.client.util.Key
    private String token;

    @com.google.api.client.util.Key
    private String userId;

    /**
     * radius, trackLength and trackDuration have no typed setter; they can still be filled through
     * set with the field name, for example set("radius", 5.0).
     */
    @com.google.api.client.util.Key
    private Double radius;

    @com.google.api.client.util.Key
    private String countryCode;

    /**
     * Only countryCode, latitude and longitude have getters; the other optional fields can be
     * written but not read back through typed methods.
     */
    public String getCountryCode() {
      return countryCode;
    }

    public GetFilteredTracksRequest setCountryCode(String countryCode) {
      this.countryCode = countryCode;
      return this;
    }

    @com.google.api.client.util.Key
    private Double latitude;

    public Double getLatitude() {
      return latitude;
    }

    /**
     * Each optional setter returns this, so calls chain, for example
     * setLatitude(1.0).setLongitude(2.0); setting null again removes the parameter from the query.
     */
    public GetFilteredTracksRequest setLatitude(Double latitude) {
      this.latitude = latitude;
      return this;
    }

    @com.google.api.client.util.Key
    private Double longitude;

    public Double getLongitude() {
      return longitude;
    }

    public GetFilteredTracksRequest setLongitude(Double longitude) {
      this.longitude = longitude;
      return this;
    }

    @com.google.api.client.util.Key
    private String trackTypeName;

    public GetFilteredTracksRequest setTrackTypeName(String trackTypeName) {
      this.trackTypeName = trackTypeName;
      return this;
    }

    @com.google.api.client.util.Key
    private Float topSpeed;

    public GetFilteredTracksRequest setTopSpeed(Float topSpeed) {
      this.topSpeed = topSpeed;
      return this;
    }

    /**
     * trackLength is a Double here, while the save request uses a Float under the same name.
     */
    @com.google.api.client.util.Key
    private Double trackLength;

    @com.google.api.client.util.Key
    private Long trackDuration;

    @com.google.api.client.util.Key
    private Integer difficulty;

    public GetFilteredTracksRequest setDifficulty(Integer difficulty) {
      this.difficulty = difficulty;
      return this;
    }

    /**
     * includeExplorable is a Boolean, so leaving it null sends nothing, which differs from sending
     * false.
     */
    @com.google.api.client.util.Key
    private Boolean includeExplorable;

    public GetFilteredTracksRequest setIncludeExplorable(Boolean includeExplorable) {
      this.includeExplorable = includeExplorable;
      return this;
    }

    @Override
    public GetFilteredTracksRequest set(String parameterName, Object value) {
      return (GetFilteredTracksRequest) super.set(parameterName, value);
    }
  }

  /**
   * Creates a {@link GetTrackRequest} and initializes it with this client.
   *
   * @return the request
   */
  public GetTrackRequest getTrack(Long trackId) throws IOException {
    GetTrackRequest result = new GetTrackRequest(trackId);
    initialize(result);
    return result;
  }

  public class GetTrackRequest extends TrackRequest<TrackInfoResponse> {

    /**
     * trackId has no placeholder in this path, so it is sent as a query parameter: getTrack(42)
     * requests getTrack?trackId=42.
     */
    private static final String REST_PATH = "getTrack";

    protected GetTrackRequest(Long trackId) {
      super(TrackClient.this, "GET", REST_PATH, null, TrackInfoResponse.class);
      this.trackId = Preconditions
          .checkNotNull(trackId, "Required parameter trackId must be specified.");
    }

    /**
     * The constructor rejects null, but set("trackId", null) can still clear the field afterwards,
     * and the URL then has no trackId.
     */
    @com.google.api.client.util.Key
    private Long trackId;

    @Override
    public GetTrackRequest set(String parameterName, Object value) {
      return (GetTrackRequest) super.set(parameterName, value);
    }
  }

  /**
   * Creates a {@link TrackCreatedAndDrivenRequest} and initializes it with this client.
   *
   * @return the request
   */
  public TrackCreatedAndDrivenRequest trackCreatedAndDriven(String userId, String token)
      throws IOException {
    TrackCreatedAndDrivenRequest result = new TrackCreatedAndDrivenRequest(userId, token);
    initialize(result);
    return result;
  }

  public class TrackCreatedAndDrivenRequest extends TrackRequest<UserTracksResponse> {

    private static final String REST_PATH = "trackcreatedanddrivenresponse/{userId}/{token}";

    protected TrackCreatedAndDrivenRequest(String userId, String token) {
      // GET with userId and token in the path, for example trackcreatedanddrivenresponse/u1/t, and
      // no query parameters unless some are added through set.
      super(TrackClient.this, "GET", REST_PATH, null, UserTracksResponse.class);
      this.userId = Preconditions
          .checkNotNull(userId, "Required parameter userId must be specified.");
      this.token = Preconditions
          .checkNotNull(token, "Required parameter token must be specified.");
    }

    @com.google.api.client.util.Key
    private String userId;

    @com.google.api.client.util.Key
    private String token;

    @Override
    public TrackCreatedAndDrivenRequest set(String parameterName, Object value) {
      return (TrackCreatedAndDrivenRequest) super.set(parameterName, value);
    }
  }

  /**
   * Creates a {@link DeleteFavouriteRouteRequest} and initializes it with this client.
   *
   * @return the request
   */
  public DeleteFavouriteRouteRequest deleteFavouriteRoute(String userId, Long trackId,
      String token) throws IOException {
    // Example: deleteFavouriteRoute("u1", 7L, "t") yields DELETE routetofavourites/u1/7/t.
    DeleteFavouriteRouteRequest result = new DeleteFavouriteRouteRequest(userId, trackId, token);
    initialize(result);
    return result;
  }

  public class DeleteFavouriteRouteRequest extends TrackRequest<StatusResponse> {

    /**
     * Same shape as addRouteToFavourites, but uses DELETE and takes no timestamp.
     */
    private static final String REST_PATH = "routetofavourites/{userId}/{trackId}/{token}";

    protected DeleteFavouriteRouteRequest(String userId, Long trackId, String token) {
      super(TrackClient.this, "DELETE", REST_PATH, null, StatusResponse.class);
      this.userId = Preconditions
          .checkNotNull(userId, "Required parameter userId must be specified.");
      this.trackId = Preconditions
          .checkNotNull(trackId, "Required parameter trackId must be specified.");
      this.token = Preconditions
          .checkNotNull(token, "Required parameter token must be specified.");
    }

    @com.google.api.client.util.Key
    private String userId;

    @com.google.api.client.util.Key
    private Long trackId;

    @com.google.api.client.util.Key
    private String token;

    @Override
    public DeleteFavouriteRouteRequest set(String parameterName, Object value) {
      return (DeleteFavouriteRouteRequest) super.set(parameterName, value);
    }
  }

  /**
   * Creates a {@link SaveNewTrackRequest} and initializes it with this client.
   *
   * @param content the {@link LocationListResponse}
   * @return the request
   */
  public SaveNewTrackRequest saveNewTrack(String userId, String trackType, String token,
      String name, Long timestamp, Float trackLength, Long trackDuration,
      LocationListResponse content) throws IOException {
    // Seven required values go into the path, and content becomes the JSON request body; content
    // is not null-checked, unlike the path values.
    SaveNewTrackRequest result = new SaveNewTrackRequest(userId, trackType, token, name, timestamp,
        trackLength, trackDuration, content);
    initialize(result);
    return result;
  }

  public class SaveNewTrackRequest extends TrackRequest<TrackIdResponse> {

    /**
     * Example: name "Hill run" is percent-encoded as Hill%20run inside its path segment, and
     * trackLength 2.5 is written as 2.5; optional fields set later go to the query string.
     */
    private static final String REST_PATH = "saveNewTrack/{userId}/{trackType}/{token}/{name}/{timestamp}/{trackLength}/{trackDuration}";

    protected SaveNewTrackRequest(String userId, String trackType, String token, String name,
        Long timestamp, Float trackLength, Long trackDuration, LocationListResponse content) {
      // Passing content to the base constructor makes it the POST body, serialized with the
      // client's JSON factory.
      super(TrackClient.this, "POST", REST_PATH, content, TrackIdResponse.class);
      // The checks run in declaration order, so when several arguments are null the exception
      // names the first, for example userId before token.
      this.userId = Preconditions
          .checkNotNull(userId, "Required parameter userId must be specified.");
      this.trackType = Preconditions
          .checkNotNull(trackType, "Required parameter trackType must be specified.");
      this.token = Preconditions
          .checkNotNull(token, "Required parameter token must be specified.");
      this.name = Preconditions
          .checkNotNull(name, "Required parameter name must be specified.");
      this.timestamp = Preconditions
          .checkNotNull(timestamp, "Required parameter timestamp must be specified.");
      this.trackLength = Preconditions
          .checkNotNull(trackLength, "Required parameter trackLength must be specified.");
      this.trackDuration = Preconditions
          .checkNotNull(trackDuration, "Required parameter trackDuration must be specified.");
    }

    @com.google.api.client.util.Key
    private String userId;

    @com.google.api.client.util.Key
    private String trackType;

    @com.google.api.client.util.Key
    private String token;

    @com.google.api.client.util.Key
    private String name;

    @com.google.api.client.util.Key
    private Long timestamp;

    @com.google.api.client.util.Key
    private Float trackLength;

    @com.google.api.client.util.Key
    private Long trackDuration;

    /**
     * None of the optional fields from rating onward is named in REST_PATH, so each is sent as a
     * query parameter and left out while null.
     */
    @com.google.api.client.util.Key
    private Double rating;

    /**
     * rating is a Double, unlike the Integer fields difficulty, roadQuality and traffic further
     * down.
     */
    public SaveNewTrackRequest setRating(Double rating) {
      this.rating = rating;
      return this;
    }

    @com.google.api.client.util.Key
    private String countryCode;

    public SaveNewTrackRequest setCountryCode(String countryCode) {
      this.countryCode = countryCode;
      return this;
    }

    @com.google.api.client.util.Key
    private String municipality;

    public SaveNewTrackRequest setMunicipality(String municipality) {
      this.municipality = municipality;
      return this;
    }

    @com.google.api.client.util.Key
    private String street;

    public SaveNewTrackRequest setStreet(String street) {
      this.street = street;
      return this;
    }

    @com.google.api.client.util.Key
    private String mapThumbnailUrl;

    public SaveNewTrackRequest setMapThumbnailUrl(String mapThumbnailUrl) {
      this.mapThumbnailUrl = mapThumbnailUrl;
      return this;
    }

    @com.google.api.client.util.Key
    private Float averageSpeed;

    public SaveNewTrackRequest setAverageSpeed(Float averageSpeed) {
      this.averageSpeed = averageSpeed;
      return this;
    }

    /**
     * Optional
     */
    @com.google.api.client.util.Key
    private String additionalInfo;

    /**
     * additionalInfo, like other free text here, travels in the query string, so long text
     * lengthens the URL rather than the JSON body.
     */
    public SaveNewTrackRequest setAdditionalInfo(String additionalInfo) {
      this.additionalInfo = additionalInfo;
      return this;
    }

    /**
     * Optional
     */
    @com.google.api.client.util.Key
    private Integer roadQuality;

    public SaveNewTrackRequest setRoadQuality(Integer roadQuality) {
      this.roadQuality = roadQuality;
      return this;
    }

    /**
     * Optional
     */
    @com.google.api.client.util.Key
    private Boolean shouldBeExplored;

    public SaveNewTrackRequest setShouldBeExplored(Boolean shouldBeExplored) {
      this.shouldBeExplored = shouldBeExplored;
      return this;
    }

    /**
     * Optional
     */
    @com.google.api.client.util.Key
    private String city;

    public SaveNewTrackRequest setCity(String city) {
      this.city = city;
      return this;
    }

    /**
     * Optional
     */
    @com.google.api.client.util.Key
    private Integer difficulty;

    public SaveNewTrackRequest setDifficulty(Integer difficulty) {
      this.difficulty = difficulty;
      return this;
    }

    /**
     * Optional
     */
    @com.google.api.client.util.Key
    private Integer traffic;

    public SaveNewTrackRequest setTraffic(Integer traffic) {
      this.traffic = traffic;
      return this;
    }

    /**
     * Optional
     */
    @com.google.api.client.util.Key
    private Float topSpeed;

    public SaveNewTrackRequest setTopSpeed(Float topSpeed) {
      this.topSpeed = topSpeed;
      return this;
    }

    @com.google.api.client.util.Key
    private String country;

    public SaveNewTrackRequest setCountry(String country) {
      this.country = country;
      return this;
    }

    /**
     * Optional
     */
    @com.google.api.client.util.Key
    private Boolean isVisible;

    /**
     * A null isVisible leaves the parameter out entirely, while false sends isVisible=false.
     */
    public SaveNewTrackRequest setIsVisible(Boolean isVisible) {
      this.isVisible = isVisible;
      return this;
    }

    /**
     * Optional
     */
    @com.google.api.client.util.Key
    private String featuredLocationDescription;

    public SaveNewTrackRequest setFeaturedLocationDescription(String featuredLocationDescription) {
      this.featuredLocationDescription = featuredLocationDescription;
      return this;
    }

    @Override
    public SaveNewTrackRequest set(String parameterName, Object value) {
      return (SaveNewTrackRequest) super.set(parameterName, value);
    }
  }

  /**
   * Creates a {@link SaveRideToHistoryRequest} and initializes it with this client.
   *
   * @return the request
   */
  public SaveRideToHistoryRequest saveRideToHistory(String userId, Long trackId, Long timestamp,
      Long trackDuration, String token, Double topSpeed, Double averageSpeed) throws IOException {
    SaveRideToHistoryRequest result = new SaveRideToHistoryRequest(userId, trackId, timestamp,
        trackDuration, token, topSpeed, averageSpeed);
    initialize(result);
    return result;
  }

  public class SaveRideToHistoryRequest extends TrackRequest<StatusResponse> {

    /**
     * Example: topSpeed 88.5 and averageSpeed 40.0 become the last two path segments, 88.5/40.0,
     * after the token.
     */
    private static final String REST_PATH = "saveRideToHistory/{userId}/{trackId}/{timestamp}/{trackDuration}/{token}/{topSpeed}/{averageSpeed}";

    protected SaveRideToHistoryRequest(String userId, Long trackId, Long timestamp,
        Long trackDuration, String token, Double topSpeed, Double averageSpeed) {
      super(TrackClient.this, "POST", REST_PATH, null, StatusResponse.class);
      this.userId = Preconditions
          .checkNotNull(userId, "Required parameter userId must be specified.");
      this.trackId = Preconditions
          .checkNotNull(trackId, "Required parameter trackId must be specified.");
      this.timestamp = Preconditions
          .checkNotNull(timestamp, "Required parameter timestamp must be specified.");
      this.trackDuration = Preconditions
          .checkNotNull(trackDuration, "Required parameter trackDuration must be specified.");
      this.token = Preconditions
          .checkNotNull(token, "Required parameter token must be specified.");
      // The speeds are Doubles here, while SaveNewTrackRequest takes Float topSpeed and
      // averageSpeed, so callers of the two methods pass different types.
      this.topSpeed = Preconditions
          .checkNotNull(topSpeed, "Required parameter topSpeed must be specified.");
      this.averageSpeed = Preconditions
          .checkNotNull(averageSpeed, "Required parameter averageSpeed must be specified.");
    }

    @com.google.api.client.util.Key
    private String userId;

    @com.google.api.client.util.Key
    private Long trackId;

    @com.google.api.client.util.Key
    private Long timestamp;

    @com.google.api.client.util.Key
    private Long trackDuration;

    @com.google.api.client.util.Key
    private String token;

    @com.google.api.client.util.Key
    private Double topSpeed;

    @com.google.api.client.util.Key
    private Double averageSpeed;

    /**
     * The three review fields are optional and go to the query string only when set.
     */
    @com.google.api.client.util.Key
    private String reviewDecription;

    public SaveRideToHistoryRequest setReviewDecription(String reviewDecription) {
      this.reviewDecription = reviewDecription;
      return this;
    }

    @com.google.api.client.util.Key
    private Double reviewRating;

    public SaveRideToHistoryRequest setReviewRating(Double reviewRating) {
      this.reviewRating = reviewRating;
      return this;
    }

    @com.google.api.client.util.Key
    private String reviewTitle;

    public SaveRideToHistoryRequest setReviewTitle(String reviewTitle) {
      this.reviewTitle = reviewTitle;
      return this;
    }

    @Override
    public SaveRideToHistoryRequest set(String parameterName, Object value) {
      return (SaveRideToHistoryRequest) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link TrackClient}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // Passes the default root URL and service path, so requests resolve under track/v2/ unless
      // withRootUrl or withServicePath override them. The final false turns off the legacy data
      // wrapper, so JSON bodies are not nested inside an outer data object.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link TrackClient}. */
    public TrackClient build() {
      // Each build creates a new client from the builder's settings at that moment.
      return new TrackClient(this);
    }

    public Builder withRootUrl(String value) {
      // Calls super.setRootUrl: setRootUrl is overridden below to come back here, so an unqualified call
      // would recurse without end.
      return (Builder) super.setRootUrl(value);
    }

    public Builder withServicePath(String value) {
      // Calls super.setServicePath for the same reason; setServicePath routes back to this method.
      return (Builder) super.setServicePath(value);
    }

    /**
     * setRootUrl ends in withRootUrl, setServicePath in withServicePath, so each returns this
     * Builder whatever type it is called through.
     */
    @Override
    public Builder setRootUrl(String value) {
      return withRootUrl(value);
    }

    @Override
    public Builder setServicePath(String value) {
      return withServicePath(value);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      // The initializer given here is applied by initialize to every request from the factory
      // methods; the cast keeps chaining on this Builder type.
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}

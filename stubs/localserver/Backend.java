/*
 * Answers the app's calls from memory: user() and track() join the method with the first path
 * segment (track() adds the segment count) and branch on it, throwing ApiError 404 for an unknown
 * call or record and 401, 403 or 409 when a token, login or registration check fails. One nextId
 * counter numbers users, tracks, rides and favourites alike. Users are keyed by email, or by the
 * id sent with registerFacebook; tracks by id, in the order saved. Deleting a track also drops its
 * rides and favourites.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the app's backend, which can't be had here (see LocalServer): users,
 * tracks with their locations, rides with reviews, and favourites, kept in plain maps and lists.
 * Paths and JSON keys are those of TrackClient, UserClient and the models; Long values marked @JsonString in
 * the models travel as strings. Callers hold the lock on this object.
 */
final class Backend {

    /** An error answer: {"error":{"code":..,"message":".."}} with this HTTP status. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class User {
        String email, password, name, surname, profileImageUrl, coverImageUrl, aboutMe, socialToken, token;
        int gender;
        long id, timestamp;
    }

    private static final class Track {
        long id, timestamp, trackDuration;
        String creator, name, type, countryCode, country, municipality, street, city, mapThumbnailUrl,
                additionalInfo, featuredLocationDescription;
        double trackLength;
        Double rating;
        Float averageSpeed, topSpeed;
        Integer roadQuality, difficulty, traffic;
        boolean shouldBeExplored, visible = true;
        JsonArray locations = new JsonArray();
    }

    private static final class Ride {
        long id, trackId, timestamp, trackDuration;
        String user, reviewTitle, reviewDescription;
        double topSpeed, averageSpeed;
        Double reviewRating;
    }

    private static final class Favourite {
        long id, trackId, timestamp;
        String user;
    }

    /** The backend's track types, by the ids the app sends for them. */
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("5712536552865792", "Downhill");
        TYPES.put("5646239437684736", "Cruise");
        TYPES.put("5636318331666432", "Freeride");
        TYPES.put("5769015641243648", "Freestyle");
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<Long, Track> tracks = new LinkedHashMap<>();
    private final List<Ride> rides = new ArrayList<>();
    private final List<Favourite> favourites = new ArrayList<>();
    private long nextId = 1;

    // ---- user API (user/v1) ----

    JsonObject user(String method, String[] path, Map<String, String> query) {
        String call = method + " " + path[0];
        if (call.equals("POST login")) {
            User user = users.get(query.get("email"));
            if (user != null && user.password == null) {
                throw new ApiError(403, "Facebook login needed");
            }
            if (user == null || !user.password.equals(query.get("password"))) {
                throw new ApiError(403, "Invalid credentials");
            }
            return userJson(user);
        } else if (call.equals("POST register")) {
            if (users.containsKey(query.get("email"))) {
                throw new ApiError(409, "Email already used");
            }
            User user = newUser(query.get("email"), query.get("name"), query.get("surname"), query.get("gender"));
            user.password = query.get("password");
            user.profileImageUrl = query.get("profileImageUrl");
            return userJson(user);
        } else if (call.equals("POST registerFacebook")) {
            User user = users.get(query.get("id"));
            if (user == null) {
                user = newUser(query.get("id"), query.get("firstName"), query.get("lastName"), query.get("gender"));
                user.socialToken = query.get("id");
                user.profileImageUrl = query.get("profileImageUrl");
                user.coverImageUrl = query.get("coverImageUrl");
            }
            return userJson(user);
        } else if (call.equals("POST editProfile") && path.length == 2) {
            User user = existingUser(path[1]);
            user.aboutMe = query.containsKey("aboutMe") ? query.get("aboutMe") : user.aboutMe;
            user.profileImageUrl = query.containsKey("profileImageUrl") ? query.get("profileImageUrl") : user.profileImageUrl;
            user.coverImageUrl = query.containsKey("coverImageUrl") ? query.get("coverImageUrl") : user.coverImageUrl;
            return status();
        } else if (call.equals("GET user") && path.length == 2) {
            return userJson(existingUser(path[1]));
        } else if (call.equals("GET search")) {
            // People search: the riders whose full name contains the query, ignoring case.
            JsonArray items = new JsonArray();
            String term = query.get("query").toLowerCase(Locale.ROOT);
            for (User user : users.values()) {
                String name = user.name + " " + user.surname;
                if (name.toLowerCase(Locale.ROOT).contains(term)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", user.id);
                    item.addProperty("name", name);
                    items.add(item);
                }
            }
            JsonObject answer = status();
            answer.add("items", items);
            return answer;
        }
        throw new ApiError(404, "No such call: " + call);
    }

    private User newUser(String email, String name, String surname, String gender) {
        User user = new User();
        user.email = email;
        user.name = name;
        user.surname = surname;
        user.gender = gender == null ? 0 : Integer.parseInt(gender);
        user.id = nextId++;
        user.token = UUID.randomUUID().toString();
        user.timestamp = System.currentTimeMillis();
        users.put(email, user);
        return user;
    }

    private User existingUser(String id) {
        User user = users.get(id);
        if (user == null) {
            throw new ApiError(404, "No such user");
        }
        return user;
    }

    /** The user's profile, session token and figures computed from the user's tracks and rides. */
    private JsonObject userJson(User user) {
        int created = 0, ridden = 0;
        double speedSum = 0, topSpeed = 0, distance = 0;
        for (Track track : tracks.values()) {
            created += user.email.equals(track.creator) ? 1 : 0;
        }
        for (Ride ride : rides) {
            if (user.email.equals(ride.user)) {
                ridden++;
                speedSum += ride.averageSpeed;
                topSpeed = Math.max(topSpeed, ride.topSpeed);
                distance += tracks.get(ride.trackId).trackLength;
            }
        }
        JsonObject json = status();
        json.addProperty("email", user.email);
        json.addProperty("name", user.name);
        json.addProperty("surname", user.surname);
        json.addProperty("gender", user.gender);
        json.addProperty("avatarId", 0);
        json.addProperty("profileImageUrl", user.profileImageUrl);
        json.addProperty("coverImageUrl", user.coverImageUrl);
        json.addProperty("aboutMe", user.aboutMe);
        json.addProperty("socialToken", user.socialToken);
        json.addProperty("token", user.token);
        json.addProperty("timestamp", String.valueOf(user.timestamp));
        json.addProperty("routesCreated", created);
        json.addProperty("routesRidden", ridden);
        json.addProperty("averageSpeed", ridden == 0 ? 0 : speedSum / ridden);
        json.addProperty("topSpeed", topSpeed);
        json.addProperty("distanceCovered", distance);
        return json;
    }

    // ---- track API (track/v2) ----

    JsonObject track(String method, String[] path, Map<String, String> query, JsonObject content) {
        String call = method + " " + path[0] + " " + path.length;
        switch (call) {
            case "POST saveNewTrack 8":
                return saveNewTrack(path, query, content);
            case "GET getTrack 1":
                return trackInfo(existingTrack(Long.parseLong(query.get("trackId"))));
            case "GET getFilteredTracksSimpleDetails 1":
                auth(query.get("token"), query.get("userId"));
                return filteredTracks(query);
            case "GET trackcreatedanddrivenresponse 3":
                auth(path[2], null);
                return createdAndDriven(path[1]);
            case "POST addRouteToFavourites 5": {
                auth(path[4], path[1]);
                Favourite favourite = new Favourite();
                favourite.id = nextId++;
                favourite.user = path[1];
                favourite.trackId = existingTrack(Long.parseLong(path[2])).id;
                favourite.timestamp = Long.parseLong(path[3]);
                removeFavourite(favourite.user, favourite.trackId);
                favourites.add(favourite);
                return status();
            }
            case "DELETE routetofavourites 4":
                auth(path[3], path[1]);
                if (!removeFavourite(path[1], Long.parseLong(path[2]))) {
                    throw new ApiError(404, "No such favourite");
                }
                return status();
            case "DELETE routes 4": {
                auth(path[2], path[1]);
                int deleted = 0;
                for (String id : path[3].split(",")) {
                    Track track = tracks.get(Long.parseLong(id));
                    if (track != null && track.creator.equals(path[1])) {
                        deleteTrack(track.id);
                        deleted++;
                    }
                }
                JsonObject answer = status();
                answer.addProperty("numOfRowsDeleted", deleted);
                return answer;
            }
            case "POST saveRideToHistory 8": {
                auth(path[5], path[1]);
                Ride ride = addRide(path[1], existingTrack(Long.parseLong(path[2])).id, Long.parseLong(path[3]),
                        Long.parseLong(path[4]), Double.parseDouble(path[6]), Double.parseDouble(path[7]));
                ride.reviewTitle = query.get("reviewTitle");
                ride.reviewDescription = query.get("reviewDecription");
                ride.reviewRating = number(query.get("reviewRating"));
                return status();
            }
            default:
                throw new ApiError(404, "No such call: " + method + " " + path[0]);
        }
    }

    /** The user whose session the token is; with a userId, it must be that user's session. */
    private void auth(String token, String userId) {
        for (User user : users.values()) {
            if (user.token.equals(token) && (userId == null || user.email.equals(userId))) {
                return;
            }
        }
        throw new ApiError(401, "Invalid token");
    }

    private Track existingTrack(long id) {
        Track track = tracks.get(id);
        if (track == null) {
            throw new ApiError(404, "No such track");
        }
        return track;
    }

    private JsonObject saveNewTrack(String[] path, Map<String, String> query, JsonObject content) {
        auth(path[3], path[1]);
        Track track = new Track();
        track.id = nextId++;
        track.creator = path[1];
        track.type = TYPES.containsKey(path[2]) ? TYPES.get(path[2]) : path[2];
        track.name = path[4];
        track.timestamp = Long.parseLong(path[5]);
        track.trackLength = Double.parseDouble(path[6]);
        track.trackDuration = Long.parseLong(path[7]);
        if (content != null && content.has("locations")) {
            track.locations = content.getAsJsonArray("locations");
        }
        track.rating = number(query.get("rating"));
        track.countryCode = query.get("countryCode");
        track.country = query.get("country");
        track.municipality = query.get("municipality");
        track.street = query.get("street");
        track.city = query.get("city");
        track.mapThumbnailUrl = query.get("mapThumbnailUrl");
        track.additionalInfo = query.get("additionalInfo");
        track.featuredLocationDescription = query.get("featuredLocationDescription");
        track.averageSpeed = query.containsKey("averageSpeed") ? Float.valueOf(query.get("averageSpeed")) : null;
        track.topSpeed = query.containsKey("topSpeed") ? Float.valueOf(query.get("topSpeed")) : null;
        track.roadQuality = query.containsKey("roadQuality") ? Integer.valueOf(query.get("roadQuality")) : null;
        track.difficulty = query.containsKey("difficulty") ? Integer.valueOf(query.get("difficulty")) : null;
        track.traffic = query.containsKey("traffic") ? Integer.valueOf(query.get("traffic")) : null;
        track.shouldBeExplored = Boolean.parseBoolean(query.get("shouldBeExplored"));
        track.visible = !"false".equals(query.get("isVisible"));
        tracks.put(track.id, track);
        if (track.averageSpeed != null && track.averageSpeed > 0) {
            // A recorded route (a pinned one has no speed) is also its creator's first ride.
            addRide(track.creator, track.id, track.timestamp, track.trackDuration,
                    track.topSpeed == null ? 0 : track.topSpeed, track.averageSpeed);
        }
        JsonObject answer = status();
        answer.addProperty("trackId", String.valueOf(track.id));
        return answer;
    }

    /** Keeps a new ride of the user on the track and gives it back. */
    private Ride addRide(String user, long trackId, long timestamp, long trackDuration, double topSpeed, double averageSpeed) {
        Ride ride = new Ride();
        ride.id = nextId++;
        ride.user = user;
        ride.trackId = trackId;
        ride.timestamp = timestamp;
        ride.trackDuration = trackDuration;
        ride.topSpeed = topSpeed;
        ride.averageSpeed = averageSpeed;
        rides.add(ride);
        return ride;
    }

    private JsonObject trackInfo(Track track) {
        User creator = users.get(track.creator);
        JsonObject details = new JsonObject();
        details.addProperty("id", String.valueOf(track.id));
        details.addProperty("name", track.name);
        details.addProperty("trackTypeName", track.type);
        details.addProperty("timestamp", String.valueOf(track.timestamp));
        details.addProperty("trackDuration", String.valueOf(track.trackDuration));
        details.addProperty("trackLength", track.trackLength);
        details.add("trackLocations", track.locations);
        details.addProperty("creatorId", track.creator);
        details.addProperty("creatorName", creator == null ? null : creator.name + " " + creator.surname);
        details.addProperty("creatorGender", creator == null ? null : creator.gender);
        details.addProperty("creatorProfileImageUrl", creator == null ? null : creator.profileImageUrl);
        details.addProperty("rating", rating(track));
        details.addProperty("countryCode", track.countryCode);
        details.addProperty("country", track.country);
        details.addProperty("municipality", track.municipality);
        details.addProperty("street", track.street);
        details.addProperty("city", track.city);
        details.addProperty("mapThumbnailUrl", track.mapThumbnailUrl);
        details.addProperty("additionalInfo", track.additionalInfo);
        details.addProperty("featuredLocationDescription", track.featuredLocationDescription);
        details.addProperty("averageSpeed", track.averageSpeed);
        details.addProperty("topSpeed", track.topSpeed);
        details.addProperty("roadQuality", track.roadQuality);
        details.addProperty("difficulty", track.difficulty);
        details.addProperty("traffic", track.traffic);
        details.addProperty("shouldBeExplored", track.shouldBeExplored);
        details.addProperty("visible", track.visible);
        JsonArray reviews = new JsonArray();
        for (Ride ride : rides) {
            if (ride.trackId == track.id && (ride.reviewRating != null || ride.reviewTitle != null || ride.reviewDescription != null)) {
                JsonObject review = person(ride.user);
                review.addProperty("id", String.valueOf(ride.id));
                review.addProperty("timestamp", String.valueOf(ride.timestamp));
                review.addProperty("preferenceValue", ride.reviewRating);
                review.addProperty("reviewTitle", ride.reviewTitle);
                review.addProperty("reviewDescription", ride.reviewDescription);
                reviews.add(review);
            }
        }
        JsonArray marks = new JsonArray();
        for (Favourite favourite : favourites) {
            if (favourite.trackId == track.id) {
                JsonObject mark = person(favourite.user);
                mark.addProperty("id", String.valueOf(favourite.id));
                mark.addProperty("timestamp", String.valueOf(favourite.timestamp));
                marks.add(mark);
            }
        }
        JsonObject answer = status();
        answer.add("track", details);
        answer.add("trackRatings", reviews);
        answer.add("trackFavourites", marks);
        return answer;
    }

    private JsonObject person(String email) {
        User user = users.get(email);
        JsonObject json = new JsonObject();
        json.addProperty("creatorId", email);
        json.addProperty("creatorName", user == null ? null : user.name + " " + user.surname);
        json.addProperty("creatorGender", user == null ? null : user.gender);
        json.addProperty("creatorProfileImageUrl", user == null ? null : user.profileImageUrl);
        return json;
    }

    /** The mean of the creator's rating and the rides' review ratings; null when there is none. */
    private Double rating(Track track) {
        double sum = track.rating == null ? 0 : track.rating;
        int count = track.rating == null ? 0 : 1;
        for (Ride ride : rides) {
            if (ride.trackId == track.id && ride.reviewRating != null) {
                sum += ride.reviewRating;
                count++;
            }
        }
        return count == 0 ? null : sum / count;
    }

    /**
     * Visible tracks by country, or within radius km (100 by default) of latitude/longitude, nearest
     * first; then by type name, difficulty, top speed (tracks reaching at least it, m/s) and, unless
     * includeExplorable is true or absent, without tracks still to be explored.
     */
    private JsonObject filteredTracks(Map<String, String> query) {
        Double latitude = number(query.get("latitude"));
        Double longitude = number(query.get("longitude"));
        Double radius = number(query.get("radius"));
        Double topSpeed = number(query.get("topSpeed"));
        final Map<Track, Double> found = new LinkedHashMap<>();
        for (Track track : tracks.values()) {
            Double distance = null;
            if (latitude != null && longitude != null && track.locations.size() > 0) {
                JsonObject start = track.locations.get(0).getAsJsonObject();
                distance = distance(latitude, longitude, start.get("latitude").getAsDouble(), start.get("longitude").getAsDouble());
            }
            if (track.visible
                    && (query.get("countryCode") == null || query.get("countryCode").equals(track.countryCode))
                    && (latitude == null || longitude == null || (distance != null && distance <= (radius == null ? 100 : radius) * 1000))
                    && (query.get("trackTypeName") == null || query.get("trackTypeName").equals(track.type))
                    && (query.get("difficulty") == null || Integer.valueOf(query.get("difficulty")).equals(track.difficulty))
                    && (topSpeed == null || (track.topSpeed != null && track.topSpeed >= topSpeed))
                    && (!"false".equals(query.get("includeExplorable")) || !track.shouldBeExplored)) {
                found.put(track, distance);
            }
        }
        List<Track> list = new ArrayList<>(found.keySet());
        list.sort(Comparator.comparing((Track t) -> found.get(t) == null ? 0 : found.get(t)).thenComparing(t -> -t.timestamp));
        JsonArray summaries = new JsonArray();
        for (Track track : list) {
            JsonObject summary = summary(track);
            summary.addProperty("distanceFromUsersLocation", found.get(track));
            summaries.add(summary);
        }
        JsonObject answer = status();
        answer.add("tracks", summaries);
        return answer;
    }

    private JsonObject summary(Track track) {
        User creator = users.get(track.creator);
        JsonObject json = new JsonObject();
        json.addProperty("trackId", String.valueOf(track.id));
        json.addProperty("trackName", track.name);
        json.addProperty("trackType", track.type);
        json.addProperty("timestamp", String.valueOf(track.timestamp));
        json.addProperty("trackDuration", String.valueOf(track.trackDuration));
        json.addProperty("trackLength", track.trackLength);
        json.add("trackStartLocation", track.locations.size() > 0 ? track.locations.get(0) : null);
        json.addProperty("difficulty", track.difficulty);
        json.addProperty("rating", rating(track));
        json.addProperty("city", track.city);
        json.addProperty("street", track.street);
        json.addProperty("municipality", track.municipality);
        json.addProperty("featuredLocationDescription", track.featuredLocationDescription);
        json.addProperty("mapThumbnailUrl", track.mapThumbnailUrl);
        json.addProperty("shouldBeExplored", track.shouldBeExplored);
        json.addProperty("creatorGender", creator == null ? null : creator.gender);
        json.addProperty("creatorProfileImageUrl", creator == null ? null : creator.profileImageUrl);
        return json;
    }

    /** The tracks the user created and the user's rides, each with the figures of all rides of its track. */
    private JsonObject createdAndDriven(String userId) {
        JsonArray created = new JsonArray();
        for (Track track : tracks.values()) {
            if (track.creator.equals(userId)) {
                created.add(summary(track));
            }
        }
        JsonArray driven = new JsonArray();
        for (Ride ride : rides) {
            if (!ride.user.equals(userId)) {
                continue;
            }
            Track track = tracks.get(ride.trackId);
            double avgSpeed = 0, avgMax = 0, avgDuration = 0;
            int count = 0;
            for (Ride other : rides) {
                if (other.trackId == ride.trackId) {
                    avgSpeed += other.averageSpeed;
                    avgMax += other.topSpeed;
                    avgDuration += other.trackDuration;
                    count++;
                }
            }
            JsonObject json = new JsonObject();
            json.addProperty("trackId", String.valueOf(track.id));
            json.addProperty("trackName", track.name);
            json.addProperty("trackType", track.type);
            json.addProperty("trackLength", track.trackLength);
            json.addProperty("difficulty", track.difficulty);
            json.addProperty("mapThumbnailUrl", track.mapThumbnailUrl);
            json.add("trackStartLocation", track.locations.size() > 0 ? track.locations.get(0) : null);
            json.addProperty("timestamp", String.valueOf(ride.timestamp));
            json.addProperty("trackDuration", String.valueOf(ride.trackDuration));
            json.addProperty("averageSpeed", ride.averageSpeed);
            json.addProperty("maxSpeed", ride.topSpeed);
            json.addProperty("avgAverageSpeed", avgSpeed / count);
            json.addProperty("avgMaxSpeed", avgMax / count);
            json.addProperty("avgDuration", String.valueOf(Math.round(avgDuration / count)));
            driven.add(json);
        }
        JsonObject answer = status();
        answer.add("tracksCreatedByUser", created);
        answer.add("tracksDrivenByUser", driven);
        return answer;
    }

    private boolean removeFavourite(String user, long trackId) {
        for (Iterator<Favourite> it = favourites.iterator(); it.hasNext(); ) {
            Favourite favourite = it.next();
            if (favourite.user.equals(user) && favourite.trackId == trackId) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private void deleteTrack(long id) {
        tracks.remove(id);
        rides.removeIf(ride -> ride.trackId == id);
        favourites.removeIf(favourite -> favourite.trackId == id);
    }

    private static JsonObject status() {
        JsonObject json = new JsonObject();
        json.addProperty("status", "OK");
        json.addProperty("statusMessage", "OK");
        return json;
    }

    private static Double number(String text) {
        return text == null ? null : Double.valueOf(text);
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

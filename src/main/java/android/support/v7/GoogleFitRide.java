/*
 * Holds one finished ride as plain mutable data: a title, a track id string, start and end times
 * as longs, and a length and two speeds as floats. It can be built in one step with the
 * seven-argument constructor, or built empty and then filled through the setters. No method checks
 * or derives any value, so an end time earlier than the start time, for example, is stored as
 * given.
 */
package android.support.v7;

public class GoogleFitRide {
    private String routeTitle;
    private String responseTrackId;
    private long startTimestamp;
    private long endTimestamp;
    private float trackLength;
    private float maxSpeed;
    private float averageSpeed;

    /**
     * Stores each argument in its matching field with no checks; null strings are kept as null.
     */
    public GoogleFitRide(String routeTitle, String responseTrackId, long startTimestamp, long endTimestamp, float trackLength, float maxSpeed, float averageSpeed) {
        this.routeTitle = routeTitle;
        this.responseTrackId = responseTrackId;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.trackLength = trackLength;
        this.maxSpeed = maxSpeed;
        this.averageSpeed = averageSpeed;
    }

    /**
     * Leaves both strings null and every number at 0 until the setters are called.
     */
    public GoogleFitRide() {

    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public String getResponseTrackId() {
        return responseTrackId;
    }

    public void setResponseTrackId(String responseTrackId) {
        this.responseTrackId = responseTrackId;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public float getTrackLength() {
        return trackLength;
    }

    public void setTrackLength(float trackLength) {
        this.trackLength = trackLength;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    /**
     * The two string fields are wrapped in single quotes, so a null title prints as 'null' inside
     * the quotes.
     */
    @Override
    public String toString() {
        return "GoogleFitRide{" +
                "routeTitle='" + routeTitle + '\'' +
                ", responseTrackId='" + responseTrackId + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", endTimestamp=" + endTimestamp +
                ", trackLength=" + trackLength +
                ", maxSpeed=" + maxSpeed +
                ", averageSpeed=" + averageSpeed +
                '}';
    }
}

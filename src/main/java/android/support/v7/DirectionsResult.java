/*
 * Models a nested directions response as plain read-only objects. A result holds a status and
 * routes, each route holds legs, each leg holds steps, and each step holds a start point and an
 * end point given as latitude and longitude. None of these classes has setters or constructors
 * with arguments, so every field keeps its default (null or 0.0) unless code outside them fills
 * it. The getters return the stored lists themselves, so a caller that changes a returned list
 * changes this object.
 */
package android.support.v7;

import java.util.List;

public class DirectionsResult {

    private String status;

    private List<Route> routes;

    public String getStatus() {
        return status;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    @Override
    public String toString() {
        return "DirectionsResult{" +
                "status='" + status + '\'' +
                ", routes=" + routes +
                '}';
    }

    /**
     * One route of the result; its legs list is null, not empty, when nothing has filled it.
     */
    public static class Route {

        private List<Leg> legs;

        public List<Leg> getLegs() {
            return legs;
        }

        @Override
        public String toString() {
            return "Route{" +
                    "legs=" + legs +
                    '}';
        }

        public static class Leg {

            private List<Step> steps;

            public List<Step> getSteps() {
                return steps;
            }

            @Override
            public String toString() {
                return "Leg{" +
                        "steps=" + steps +
                        '}';
            }

            public static class Step {

                /**
                 * These field names use underscores while their getters use camel case, so the two
                 * spellings do not match.
                 */
                private StepLocation start_location;

                private StepLocation end_location;

                public StepLocation getStartLocation() {
                    return start_location;
                }

                public StepLocation getEndLocation() {
                    return end_location;
                }

                @Override
                public String toString() {
                    return "Step{" +
                            "start_location=" + start_location +
                            "end_location=" + end_location +
                            '}';
                }

                /**
                 * A point held as two doubles; both read 0.0 when unset, which is also a valid
                 * coordinate.
                 */
                public static class StepLocation {
                    private double lat;
                    private double lng;

                    public double getLat() {
                        return lat;
                    }

                    public double getLng() {
                        return lng;
                    }

                    @Override
                    public String toString() {
                        return "StepLocation{" +
                                "lat=" + lat +
                                ", lng=" + lng +
                                '}';
                    }
                }
            }
        }
    }
}

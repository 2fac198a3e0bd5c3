/*
 * Holds unit labels and display settings as public static fields. Each label begins with a space
 * so it can follow a number directly; for example, 12 + " km" gives "12 km".
 */
package android.support.v7;

public class UnitConstants {

    public static class Units {
        public static int thresholdDistance = 20000;
        public static int decimalPlaces = 2;
        public static String kilometers = " km";
        public static String meters = " m";
        /**
         * Copies the value of kilometers once, at class load; later changes to kilometers do not
         * reach kmUnit.
         */
        public static final String kmUnit = Units.kilometers;
        public static final String mUnit = Units.meters;
        public static String distanceKmUnit = Units.kmUnit;
        public static String distanceMUnit = Units.mUnit;
        public static String kmPerHour = " km/h";
        public static String miles = " mi.";
        public static String feet = " ft";
        public static String mph = " mph";
        public static final String defaultSpeedUnit = Units.kmPerHour;
        public static String speedUnit = Units.defaultSpeedUnit;
    }
}

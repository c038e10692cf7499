/*
 * Converts distances in meters to latitude and longitude offsets, builds bounding boxes and moved
 * points from them, and measures distances with Location.distanceBetween, including signed
 * east-west and north-south offsets from a center line. The degree conversions come from formulas
 * here, while the distance methods rely on the platform's calculation.
 */
package eu.obdalia.lib.geoutil;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class GeoUtil {
    final static double EARTH_RADIUS=101397.61424384652;

    public static double latDiff(double latitudeDegrees, double distanceMetersNorthSouth) {
        // Meters per degree of latitude rise linearly from 110567 at the equator to 111699 at
        // either pole; at 45 degrees the divisor is 111133, so 1000 m gives about 0.009 degrees,
        // and a negative distance gives a negative offset.
        double mCalcLatDiff = (Math.abs(latitudeDegrees) / 90d) * 1132d + 110567d;
        return distanceMetersNorthSouth / mCalcLatDiff;
    }
    public static double lngDiff(double latitudeDegrees, double distanceMetersEastWest) {
        // Calculate how many degrees corresponds with distanceMeters
        double distanceDegrees = (distanceMetersEastWest * .9088d) / EARTH_RADIUS;
        double distanceRadians = Math.toRadians(distanceDegrees);
        double lng;
        // Calculate longitude
        double cosLat=Math.cos(Math.toRadians(latitudeDegrees));
        // atan2 of sin(d) over cos(d)·cos(lat) makes one distance span more degrees of longitude
        // as latitude grows: at the equator the result equals the input angle, and near a pole
        // cos(lat) approaches zero and the result approaches 90 degrees.
        lng = Math.atan2(
                Math.sin(distanceRadians),
                Math.cos(distanceRadians) * cosLat);
        // Convert from radians to degrees
        lng=Math.toDegrees(lng);
        return lng;
    }

    public static LatLngBounds getBoundingBox(LatLng centerPoint, double distanceMetersEastWest, double distanceMetersNorthSouth) {
        // Latitude differance in degrees
        double latDiff = latDiff(centerPoint.latitude, distanceMetersNorthSouth);
        // The absolute values keep the southwest corner south and west of the northeast one even
        // when negative distances are passed.
        latDiff = Math.abs(latDiff);
        // Longitude differance in degrees
        double lngDiff = lngDiff(centerPoint.latitude, distanceMetersEastWest);
        lngDiff = Math.abs(lngDiff);
        // Southwest and northeast corners
        LatLng s=new LatLng(centerPoint.latitude-latDiff,centerPoint.longitude-lngDiff);
        LatLng ne=new LatLng(centerPoint.latitude+latDiff,centerPoint.longitude+lngDiff);
        return new LatLngBounds(s, ne);
    }

    public static LatLngBounds getBoundingBox(LatLng centerPoint, double distanceMetersToAllSides) {
        return getBoundingBox(centerPoint, distanceMetersToAllSides, distanceMetersToAllSides);
    }

    public static LatLngBounds getExtendedBoundingBox(LatLngBounds bb, double distanceMetersEastWest, double distanceMetersNorthSouth) {
        // Latitude differance in degrees
        double latDiff = latDiff(bb.getCenter().latitude, distanceMetersNorthSouth);
        latDiff = Math.abs(latDiff);
        // Longitude differance in degrees
        double lngDiff = lngDiff(bb.getCenter().latitude, distanceMetersEastWest);
        lngDiff = Math.abs(lngDiff);
        // Southwest and northeast corners
        LatLng s=new LatLng(bb.southwest.latitude-latDiff,bb.southwest.longitude-lngDiff);
        LatLng ne=new LatLng(bb.northeast.latitude+latDiff,bb.northeast.longitude+lngDiff);
        return new LatLngBounds(s, ne);
    }

    public static LatLng getMovedLatLng(LatLng start, double distanceMetersEastWest, double distanceMetersNorthSouth) {
        // A null start gives null; otherwise the offsets keep their signs, so negative distances
        // move the point south or west.
        if (start == null) return null;
        return new LatLng(
                start.latitude + latDiff(start.latitude, distanceMetersNorthSouth),
                start.longitude + lngDiff(start.latitude, distanceMetersEastWest));
    }


    public static float distance(LatLng loc1, LatLng loc2) {
        // A missing point counts as infinitely far away, so any distance threshold test on it
        // fails.
        if (loc1 == null || loc2 == null) return Float.POSITIVE_INFINITY;
        float[] results = new float[1];
        Location.distanceBetween(loc1.latitude, loc1.longitude, loc2.latitude, loc2.longitude, results);
        return results[0];
    }
    public static float distance(Location loc1, LatLng loc2) {
        if (loc1 == null || loc2 == null) return Float.POSITIVE_INFINITY;
        float[] results = new float[1];
        Location.distanceBetween(loc1.getLatitude(), loc1.getLongitude(), loc2.latitude, loc2.longitude, results);
        return results[0];
    }
    public static float distance(double startLat, double startLng, double endLat, double endLng) {
        float[] results = new float[1];
        Location.distanceBetween(startLat, startLng, endLat, endLng, results);
        return results[0];
    }

    public static float lngToX(double centerLng, LatLng target) {
        if (target == null) return Integer.MAX_VALUE;
        return lngToX(centerLng, target.latitude, target.longitude);
    }
    public static float lngToX(double centerLng, double target_lat, double target_lng) {
        // Measuring along the target's own latitude isolates the longitude difference; the cast
        // drops the fraction to whole meters, and a target east of the center gets a negative
        // value.
        int d=(int)GeoUtil.distance(target_lat, centerLng, target_lat, target_lng);
        if(centerLng<target_lng)d=-d;
        return d;
    }
    public static float latToY(double centerLat, LatLng target) {
        if (target == null) return Integer.MAX_VALUE;
        return latToY(centerLat, target.latitude, target.longitude);
    }
    public static float latToY(double centerLat, double target_lat, double target_lng) {
        // Holding longitude at the target's isolates the latitude difference; unlike lngToX the
        // fraction is kept, and a target north of the center gets a negative value.
        float d=GeoUtil.distance(centerLat, target_lng, target_lat, target_lng);
        if(centerLat<target_lat)d=-d;
        return d;
    }

    public static double normalizeLat(double lat) {
        if (lat > 90) return 90.0;
        else if (lat < -90) return -90.0;
        return lat;
    }

    public static double normalizeLng(double lng) {
        // Out-of-range values are clamped, not wrapped, so 190 becomes 179.999999 rather than
        // -170.
        if (lng > 179.999999) return 179.999999;
        else if (lng < -180) return -180.0;
        return lng;
    }

}

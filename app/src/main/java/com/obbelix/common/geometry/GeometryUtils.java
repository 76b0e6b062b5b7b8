/*
 * Euclidean distance between two points; the differences are computed in float and the root in
 * double.
 */
package com.obbelix.common.geometry;

public class GeometryUtils {

    public static double distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }
}

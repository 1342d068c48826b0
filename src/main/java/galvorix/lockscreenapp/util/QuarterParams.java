/*
 * Measures how far a touch has turned around a centre point, with the reference axis chosen by the
 * quarter. initStartPoint records a start angle, calcAngleParams returns the angle moved since
 * then, and getLostAngle gives what remains to a limit. Cx and Cy are static, so every instance
 * uses the centre last passed to any constructor.
 */
package galvorix.lockscreenapp.util;

public class QuarterParams {
    private static final String TAG = "SafeWheel";

    public enum Quarter {
        FIRST, SECOND, THIRD, FOURTH
    }

    public Quarter quarter;
    public double startAngle = 0;
    public double currentAngleOffset = 0;
    public double totalAngleOffset = 0;
    public static float Cx, Cy;

    public QuarterParams(Quarter pQuarter, float pCx, float pCy) {
        quarter = pQuarter;
        Cx = pCx;
        Cy = pCy;
    }

    public void initStartPoint(float x, float y) {
        startAngle = calcAngle(x, y);
        currentAngleOffset = 0;
    }

    public double calcAngleParams(float x, float y) {
        double newAngle = calcAngle(x, y);
        currentAngleOffset = newAngle - startAngle;
        return currentAngleOffset;
    }

    public double getLostAngle(double fringe) {
        // Equals fringe minus the current absolute angle: fringe 90, start 30 and offset 20 give
        // 40.
        return fringe - currentAngleOffset - startAngle;
    }

    public void resetParams() {
        startAngle = 0;
        currentAngleOffset = 0;
        totalAngleOffset = 0;
    }

    private double calcAngle(float x, float y) {
        float adjacentSide = 0, oposingSide = 0;
        // Each quarter swaps and negates the sides so that atan2 measures from a different axis.
        // For FIRST with centre (100,100), a touch at (50,100) gives 0 degrees and a touch at
        // (100,50) gives 90.
        switch (quarter) {
            case FIRST:
                adjacentSide = Cx - x;
                oposingSide = Cy - y;
                break;
            case SECOND:
                adjacentSide = Cy - y;
                oposingSide = x - Cx;
                break;
            case THIRD:
                adjacentSide = x - Cx;
                oposingSide = y - Cy;
                break;
            case FOURTH:
                adjacentSide = y - Cy;
                oposingSide = Cx - x;
                break;
        }
        return Math.toDegrees(Math.atan2(oposingSide,
                adjacentSide));
    }
}

/*
 * Supplies, for each of six wire colours, a list of axis-aligned rectangles that together trace
 * that wire's path in a fixed base coordinate space, scaled by appRatio. Every method builds a new
 * ArrayList and new RectF objects on each call, so nothing is shared between calls or between
 * callers. Many neighbouring rectangles of one wire overlap or share an edge. The class keeps no
 * state and has only static methods.
 */
package galvorix.lockscreenapp.util;

import android.graphics.RectF;

import java.util.ArrayList;

public class BombUtil {

    /**
     * Red uses four rectangles. Each base value is multiplied by appRatio, so with appRatio 1.5
     * redLeft becomes left 45, top 210, right 135 and bottom 750. A positive ratio keeps top below
     * bottom and left below right. Zero collapses every rectangle to an empty one at the origin. A
     * negative ratio swaps the sides, because the fields are set directly and never sorted.
     */
    public static ArrayList<RectF> getRedWireRects(float appRatio) {
        ArrayList<RectF> redRectArray = new ArrayList<RectF>();

        RectF redLeft = new RectF();
        redLeft.top = 140 * appRatio;
        redLeft.left = 30 * appRatio;
        redLeft.bottom = 500 * appRatio;
        redLeft.right = 90 * appRatio;
        redRectArray.add(redLeft);

        // redTopLeft spans x 88 to 210 while redLeft ends at x 90, and their y ranges 100–160 and
        // 140–500 overlap, so the two pieces share a 2 by 20 area in base units.
        RectF redTopLeft = new RectF();
        redTopLeft.top = 100 * appRatio;
        redTopLeft.left = 88 * appRatio;
        redTopLeft.bottom = 160 * appRatio;
        redTopLeft.right = 210 * appRatio;
        redRectArray.add(redTopLeft);

        RectF redRight = new RectF();
        redRight.top = 200 * appRatio;
        redRight.left = 195 * appRatio;
        redRight.bottom = 280 * appRatio;
        redRight.right = 225 * appRatio;
        redRectArray.add(redRight);

        RectF redLowestLeft = new RectF();
        // Starts at 498, two units above redLeft's bottom of 500, so this lower piece overlaps the
        // long vertical one instead of leaving a seam.
        redLowestLeft.top = 498 * appRatio;
        redLowestLeft.left = 70 * appRatio;
        redLowestLeft.bottom = 600 * appRatio;
        redLowestLeft.right = 160 * appRatio;
        redRectArray.add(redLowestLeft);
        return redRectArray;
    }

    /**
     * Pure uses four rectangles. pureRight is the long vertical piece from y 120 to 675.
     * pureBottom and pureTop both end exactly at its left edge of x 680, so they touch it at its
     * bottom and top ends without overlapping.
     */
    public static ArrayList<RectF> getPureWireRects(float appRatio) {


        ArrayList<RectF> pureRectArray = new ArrayList<RectF>();
        RectF pureRight = new RectF();
        pureRight.top = 120 * appRatio;
        pureRight.left = 680 * appRatio;
        pureRight.bottom = 675 * appRatio;
        pureRight.right = 750 * appRatio;
        pureRectArray.add(pureRight);

        RectF pureBottom = new RectF();
        pureBottom.top = 610 * appRatio;
        pureBottom.left = 630 * appRatio;
        pureBottom.bottom = 675 * appRatio;
        pureBottom.right = 680 * appRatio;
        pureRectArray.add(pureBottom);

        RectF pureTop = new RectF();
        pureTop.top = 120 * appRatio;
        pureTop.left = 580 * appRatio;
        pureTop.bottom = 175 * appRatio;
        pureTop.right = 680 * appRatio;
        pureRectArray.add(pureTop);

        RectF pureLeft = new RectF();
        pureLeft.top = 195 * appRatio;
        pureLeft.left = 545 * appRatio;
        pureLeft.bottom = 275 * appRatio;
        pureLeft.right = 575 * appRatio;
        pureRectArray.add(pureLeft);
        return pureRectArray;
    }

    /**
     * Orange uses five rectangles, the first being the long vertical piece from y 175 to 740.
     */
    public static ArrayList<RectF> getOrangeWireRects(float appRatio) {
        ArrayList<RectF> orangeRectArray = new ArrayList<RectF>();
        RectF orangeRight = new RectF();
        orangeRight.top = 175 * appRatio;
        orangeRight.left = 580 * appRatio;
        orangeRight.bottom = 740 * appRatio;
        orangeRight.right = 640 * appRatio;
        orangeRectArray.add(orangeRight);

        RectF orangeBottom = new RectF();
        // Starts at 715, inside orangeRight's range that ends at 740, so the bottom piece overlaps
        // the vertical one by 25 base units.
        orangeBottom.top = 715 * appRatio;
        orangeBottom.left = 560 * appRatio;
        orangeBottom.bottom = 745 * appRatio;
        orangeBottom.right = 580 * appRatio;
        orangeRectArray.add(orangeBottom);

        RectF orangeTop = new RectF();
        orangeTop.top = 170 * appRatio;
        orangeTop.left = 500 * appRatio;
        orangeTop.bottom = 205 * appRatio;
        orangeTop.right = 580 * appRatio;
        orangeRectArray.add(orangeTop);

        RectF orangeTopLeft = new RectF();
        orangeTopLeft.top = 205 * appRatio;
        orangeTopLeft.left = 490 * appRatio;
        orangeTopLeft.bottom = 225 * appRatio;
        orangeTopLeft.right = 520 * appRatio;
        orangeRectArray.add(orangeTopLeft);

        RectF orangeLeft = new RectF();
        orangeLeft.top = 255 * appRatio;
        orangeLeft.left = 460 * appRatio;
        orangeLeft.bottom = 315 * appRatio;
        orangeLeft.right = 505 * appRatio;
        orangeRectArray.add(orangeLeft);
        return orangeRectArray;
    }

    /**
     * Blue uses five rectangles. blueRightToTop begins at blueRight's right edge of 485 with the
     * same top of 50, and blueInnerLeftToBottom begins at blueRight's bottom of 240, so these
     * pieces share edges rather than overlap.
     */
    public static ArrayList<RectF> getBlueWireRects(float appRatio) {
        ArrayList<RectF> blueRectArray = new ArrayList<RectF>();
        RectF blueRight = new RectF();
        blueRight.top = 50 * appRatio;
        blueRight.left = 415 * appRatio;
        blueRight.bottom = 240 * appRatio;
        blueRight.right = 485 * appRatio;
        blueRectArray.add(blueRight);

        RectF blueRightToTop = new RectF();
        blueRightToTop.top = 50 * appRatio;
        blueRightToTop.left = 485 * appRatio;
        blueRightToTop.bottom = 150 * appRatio;
        blueRightToTop.right = 510 * appRatio;
        blueRectArray.add(blueRightToTop);

        RectF blueInnerLeftToBottom = new RectF();
        blueInnerLeftToBottom.top = 240 * appRatio;
        blueInnerLeftToBottom.left = 400 * appRatio;
        blueInnerLeftToBottom.bottom = 350 * appRatio;
        blueInnerLeftToBottom.right = 440 * appRatio;
        blueRectArray.add(blueInnerLeftToBottom);

        RectF blueBottom = new RectF();
        // Starts exactly where blueInnerLeftToBottom ends at 350, and shares x 415 to 440 with it.
        blueBottom.top = 350 * appRatio;
        blueBottom.left = 415 * appRatio;
        blueBottom.bottom = 430 * appRatio;
        blueBottom.right = 455 * appRatio;
        blueRectArray.add(blueBottom);

        RectF blueBottomToLeft = new RectF();
        blueBottomToLeft.top = 380 * appRatio;
        blueBottomToLeft.left = 455 * appRatio;
        blueBottomToLeft.bottom = 480 * appRatio;
        blueBottomToLeft.right = 500 * appRatio;
        blueRectArray.add(blueBottomToLeft);
        return blueRectArray;
    }

    /**
     * Green uses four rectangles. greenTopToLeft, with a top of 10, reaches higher than any other
     * green piece.
     */
    public static ArrayList<RectF> getGreenWireRects(float appRatio) {
        ArrayList<RectF> greenRectArray = new ArrayList<RectF>();
        RectF greenRight = new RectF();
        greenRight.top = 30 * appRatio;
        greenRight.left = 320 * appRatio;
        greenRight.bottom = 430 * appRatio;
        greenRight.right = 380 * appRatio;
        greenRectArray.add(greenRight);

        RectF greenRightToLeft = new RectF();
        // Starts at 410, inside greenRight's y range ending at 430, and spans x 280 to 330 against
        // greenRight's 320 to 380, so the two overlap by 10 by 20.
        greenRightToLeft.top = 410 * appRatio;
        greenRightToLeft.left = 280 * appRatio;
        greenRightToLeft.bottom = 485 * appRatio;
        greenRightToLeft.right = 330 * appRatio;
        greenRectArray.add(greenRightToLeft);

        RectF greenTopToLeft = new RectF();
        greenTopToLeft.top = 10 * appRatio;
        greenTopToLeft.left = 225 * appRatio;
        greenTopToLeft.bottom = 160 * appRatio;
        greenTopToLeft.right = 320 * appRatio;
        greenRectArray.add(greenTopToLeft);

        RectF greenLeftToTop = new RectF();
        greenLeftToTop.top = 160 * appRatio;
        greenLeftToTop.left = 280 * appRatio;
        greenLeftToTop.bottom = 210 * appRatio;
        greenLeftToTop.right = 320 * appRatio;
        greenRectArray.add(greenLeftToTop);
        return greenRectArray;
    }

    /**
     * Yellow is the longest wire, with ten rectangles. They are added from the lowest piece at y
     * 690–720, up to the top pieces near y 160, then back down to the inner middle piece at y
     * 245–310. List order is plain insertion order and is never sorted.
     */
    public static ArrayList<RectF> getYellowWireRects(float appRatio) {
        ArrayList<RectF> yellowRectArray = new ArrayList<RectF>();
        RectF yellowInnerRightBottom = new RectF();
        yellowInnerRightBottom.top = 690 * appRatio;
        yellowInnerRightBottom.left = 185 * appRatio;
        yellowInnerRightBottom.bottom = 720 * appRatio;
        yellowInnerRightBottom.right = 210 * appRatio;
        yellowRectArray.add(yellowInnerRightBottom);


        RectF yellowLeftBottom = new RectF();
        yellowLeftBottom.top = 670 * appRatio;
        yellowLeftBottom.left = 150 * appRatio;
        yellowLeftBottom.bottom = 710 * appRatio;
        yellowLeftBottom.right = 190 * appRatio;
        yellowRectArray.add(yellowLeftBottom);

        RectF yellowInnerLeft = new RectF();
        // Runs from 370 to 670, ending where yellowLeftBottom begins, and overlaps
        // yellowLeftMiddle, which ends at 375, by five units.
        yellowInnerLeft.top = 370 * appRatio;
        yellowInnerLeft.left = 150 * appRatio;
        yellowInnerLeft.bottom = 670 * appRatio;
        yellowInnerLeft.right = 210 * appRatio;
        yellowRectArray.add(yellowInnerLeft);

        RectF yellowLeftMiddle = new RectF();
        yellowLeftMiddle.top = 230 * appRatio;
        yellowLeftMiddle.left = 130 * appRatio;
        yellowLeftMiddle.bottom = 375 * appRatio;
        yellowLeftMiddle.right = 175 * appRatio;
        yellowRectArray.add(yellowLeftMiddle);

        RectF yellowLeftTop = new RectF();
        yellowLeftTop.top = 200 * appRatio;
        yellowLeftTop.left = 137 * appRatio;
        yellowLeftTop.bottom = 232 * appRatio;
        yellowLeftTop.right = 180 * appRatio;
        yellowRectArray.add(yellowLeftTop);

        RectF yellowTopToLeft = new RectF();
        yellowTopToLeft.top = 170 * appRatio;
        yellowTopToLeft.left = 160 * appRatio;
        yellowTopToLeft.bottom = 205 * appRatio;
        yellowTopToLeft.right = 200 * appRatio;
        yellowRectArray.add(yellowTopToLeft);

        RectF yellowTopLeft = new RectF();
        yellowTopLeft.top = 160 * appRatio;
        yellowTopLeft.left = 200 * appRatio;
        yellowTopLeft.bottom = 210 * appRatio;
        yellowTopLeft.right = 250 * appRatio;
        yellowRectArray.add(yellowTopLeft);

        RectF yellowLeftTopCorner = new RectF();
        yellowLeftTopCorner.top = 180 * appRatio;
        yellowLeftTopCorner.left = 250 * appRatio;
        yellowLeftTopCorner.bottom = 220 * appRatio;
        yellowLeftTopCorner.right = 270 * appRatio;
        yellowRectArray.add(yellowLeftTopCorner);

        RectF yellowInnerToTopCorner = new RectF();
        yellowInnerToTopCorner.top = 220 * appRatio;
        yellowInnerToTopCorner.left = 260 * appRatio;
        yellowInnerToTopCorner.bottom = 250 * appRatio;
        yellowInnerToTopCorner.right = 290 * appRatio;
        yellowRectArray.add(yellowInnerToTopCorner);

        RectF yellowInnerMiddle = new RectF();
        // Its top of 245 is five units above yellowInnerToTopCorner's bottom of 250, keeping the
        // last two pieces overlapped.
        yellowInnerMiddle.top = 245 * appRatio;
        yellowInnerMiddle.left = 270 * appRatio;
        yellowInnerMiddle.bottom = 310 * appRatio;
        yellowInnerMiddle.right = 310 * appRatio;
        yellowRectArray.add(yellowInnerMiddle);
        return yellowRectArray;
    }
}

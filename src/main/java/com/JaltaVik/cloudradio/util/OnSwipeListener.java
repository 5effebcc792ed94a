package com.JaltaVik.cloudradio.util;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Subclasses override onSwipe. onFling reports a fling as consumed only if onSwipe returns true.
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Only the start and end points decide the direction. Velocities are ignored.
        float x1 = e1.getX();
        float x2 = e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();
        Log.i("onSwipe",""+x1+" "+y1+" "+x2+" "+y2);
        Direction direction = getDirection(x1, y1, x2, y2);

        return onSwipe(direction);

    }

    public enum Direction {
        up,
        down,
        left,
        right;

        /**
         * Returns a direction given an angle.
         * Directions are defined as follows:
         *
         * Up: [45, 135]
         * Right: [0,45] and [315, 360]
         * Down: [225, 315]
         * Left: [135, 225]
         *
         * @param angle an angle from 0 to 360
         * @return the direction of an angle
         */
        public static Direction fromAngle(double angle) {
            // Ranges are half-open and checked in order, so 45 maps to up, 135 to left, 225 to
            // down and 315 to right. Any angle outside [0, 360) falls to left.
            if(inRange(angle, 45, 135)) {
                return Direction.up;
            }
            else if(inRange(angle, 0,45) || inRange(angle, 315, 360)) {
                return Direction.right;
            }
            else if(inRange(angle, 225, 315)) {
                return Direction.down;
            }
            else {
                return Direction.left;
            }

        }

        /**
         * @param angle an angle
         * @param init the initial bound
         * @param end the final bound
         * @return returns true if the given angle is in the interval [init, end).
         */
        private static boolean inRange(double angle, float init, float end) {
            return angle >= init
                    && angle < end;
        }
    };

    /**
     * Given two points in the plane p1=(x1, y1) and p2=(x2, y2), this method
     * returns the direction that an arrow pointing from p1 to p2 would have.
     * @param x1 the x position of the first point
     * @param y1 the y position of the first point
     * @param x2 the x position of the second point
     * @param y2 the y position of the second point
     * @return the direction
     */
    public Direction getDirection(float x1, float y1, float x2, float y2){
        double angle = getAngle(x1, y1, x2, y2);
        return Direction.fromAngle(angle);
    }

    /**
     *
     * Finds the angle between two points in the plane (x1,y1) and (x2, y2)
     * The angle is measured with 0/360 being the X-axis to the right, angles
     * increase counter clockwise.
     *
     * @param x1 the x position of the first point
     * @param y1 the y position of the first point
     * @param x2 the x position of the second point
     * @param y2 the y position of the second point
     * @return the angle between two points
     */
    public double getAngle(float x1, float y1, float x2, float y2) {

        // Screen y grows downward, so y1-y2 makes upward motion positive. Adding π and then 180°
        // totals a full turn, and the modulo maps the result into [0, 360). Example: (0,0) to
        // (10,-10) gives 45, which is up. (0,0) to (10,0) gives 0, which is right.
        double rad = Math.atan2(y1-y2,x2-x1) + Math.PI;
        return (rad*180/Math.PI + 180)%360;
    }

    /**
     * Returning false leaves the fling unconsumed.
     */
    public boolean onSwipe(Direction direction) {
        return false;
    }
}

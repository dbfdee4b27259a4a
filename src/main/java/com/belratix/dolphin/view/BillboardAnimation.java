/*
 * Animates a billboard's position, offset, alpha, width and height from values captured in
 * startWith toward target values. update turns the elapsed time into an interpolate fraction from
 * 0 to 1, and the getters blend start and target by that fraction. A negative target marks that
 * property as not animated, and the getter then returns the billboard's own value. Position can
 * blend in either screen space or world space.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

public class BillboardAnimation {

    public static final long INVALID_START_TIME = Long.MAX_VALUE;

    protected BillboardPrimitive billboard;
    protected final Vertex startWorldPoint = Vertex.make();
    protected final Vertex startOffset = Vertex.make();
    protected short startAlpha;
    protected float startWidth;
    protected float startHeight;

    protected double interpolate;

    protected CGPoint startScreenPoint;

    /**
     * These targets start at -1 or a y of -1, which leaves the matching property unanimated until
     * a caller sets them.
     */
    public final Vertex targetWorldPoint = Vertex.make();
    public final Vertex targetOffset = Vertex.make();
    public int targetAlpha;
    public float targetWidth;
    public float targetHeight;

    final Vertex cachedPosition = Vertex.make();

    /**
     * The delay is in seconds, while duration is compared against elapsed milliseconds in update.
     */
    public double delay; // seconds
    public double duration;
 /**
  * Screen-space animation is used only when both coordinates are zero or more.
  */
 public CGPoint targetScreenPoint = new CGPoint(-1.0f, -1.0f);

    protected long startTime;

    public boolean repeat;

    public BillboardAnimation() {

        targetWorldPoint.set(0.0f, -1.0f, 0.0f);
        targetOffset.set(0.0f, -1.0f, 0.0f);
        targetAlpha = -1;
        targetWidth = -1.0f;
        targetHeight = -1.0f;
        delay = 0.0;
        duration = 0.0;
        startTime = INVALID_START_TIME;
        repeat = false;
    }


    public short alpha() {
        // This path reads billboard.color directly, so it needs a billboard set through startWith
        // first. For example, a start alpha of 255, a target of 0 and interpolate 0.25 give 191.
        if (targetAlpha < 0) return billboard.color.a;

        final double interpolatedAlpha =  startAlpha + (targetAlpha - startAlpha) * interpolate;

        return (short) interpolatedAlpha;
    }

    public boolean hasEnded() {

        // A repeating animation resets interpolate to 0 at its end, so it never reports having
        // ended.
        return interpolate >= 1.0;
    }

    public boolean hasStarted() {

        return interpolate > 0.0;
    }
    
    public float height() {
        if (targetHeight < 0.0f) return null != billboard ? billboard.height : 0.0f;

        final double interpolatedHeight = startHeight + (targetHeight - startHeight) * interpolate;

        return ((float) interpolatedHeight);
    }

    protected void initAnimation() {

        // The start point is projected only once, when the animation first moves, and position()
        // uses it for screen-space blending.
        startScreenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(startWorldPoint);

    }

    public Vertex offset() {
        if (targetOffset.y < 0.0) {
             if (null != billboard) return billboard.getOffset();
             return null;
         }

        return startOffset.add(targetOffset.subtract(startOffset).multiply((float) interpolate));
    }

    public Vertex position() {

         // Screen space takes priority over world space; the blended screen point is mapped back
         // into the world each call.
         if (interpolate > 0.0 && targetScreenPoint.x >= 0.0f && targetScreenPoint.y >= 0.0f) {

            // screen position based animation

            final CGPoint point = new CGPoint();

            point.x = (float) (startScreenPoint.x + (targetScreenPoint.x - startScreenPoint.x) * interpolate);
            point.y = (float) (startScreenPoint.y + (targetScreenPoint.y - startScreenPoint.y) * interpolate);

            Vertex position = DriveEngine.currentScene.worldPointFromScreenPoint(point, 0, 0, 0.0f);

            // The returned vertex is a shared field that the next call overwrites.
            cachedPosition.set(position);

            return cachedPosition;
         }

         if (targetWorldPoint.y >= 0.0f) {

             // world position based animation

            cachedPosition.set(startWorldPoint.add(targetWorldPoint.subtract(startWorldPoint).multiply((float) interpolate)));

            return cachedPosition;
         }


         return (null != billboard) ? billboard.getPosition() : null;
    }

    public boolean shouldHaveRandomDelay() {

        return false;
    }

    public void start() {

        // An animation that has already started keeps its start time; startWith always resets it.
        if (startTime == INVALID_START_TIME) {

            startTime = System.currentTimeMillis();
        }
    }
    
    public void startWith(BillboardPrimitive aBillboard) {
        
        startTime = System.currentTimeMillis();

        billboard = aBillboard;
        
        if (null != billboard) {

            startWorldPoint.set(billboard.getPosition());

            startOffset.set(billboard.getOffset());

            startAlpha = billboard.color.a;
        
            startWidth = billboard.width;

            startHeight = billboard.height;

            interpolate = 0.0;
        }
    }

    public void stop() {

        if (startTime != INVALID_START_TIME) {

            startTime = INVALID_START_TIME;
        }
    }
    
    public String texture() {
        return null;
    }

    public void update() {

        final double previousInterpolate = interpolate;

        // default to 0.0, hide first

        interpolate = 0.0;

        // Without a delay of zero or more, a start time and a positive duration, interpolate stays
        // 0.
        if (delay >= 0.0) if (startTime != INVALID_START_TIME) if (duration > 0.0) {

            final long now = System.currentTimeMillis();

            // With a delay of 0.5 and a duration of 2000, a check made 1500 ms after the start
            // gives an elapsed time of 1000 and an interpolate of 0.5.
            final long elapsedTime = now - (startTime + (long) (delay * 1000));

            if (elapsedTime >= duration) {

                // its over, set the interpolate to 1

                if (repeat) {

                    interpolate = 0.0;

                    startTime = now;

                    if (shouldHaveRandomDelay()) {

                        // The random delay adds a whole number of seconds from 1 to 10 to the
                        // restart time.
                        startTime += ((long) (Math.random() * 10) + 1) * 1000;
                    }

                    delay = 0.0; // the initial delay only applies once

                }else{

                    interpolate = 1.0;
                }

            }else{

                if (elapsedTime < 0) {

                    interpolate = 0.0;
                    
                }else{

                    interpolate = elapsedTime / duration;
                }
            }
        }

        // if previously the position was 0, meaning it just starts.. we need to init

        if (previousInterpolate <= 0.0 && interpolate > 0.0) {

            initAnimation();
        }
    }

    public float width() {
        if (targetWidth < 0.0f) return null != billboard ? billboard.width : 0.0f;

        final float result = (float) (startWidth + (targetWidth - startWidth) * interpolate);

        return result;
    }
}

/*
 * Moves and projects the game's camera. Callers hand setFocus a requested ground point, which is
 * clamped to the map bounds and stored in animateToPosition; setZoomDiff turns pinch factors into
 * a target zoom. Each frame, setupNextFrame runs animate (orientation angle, eased zoom and focus,
 * then eye position and clip planes) and then setupOpenGL, which loads the projection and
 * modelview into GL, reads them back into cached matrices and derives the camera's right, up and
 * forward axes. Billboard quads, picking rays and screen projection read those cached values, so
 * setupOpenGL must have run before them.
 */
package com.belratix.dolphin.drive;

import android.graphics.Point;
import android.util.Log;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Matrix3x3;
import com.belratix.dolphin.drive.geometry.Matrix4x4;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Quaternion;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Camera {
    /**
     * Portrait-angle multiplier used by zoomMultiplier; 1.744186 minus 0.74418604 is about 1.0, so
     * the multiplier stays continuous where each 90-degree band meets the next.
     */
    final float kPortraitAdjust = 1.744186f;
    private float farPlaneModifier;
    /**
     * Static, so one value is shared by every Camera, and each constructor call resets it to 1.2;
     * constrainZoom lets contentZoom rise to zoomMax times this value.
     */
    static public float zoomMaxModifier;
    private float nearPlaneModifier;
    /**
     * World distance the focus may pass beyond the clamped area in setFocus: all of it while a
     * touch is in progress, a zoom-scaled part otherwise.
     */
    float scrollBorder;

    // scratch values shared by getCameraFacingQuad
    private static final Vertex directionVectorRight = Vertex.make();
    private static final Vertex directionVectorUp = Vertex.make();
    private static final Vertex quadCenter = Vertex.make();
    /**
     * Static scratch objects are shared by all instances, so calls to getCameraFacingQuad must not
     * run at the same time on different threads.
     */
    private static final Quaternion rotationQuaternion = new Quaternion();

    /**
     * Only CameraIsometric gets edge clamping in setFocus and an orbiting eye position in
     * updateFrustum; Camera2d places the eye straight above the target, and Camera3d only sets a
     * 45-degree FOV.
     */
    public enum CameraType {
        Camera3d, Camera2d, CameraIsometric
    }


    /**
     * Snapshot of the GL projection matrix, refreshed by setupOpenGL and read by
     * screenCoordinatesForVertex.
     */
    Matrix4x4 projection = new Matrix4x4();

    /**
     * Snapshot of the GL modelview matrix, in GL's column-major order; the camera axes, getRay and
     * the screen projection all read it.
     */
    Matrix4x4 modelView = new Matrix4x4();
    /**
     * Goal ground point for the target; y is always 0 because setFocus writes (x, 0, z), and
     * updateFrustum eases target toward it.
     */
    public final Vertex animateToPosition = Vertex.make();
    public final Vertex position = Vertex.make();
    public final Vertex target = Vertex.make();

    /**
     * Camera axes in world space, taken from the rows of the modelview rotation in setupOpenGL;
     * billboards are built from them.
     */
    public final Vertex rightVector = Vertex.make();
    public final Vertex upVector = Vertex.make();
    public final Vertex forwardVector = Vertex.make();
    /**
     * Roll of the screen in degrees, kept in [0, 360) by updateCameraAngle; it drives the
     * projection rotation, aspectRatio and zoomMultiplier.
     */
    float screenAngle;

    int orientation;

    float startAngle;

    /**
     * When this is 0 (its default, and setOrientation does not change it), updateCameraAngle sets
     * screenAngle straight to the target angle.
     */
    double orientationAnimateDuration;

    double oreintationAnimateStartTime;
    Vertex temp = Vertex.make();
    public CameraType cameraType;
    /**
     * Holds the FOV, near and far planes and the culling planes used by sphereInFrustum.
     */
    Frustum frustum;
    private float isometricAngle;
    public float cameraSlope;
    private boolean is3d;
    /**
     * zoom is the eye distance used this frame; it eases toward animateToZoom. contentZoom is the
     * pinch-accumulated value that becomes animateToZoom.
     */
    float zoom;
    float animateToZoom;
    float zoomMin;
    float zoomMax;
    float contentZoom;
    /**
     * Grow (max) or shrink (min) the clamped focus area in setFocus, scaled by zoomFactor().
     */
    float maxBoundsModifier;
    float minBoundsModifier;
    private float zoomSpeed;
    private float translateSpeed;
    private boolean edgeRestrictionDisabled;

    /**
     * Map extent: setFocus uses it as the area to clamp within and updateTargetZoom derives
     * zoomMax from it; it must be set before either runs, since both read its fields.
     */
    Point bounds;


    /**
     * zoomMin and zoom follow the screen size at construction: a largest dimension of 1024 gives
     * zoomMin 384 and zoom about 430. The zoomMax of 800 is replaced on the first
     * updateTargetZoom, and the near plane of 0 is raised to Float.MIN_VALUE by nearPlane().
     */
    public Camera()
    {
        cameraType = CameraType.CameraIsometric;

        frustum = new Frustum();
        frustum.nearPlane = 0.0f;
        frustum.farPlane = 900.0f;

        contentZoom = 300.0f;
        maxBoundsModifier = 0.0f;
        minBoundsModifier = 0.0f;
        zoomSpeed = 0.2f;
        translateSpeed = 0.4f;
        scrollBorder = 2.0f;

        position.set(40,50,40);
        target.set(0.0f,0.0f,0.0f);

        zoomMin = GLWrapper.largestDimension() * 0.375f;
        zoom = GLWrapper.largestDimension() * 0.42f;
        zoomMax = 800.0f;
        zoomMaxModifier = 1.2f;
        isometricAngle = -45;
        cameraSlope = 0.5f;
    }

    /**
     * Maps loc.x and loc.z onto the ground plane. Example with zoom 400, zoomMax 800, bounds
     * 100x100, no modifiers and zoomFactor() 0.5: the border without a touch is (0.5 + 0) * 2 = 1,
     * half the viewport is 25, so x is kept in [24, 76]. Without a touch, x = 10 moves only to 10
     * + 14 * 0.3 = 14.2; with a touch it snaps to 24.
     */
    public void setFocus(Vertex loc, boolean u)
    {
        float x = loc.x;
        float y = loc.z;

        if(!edgeRestrictionDisabled)
        {
            switch(cameraType)
            {
                case CameraIsometric:
                {
                    // This ratio is zoom over zoomMax, unlike zoomFactor(), which is normalised
                    // between zoomMin and zoomMax.
                    float zoomFactor = zoom / zoomMax;
                    float zoomBorder = 1 - zoomFactor;
                    float viewportWidth = bounds.x;
                    float viewportHeight = bounds.y;

                    float ZoomBoundsMin = zoomFactor();

                    float zmod = maxBoundsModifier;
                    float zmodLevel = zmod * ZoomBoundsMin;

                    // the full scroll border only applies while a touch is in progress
                    float border = scrollBorder;
                    if (!u)
                    {
                        border = (zoomBorder + zmodLevel * .1f) * scrollBorder;
                    }

                    viewportWidth += zmodLevel;
                    viewportHeight += zmodLevel;

                    float bmod = minBoundsModifier;
                    float bmodLevel = bmod * ZoomBoundsMin;
                    // Averages the raw min modifier with its zoom-scaled value: a modifier of 10
                    // at zoomFactor() 0.5 gives (10 + 5) / 2 = 7.5.
                    bmod = bmod * 0.5f + bmodLevel * 0.5f;

                    float vpwo2 = viewportWidth * zoomFactor / 2;
                    float minX = vpwo2 - bmod - border;

                    float vphi2 = viewportHeight * zoomFactor / 2;
                    float minY = vphi2 - bmod - border;

                    float clampedX = x;
                    float clampedY = y;
                    if (x < minX)
                    {
                        clampedX = minX;
                    }
                    if (y < minY)
                    {
                        clampedY = minY;
                    }

                    float maxX = viewportWidth - vpwo2 + border;
                    if (x > maxX)
                    {
                        clampedX = maxX;
                    }
                    float maxY = viewportHeight - vphi2 + border;
                    if (y > maxY)
                    {
                        clampedY = maxY;
                    }

                    // Without a touch the focus closes 30% of the overshoot per call;
                    // updateTargetZoom calls setFocus every frame, so the focus eases back inside
                    // the edge over several frames.
                    if (!u)
                    {
                        float lerpFactor = 0.3f;
                        x += (clampedX - x) * lerpFactor;
                        y += (clampedY - y) * lerpFactor;
                    }
                    else
                    {
                        x = clampedX;
                        y = clampedY;
                    }

                    break;
                }
            case Camera2d:
            {
                break;
            }
            case Camera3d:
            default:
            {
                break;
            }
            }
        }

        // The ground coordinates are stored as x and z, with height 0.
        animateToPosition.set(x,0.0f,y);
    }

    /**
     * The order matters: the angle comes first so that zoomMultiplier sees this frame's
     * screenAngle, and the zoom is eased before updateFrustum places the eye from it.
     */
    void animate(double loc)
    {
        updateCameraAngle();
        updateTargetZoom();
        updateFrustum();
    }

    void setupNextFrame(double loc)
    {
        animate(loc);
        setupOpenGL();
    }

    /**
     * Eases target a fraction translateSpeed of the way toward animateToPosition: from 0 toward 10
     * at 0.4 it goes 4, then 7.6. The method then picks the FOV and places the eye for the camera
     * type.
     */
    private void updateFrustum()
    {
        // A speed of zero or less is replaced, since 0 would freeze the target and a negative
        // speed would push it away from the goal.
        if(translateSpeed <= 0) 
        {
            translateSpeed = 0.4f;
        }

        target.set(target.add((animateToPosition.subtract(target)).multiply(translateSpeed)));

        float outputZoom = zoom;

        // The eye distance grows by up to about 1.744 when the screen is at a portrait angle.
        outputZoom *= zoomMultiplier();

        switch(cameraType)
        {
            case Camera3d:
            {
                setFovD(45.0f);
                break;
            }

            case Camera2d:
            {
                setFovD(1.0f);
                position.set(target);
                position.y = outputZoom;
                break;
            }

            case CameraIsometric:
            {
                
                if(is3d)
                {
                	setFovD(25);
                }
                else
                {
                	setFovD(1);
                }

                double derad = 0.017453292519943295;
                // With the default isometricAngle of -45, r is 0, so xi = xj = 1 and the eye sits
                // on the diagonal. With slope 0.5 and zoom 400, dir is (200, 200, 200) before its
                // length is set.
                float r = (float)(45 * derad + isometricAngle * derad);

                float xi = (float)(Math.cos(r) - Math.sin(r));
                float xj = (float)(Math.sin(r) + Math.cos(r));
                Vertex dir = Vertex.make(outputZoom * xi * cameraSlope, outputZoom * (1 - cameraSlope), outputZoom * xj * cameraSlope);


                // The distance is outputZoom divided by the 25-degree FOV in 3D mode, and
                // outputZoom itself with the 1-degree FOV, which keeps the on-screen scale
                // comparable.
                if(is3d)
                {
                	dir.setLength(-outputZoom/frustum.fovD);
                }                
                else
                {
                	 dir.setLength(-outputZoom);
                }
                position.set(target.subtract(dir));
                // The depth window is centred on the target: at f = 400 the near plane is 371 - 10
                // = 361 and the far plane is 471, so it runs from 39 in front of the target to 71
                // behind it.
                float f = target.distance(position);

                if (f > 29)
                {
                    frustum.nearPlane = f - 29;
                }
                frustum.farPlane = frustum.nearPlane + 100;
                frustum.nearPlane = frustum.nearPlane - 10;

                // 3D mode replaces the narrow window with a fixed 1 to 500 range.
                if(is3d)
                {
                	frustum.nearPlane = 1.0f;
                    frustum.farPlane = 500.0f;
                }
                
                
                break;
            }

        }

    }




    /**
     * Interpolates from startAngle to the orientation's angle the short way round the circle.
     * Start 270, goal 0: the difference of 270 becomes 90 with multiplier +1, so the angle rises
     * past 360 and wraps to 0. Start 0, goal 270: it becomes 90 with multiplier -1 and wraps from
     * below 0 to 270.
     */
    void updateCameraAngle()
    {
        float destAngle = targetAngleForCurrentOrientation();

        float timeFinished = 0;

        if(timeFinished >= orientationAnimateDuration)
        {
            screenAngle = destAngle;
        }
        else
        {
            float percentDone = (float)(timeFinished / orientationAnimateDuration);
            float startAngl = startAngle;
            float multiplier = 1.0f;
            float diff = Math.abs(destAngle - startAngl);

            if(destAngle > startAngl)
            {
                if (diff >= 180)
                {
                    diff = 360 - diff;
                    multiplier = -1.0f;
                }
            }
            else
            {
                if (diff < 180)
                {
                    multiplier = -1.0f;
                }
                else
                {
                    diff = 360 - diff;
                }
            }

            screenAngle = startAngl + diff * multiplier * percentDone;

            if (screenAngle >= 360)
            {
                screenAngle -= 360;
            }
            else if(screenAngle < 0)
            {
                screenAngle += 360;
            }

        }


    }

    /**
     * At screenAngle 45, for example, it returns 1.744 - 0.372 = 1.372. A negative angle falls to
     * the last branch and gives 1.0.
     */
    float zoomMultiplier()
    {
        // 1.0 at landscape angles, kPortraitAdjust at portrait angles
        float mipmapBias;
        float b = 0.74418604f;

        if(screenAngle >= 0 && screenAngle < 90)
        {
            mipmapBias = kPortraitAdjust - b * screenAngle / 90;
        }
        else if(screenAngle >= 90 && screenAngle < 180)
        {
            mipmapBias = 1 + b * (screenAngle - 90) / 90;
        }
        else if(screenAngle >= 180 && screenAngle < 270)
        {
            mipmapBias = kPortraitAdjust - b * (screenAngle - 180) / 90;
        }
        else if(screenAngle >= 270)
        {
            mipmapBias = 1 + b * (screenAngle - 270) / 90;
        }
        else
        {
            mipmapBias = 1.0f;
        }

        return mipmapBias;
    }

    /**
     * Blends linearly between the portrait ratio (at 0 and 180 degrees) and the landscape ratio
     * (at 90 and 270). With landscapeAspect 1.5 at 45 degrees: 0.667 + 0.833 * 0.5 = 1.083. A
     * negative angle matches no branch and returns 0.
     */
    public float aspectRatio()
    {
        float aspectRatio = 0;
        float landscapeAspect = ScreenMetrics.landscapeAspect;

        float kStartFade = 0.0f;
        float kEndFade = 90.0f;

        float kStartFade2 = 180.0f;
        float kEndFade2 = 270.0f;

        float portraitAspect = 1.0f / landscapeAspect;

        if (screenAngle >= kStartFade && screenAngle < kEndFade)
        {
            float aspectDiff = landscapeAspect - portraitAspect;
            float slidePrecentage = (screenAngle - kStartFade) / (kEndFade - kStartFade);
            aspectRatio = portraitAspect + (aspectDiff * slidePrecentage);
        }
        else if (screenAngle >= kEndFade && screenAngle < kStartFade2)
        {
            float aspectDiff = portraitAspect - landscapeAspect;
            float slidePrecentage = (screenAngle - kEndFade) / (kStartFade2 - kEndFade);
            aspectRatio = landscapeAspect + (aspectDiff * slidePrecentage);
        }
        else if (screenAngle >= kStartFade2 && screenAngle < kEndFade2)
        {
            float aspectDiff = landscapeAspect - portraitAspect;
            float slidePrecentage = (screenAngle - kStartFade2) / (kEndFade2 - kStartFade2);
            aspectRatio = portraitAspect + (aspectDiff * slidePrecentage);
        }
        else if(screenAngle >= kEndFade2)
        {
            float aspectDiff = portraitAspect - landscapeAspect;
            // The denominator works out to 90, the span from 270 back round to 360.
            float slidePrecentage = (screenAngle - kEndFade2) / (kStartFade - kEndFade2 + 360);
            aspectRatio = landscapeAspect + (aspectDiff * slidePrecentage);
        }


        return aspectRatio;
    }

    public void setIs3d(boolean is3d) {
		this.is3d = is3d;
	}

	/**
	 * Does nothing when there is no GL context. The projection's roll about z is multiplied in
	 * before glFrustumf, so it rotates the result after perspective. The matrices are read back so
	 * that later calls can use them without GL.
	 */
	void setupOpenGL()
    {
    	if(GLWrapper.gl == null)
    	{
    		return;
    	}
        MatrixTrackingGL c =   GLWrapper.gl;


        c.glMatrixMode(GL10.GL_PROJECTION);
        c.glLoadIdentity();

        c.glRotatef(screenAngle, 0, 0, 1.0f);

        // Near-plane half height: at FOV 1 degree and near 361, tan(0.5 degrees) * 361 is about
        // 3.15; the half width is that times aspectRatio().
        float topPlane = (float)Math.tan(frustum.fovR() / 2) * nearPlane();
        float rightPlane = topPlane * aspectRatio();

        // glFrustumf rejects equal left and right bounds, so a zero extent (for example when
        // aspectRatio returns 0) leaves only the rotation in the projection.
        if(topPlane != 0 && rightPlane != 0)
        {
            c.glFrustumf(-rightPlane, rightPlane, -topPlane, topPlane, nearPlane(), farPlane());
        }


       projection.loadFrom(GL11.GL_PROJECTION_MATRIX);

        c.glMatrixMode(GL10.GL_MODELVIEW);
        c.glLoadIdentity();

        lookFrom(position, target);

        modelView.loadFrom(GL11.GL_MODELVIEW_MATRIX);

        // In column-major storage, elements 0, 4, 8 form the first row of the view rotation, which
        // is the camera's right axis in world space; normalize removes any scale.
        rightVector.x = modelView.data[0];
        rightVector.y = modelView.data[4];
        rightVector.z = modelView.data[8];
        rightVector.normalize();

        upVector.x = modelView.data[1];
        upVector.y = modelView.data[5];
        upVector.z = modelView.data[9];
        upVector.normalize();

        forwardVector.x = modelView.data[2];
        forwardVector.y = modelView.data[6];
        forwardVector.z = modelView.data[10];
        forwardVector.normalize();
    }


    /**
     * Multiplies the pinch factor into contentZoom, clamps it and makes it the zoom goal. When
     * zooming in (factor below 1), it also nudges the focus toward the touched world point: 400 to
     * 360 gives diff 40, an offset of 0.38. diff is taken after clamping, so a zoom already held
     * at zoomMin does not move the focus.
     */
    void setZoomDiff(CGPoint point, float secondTouchZoom)
    {
        float oldZoom = contentZoom;
        contentZoom = contentZoom * secondTouchZoom;
        constrainZoom();
        animateToZoom = contentZoom;
        

        if(secondTouchZoom < 1.0f)
        {
            Vertex oldPosition = animateToPosition;
            // This local shadows the target field; it is the world point under the touch.
            Vertex target = DriveEngine.currentScene.worldPointFromScreenPoint(point);

            // smart zooming
            float diff = (oldZoom - contentZoom);
            float zoomTransFactor = 0.0095f;
            Vertex smartZoomOffset = Vertex.make();
            smartZoomOffset.x = (target.x - oldPosition.x);
            smartZoomOffset.y = (target.y - oldPosition.y);
            smartZoomOffset.z = (target.z - oldPosition.z);
            smartZoomOffset.setLength(diff * zoomTransFactor);

            Vertex newTarget = Vertex.make(oldPosition.x + smartZoomOffset.x, 0.0f, (oldPosition.z + smartZoomOffset.z));

            setFocus(newTarget, DriveEngine.currentScene.touchInProgress);
        }

    }

    /**
     * Only the orientation is stored; updateCameraAngle picks up its angle on the next animate.
     */
    void setOrientation(int orientation, double duration)
    {
        this.orientation = orientation;
    }

    void setOrientation(int orientation)
    {
        setOrientation(orientation, 0.0);
    }

    /**
     * Builds a billboard centred at (x, y, z), spanning width along rightVector and height along
     * upVector, optionally turned by theta about forwardVector. Corners run top-left, top-right,
     * bottom-right, bottom-left. It reads the axes from the last setupOpenGL and writes into
     * static scratch fields.
     */
    void getCameraFacingQuad(float x, float y, float z, float width, float height, float[] view, float theta, Quad quad)
    {
        directionVectorRight.x = rightVector.x * width / 2;
        directionVectorRight.y = rightVector.y * width / 2;
        directionVectorRight.z = rightVector.z * width / 2;

        directionVectorUp.x = upVector.x * height / 2;
        directionVectorUp.y = upVector.y * height / 2;
        directionVectorUp.z = upVector.z * height / 2;

        quadCenter.set(x,y,z);

        if(theta != 0.0f)
        {
            Quaternion rotQuat = rotationQuaternion;
            rotQuat.create(forwardVector.x, forwardVector.y, forwardVector.z, theta);
            Matrix4x4 m = rotQuat.createMatrix();
            directionVectorRight.set(m.rotateVertex4x4(directionVectorRight));
            directionVectorUp.set(m.rotateVertex4x4(directionVectorUp));
        }



        {
            Vertex v0 = quad.vertex[0];
            v0.x = quadCenter.x - directionVectorRight.x + directionVectorUp.x;
            v0.y = quadCenter.y - directionVectorRight.y + directionVectorUp.y;
            v0.z = quadCenter.z - directionVectorRight.z + directionVectorUp.z;
        }

        {
            Vertex v1 = quad.vertex[1];
            v1.x = quadCenter.x + directionVectorRight.x + directionVectorUp.x;
            v1.y = quadCenter.y + directionVectorRight.y + directionVectorUp.y;
            v1.z = quadCenter.z + directionVectorRight.z + directionVectorUp.z;
        }

        {
            Vertex v2 = quad.vertex[2];
            v2.x = quadCenter.x + directionVectorRight.x - directionVectorUp.x;
            v2.y = quadCenter.y + directionVectorRight.y - directionVectorUp.y;
            v2.z = quadCenter.z + directionVectorRight.z - directionVectorUp.z;
        }

        {
            Vertex v3 = quad.vertex[3];
            v3.x = quadCenter.x - directionVectorRight.x - directionVectorUp.x;
            v3.y = quadCenter.y - directionVectorRight.y - directionVectorUp.y;
            v3.z = quadCenter.z - directionVectorRight.z - directionVectorUp.z;
        }

        // v is 1 on the two upper corners and 0 on the lower ones, matching the corner order
        // above.
        quad.u[0] = 0.0f; quad.v[0] = 1.0f;
        quad.u[1] = 1.0f; quad.v[1] = 1.0f;
        quad.u[2] = 1.0f; quad.v[2] = 0.0f;
        quad.u[3] = 0.0f; quad.v[3] = 0.0f;
    }

    /**
     * Unlike getCameraFacingQuad, this allocates a new Quad, orders corners from bottom-left
     * counter-clockwise to top-left, and sets no UVs. It uses the instance field temp as scratch.
     */
    Quad cameraFacingQuad(Size size, Vertex position, float rotation)
    {
        Vertex right = this.rightVector.multiply(size.width / 2.0f);
        Vertex up = this.upVector.multiply(size.height / 2.0f);

        if(rotation != 0.0f)
        {
            Matrix4x4 m = rotationMatrix(rotation);
            right = m.rotateVertex4x4(right);
            up = m.rotateVertex4x4(up);
        }

        Quad quad = new Quad();

        {
            position.subtract(right, temp);
            temp.subtract(up, quad.vertex[0]);
        }

        {
            position.add(right, temp);
            temp.subtract(up, quad.vertex[1]);
        }

        {
            position.add(right, temp);
            temp.add(up, quad.vertex[2]);
        }

        {
            position.subtract(right, temp);
            temp.add(up, quad.vertex[3]);
        }

        return quad;
    }

    /**
     * alpha is passed through as the rotation angle about the view axis.
     */
    public void cameraFacingQuad(CGPoint size, Vertex center, float alpha, Quad quad)
    {
        getCameraFacingQuad(center.x, center.y, center.z, size.x, size.y, modelView.data, alpha, quad);
    }

    /**
     * Sets up the GL modelview so the eye at v faces l: a pitch about x, then a heading about y,
     * then a translation by -v. For an offset of (200, 200, 200): flatDist is 282.8, dist is
     * 346.4, pitch is asin(200/346.4) = 35.26 degrees, heading is asin(200/282.8) = 45, and dz > 0
     * gives rotX = 315.
     */
    void lookFrom(Vertex v, Vertex l)
    {
        float dx = v.x - l.x;
        float dy = v.y - l.y;
        float dz = v.z - l.z;
        float rotV, rotX, flatDist, dist;

        MatrixTrackingGL c = GLWrapper.gl;

        if(dx == dy && dy == dz && dz == 0.0f)
        {
            // Nothing to do if they're all zero
        }
        else
        {
            // Looking straight up or down leaves the heading undefined, so only a 90-degree pitch
            // is applied.
            if(dx == dz && dz == 0.0f)
            {

                if(dy < 0.0f)
                {
                    c.glRotatef(-90.0f, 1, 0, 0);
                }
                else
                {
                    c.glRotatef(90.0f, 1, 0, 0);
                }

                if(cameraType == CameraType.Camera2d)
                {
                    // In 2D mode the z translation is not negated.
                    c.glTranslatef(-v.x, -v.y, v.z);
                }
                else
                {
                    c.glTranslatef(-v.x, -v.y, -v.z);
                }
            }
            else
            {
                if(dx != 0.0f)
                {
                    flatDist = (float)Math.hypot(dx, dz);
                }
                else
                {
                    flatDist = dz;
                }

                if (dy != 0.0f)
                {
                    dist = (float)Math.hypot(dy, flatDist);
                }
                else
                {
                    dist = flatDist;
                }

                float rotDist;
                if (dz != 0.0f)
                {
                    rotDist = dist;
                }
                else
                {
                    rotDist = (float)Math.hypot(dx, dy);
                }
                // pitch from the vertical offset
                rotV = 57.295776f * (float)Math.asin(dy/rotDist);

                // heading from the horizontal offset, flipped when looking along -z
                float rotH = 57.295776f * (float)Math.asin(dx/flatDist);
                if (dz < 0.0f)
                {
                    rotX = rotH + 180;
                }
                else
                {
                    rotX = 360 - rotH;
                }

                c.glRotatef(rotV, 1.0f, 0.0f, 0.0f);
                c.glRotatef(rotX, 0.0f, 1.0f, 0.0f);
                //Translate to the new eye's origin
                c.glTranslatef(-v.x, -v.y, -v.z);
            }

        }

    }




    /**
     * Reads the live GL matrices, not the cached ones, and returns projection * modelview * coords
     * as clip-space x, y and z; w is dropped, so no perspective divide is done.
     */
    Vertex projectCoordinate(Vertex coords)
    {
        float[] view = new float[16];
        float[] proj = new float[16];
        FloatBuffer viewBuffer = FloatBuffer.wrap(view);
        FloatBuffer projBuffer = FloatBuffer.wrap(proj);
        GLWrapper.gl.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projBuffer);
        GLWrapper.gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, viewBuffer);

        float x = coords.x;
        float y = coords.y;
        float z = coords.z;


        float v00 = x * view[0] + y * view[4] + z * view[8] + view[12];
        float v01 = x * view[1] + y * view[5] + z * view[9] + view[13];
        float v02 = x * view[2] + y * view[6] + z * view[10] + view[14];
        float v03 = x * view[3] + y * view[7] + z * view[11] + view[15];

        float v10 = v00 * proj[0] + v01 * proj[4] + v02 * proj[8] + v03 * proj[12];
        float v11 = v00 * proj[1] + v01 * proj[5] + v02 * proj[9] + v03 * proj[13];
        float v12 = v00 * proj[2] + v01 * proj[6] + v02 * proj[10] + v03 * proj[14];


        Vertex result = Vertex.make();
        result.set(v10, v11, v12);
        return result;
    }

    /**
     * Allocates a new quaternion each call and rotates about the camera's current view axis.
     */
    Matrix4x4 rotationMatrix(float degrees)
    {
        Quaternion rot = new Quaternion();
        rot.create(forwardVector.x, forwardVector.y, forwardVector.z, degrees);
        
        return rot.createMatrix();
    }

    /**
     * Pixel coordinates are truncated toward zero by the int casts.
     */
    public Line getRay(CGPoint point)
    {
        Point screePoint = new Point();
        screePoint.x = (int)point.x;
        screePoint.y = (int)point.y;
        return getRay(screePoint);
    }

    /**
     * Builds an eye-space ray from the origin through the touched point on the near plane, then
     * maps it to world space with the inverse view. For that inverse, the modelview rotation is
     * transposed and its translation rotated and negated.
     */
    public Line getRay(Point screenPoint)
    {
        float x = (float)screenPoint.x;
        float y = (float)screenPoint.y;

        float wid = ScreenMetrics.orientedWidth();
        float hei = ScreenMetrics.orientedHeight();
        float halfWidth = wid / 2.0f;
        float halfHeight = hei / 2.0f;


        // At least 1, so the ray's direction keeps a usable length when the near plane is tiny.
        float nearDistance = Math.max(1.0f, nearPlane());

        float tanFov = (float)Math.tan(frustum.fovR() / 2);

        float asprev = hei / wid;

        // The pixel is mapped to [-1, 1] and scaled to the near-plane half width, tan * near * w /
        // h. On a 960x640 screen, x = 960 gives tan * near * 1.5. y is flipped because screen rows
        // grow downward.
        float _x = (float)((x - halfWidth) / halfWidth * (tanFov * nearDistance) / asprev);

        float _y = (float)(((hei - 1.0f - y) - halfHeight) / halfHeight * (tanFov * nearDistance));
        float _z = -nearDistance;

        float[] unproject = {_x, _y, _z, 0.0f};
        float[] origin = {0.0f, 0.0f, 0.0f, 1.0f};



        Line rayResult = new Line();
        {
            Vertex v0 = rayResult.start;
            v0.x = origin[0];
            v0.y = origin[1];
            v0.z = origin[2];
        }


        {
            Vertex v1 = rayResult.end;
            v1.x = unproject[0];
            v1.y = unproject[1];
            v1.z = unproject[2];
        }


        Matrix3x3 rot = new Matrix3x3();
        rot.data[0] = modelView.data[0];
        rot.data[1] = modelView.data[4];
        rot.data[2] = modelView.data[8];
        rot.data[3] = modelView.data[1];
        rot.data[4] = modelView.data[5];
        rot.data[5] = modelView.data[9];
        rot.data[6] = modelView.data[2];
        rot.data[7] = modelView.data[6];
        rot.data[8] = modelView.data[10];

        Vertex tran = Vertex.make();
        tran.x = modelView.data[12];
        tran.y = modelView.data[13];
        tran.z = modelView.data[14];

        tran = rot.transformVertex3x3(tran);
        
        Matrix4x4 unview = new Matrix4x4();
        unview.zero();
        unview.data[0] = rot.data[0];
        unview.data[1] = rot.data[1];
        unview.data[2] = rot.data[2];

        unview.data[4] = rot.data[3];
        unview.data[5] = rot.data[4];
        unview.data[6] = rot.data[5];

        unview.data[8] = rot.data[6];
        unview.data[9] = rot.data[7];
        unview.data[10] = rot.data[8];

        unview.data[12] = -tran.x;
        unview.data[13] = -tran.y;
        unview.data[14] = -tran.z;
        unview.data[15] = 1;

        rayResult.start = unview.transformVertex4x4(rayResult.start);
        // end is a direction (w 0), so it is only rotated; it is then extended from start to twice
        // the far-plane distance times its length.
        rayResult.end = unview.rotateVertex4x4(rayResult.end);
        Vertex v3 = rayResult.end;
        rayResult.end = rayResult.start.add((v3.multiply(farPlane())).multiply(2.0f));

        return rayResult;
    }

    public boolean sphereInFrustum(Vertex position, float radius)
    {
        return frustum.intersectsSphere(position, radius);
    }


    /**
     * Gives 0 at zoomMin and 1 at zoomMax: with min 384, max 2304 and zoom 1344, the result is
     * 0.5. If zoomMax equals zoomMin, the float division yields NaN or infinity.
     */
    public float zoomFactor()
    {
        return (zoom - zoomMin) / (zoomMax - zoomMin);
    }

    void setFovD(float fovD)
    {
        frustum.fovD = fovD;
    }

    float fovD()
    {
    	return frustum.fovD;
    }
    
    
    /**
     * Float.MIN_VALUE is the smallest positive float, so the result is always above zero, as
     * glFrustumf needs.
     */
    public float nearPlane()
    {
        float near = frustum.nearPlane + nearPlaneModifier;

        return Math.max(near, Float.MIN_VALUE);
    }

    /**
     * Kept no lower than the near plane, so the planes never cross.
     */
    public float farPlane()
    {
        float farPlane = frustum.farPlane + farPlaneModifier;

        float plane = nearPlane() + Float.MIN_VALUE;
        return Math.max(farPlane, plane);
    }

    public void setNearPlane(float val)
    {
        frustum.nearPlane = val;
    }

    public void setFarPlane(float val)
    {
        frustum.farPlane = val;
    }

    /**
     * The output axes are swapped: the screen x comes from the projected y and the screen y from
     * the projected x, each measured from the far edge.
     */
    CGPoint getScreenCoordinates(Vertex vertex, float[] view, float[] proj, int[] viewPort)
    {
        float[] result = new float[3];
        Projection.glhProjectf(vertex.x, vertex.y, vertex.z, view, proj, viewPort, result);

        float wid = ScreenMetrics.orientedWidth();
        float hei = ScreenMetrics.orientedHeight();
        return new CGPoint(wid - 1.0f - result[1], hei - 1.0f - result[0]);
    }

    /**
     * Uses the cached matrices from setupOpenGL and flips y, because GL window coordinates start
     * at the bottom. A failed projection is only logged, and a point is still built from result.
     */
    CGPoint screenCoordinatesForVertex(Vertex vertex)
    {
        int w = ScreenMetrics.orientedWidth();
        int h = ScreenMetrics.orientedHeight();

        float[] mat = projection.data;

        float[] mat2 = modelView.data;
        float[] result = new float[3];

        int[] viewPort = new int[4];
        viewPort[0] = 0;
        viewPort[1] = 0;
        viewPort[2] = w;
        viewPort[3] = h;

        if(Projection.glhProjectf(vertex.x, vertex.y, vertex.z, mat2, mat, viewPort, result) == 0)
        {
            Log.d("Storm8","Camera::GetScreenCoordinates failed!");
        }

        return new CGPoint(result[0], h - 1 - result[1]);
    }



    void setMaxBoundsModifier(float boundsModifier)
    {
        maxBoundsModifier = boundsModifier;
    }

    void setMinBoundsModifier(float boundsModifier)
    {
        minBoundsModifier = boundsModifier;
    }


    /**
     * Reads the live GL matrices, so it reflects whatever camera setup was loaded last.
     */
    public void calculateFrustum()
    {
        float[] proj = new float[16];
        float[] model = new float[16];
        FloatBuffer projBuffer = FloatBuffer.wrap(proj);
        FloatBuffer modelBuffer = FloatBuffer.wrap(model);


        GLWrapper.gl.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projBuffer);
        GLWrapper.gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelBuffer);

        frustum.calculate(proj, model);
    }


    /**
     * Portrait and any unlisted orientation give 0 degrees.
     */
    float targetAngleForCurrentOrientation()
    {
        float angle = 0.0f;

        switch(orientation)
        {
            case UI.UIInterfaceOrientationPortraitUpsideDown:
                angle = 180;
                break;

            case UI.UIInterfaceOrientationLandscapeRight:
                angle = 270;
                break;

            case UI.UIInterfaceOrientationLandscapeLeft:
                angle = 90;
                break;
        }

        return angle;
    }


    public float getZoom() {
        return zoom;
    }

    public void setZoom(float newZoom)
    {
        zoom = newZoom;
    }

    /**
     * For example, largest dimension 1024, ratio 0.5 and a screen ratio of 1 give zoomMin 512, and
     * the zoom goal is raised to match. A ratio of zero or less, or an unknown screen size,
     * changes nothing.
     */
    void setZoomMinByRatio(float ratio)
    {
        if(ratio > 0)
        {
            if(ScreenMetrics.largestDimension > 0)
            {
                zoomMin = (ScreenMetrics.largestDimension * ratio) / ScreenMetrics.screenSizeRatio();

                if (animateToZoom < zoomMin)
                {
                    animateToZoom = zoomMin;
                }
            }
        }
    }

    public void setAnimateToZoom(float z)
    {
        animateToZoom = z;
    }
    /**
     * Clamping is skipped while zoomMax is 0. The upper limit includes the shared modifier: 800 *
     * 1.2 = 960.
     */
    void constrainZoom()
    {
        if(zoomMax == 0.0f)
        {
            return;
        }

        if (contentZoom > zoomMax * zoomMaxModifier)
        {
            contentZoom = zoomMax * zoomMaxModifier;
        }

        if (contentZoom < zoomMin)
        {
            contentZoom = zoomMin;
        }
    }

    /**
     * Eases zoom a fraction zoomSpeed of the way to animateToZoom, re-clamps the focus for the new
     * zoom, then rebuilds zoomMax from the map size.
     */
    public void updateTargetZoom()
    {
        // A speed of zero or less is replaced by 0.05 so the zoom still converges.
        if(zoomSpeed <= 0.0f) 
        {
            zoomSpeed = 0.05f;
        }

        zoom += ((animateToZoom - zoom) * zoomSpeed);

        // The per-frame focus re-clamp runs in every case except the FARM_STORY() build below
        // level 3.
        if(!RootAppBase.FARM_STORY() || GameContext.instance().userInfo.getLevel() >= 3)
        {
            setFocus(animateToPosition, DriveEngine.currentScene.touchInProgress);
        }

        int minZoom = 3;
        int mapSize = Math.max(bounds.x, bounds.y);


        // Bounds of 40x30 give 40 * 1.41 * 45 = 2538; a map below 3 counts as 3, giving 190.35.
        zoomMax = ((mapSize >= minZoom) ? mapSize : minZoom) * 1.41f * 45.0f;

        if (zoomMax < zoomMin)
        {
            zoomMax = zoomMin;
        }

        // With zoomMin 384, the cap is 2304, so the 2538 from the example above is cut down.
        if (zoomMax > (zoomMin * 6.0f))
        {
            zoomMax = zoomMin * 6.0f;
        }

    }

    /**
     * Added to the frustum's far plane in farPlane().
     */
    public void setFarPlaneModifier(float modifier)
    {
        farPlaneModifier = modifier;
    }


}

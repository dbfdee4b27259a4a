/*
 * Singleton scene that owns the drive view's camera, its texture-grouped models and its
 * billboards, and draws them each frame through OpenGL ES 1.x fixed-function calls on
 * GLWrapper.gl. setupNextFrame sorts the billboards, rebuilds the layer-ordered copy of the model
 * groups and advances the camera. drawFrame then clears, draws an optional tiled ground, the model
 * groups, an optional border and the sorted billboards with blending on and depth off. Billboards
 * are added and removed by runnables posted through RootAppBase.runOnGLThread. Screen points
 * become world points by casting a camera ray onto a horizontal plane, optionally snapped to a
 * grid subdivision, and dirty flags record when a redraw or resort is needed.
 */
package com.belratix.dolphin.drive;

import android.graphics.Point;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Plane;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class DriveScene {
	/**
	 * Set by resize; used for the border quads and as the camera bounds.
	 */
	private int gridWidth, gridHeight;
	private List<BillboardPrimitive> billboardsToDraw = new ArrayList<BillboardPrimitive>();
	/**
	 * drawFrame iterates this map directly, and sortedTexKeyIdToModels is rebuilt from it in
	 * setupNextFrame.
	 */
	private Map<Integer, TextureModelGroup> texKeyIdToModels = new HashMap<Integer, TextureModelGroup>();

	/**
	 * Orders texture keys by their group's layer, read from texKeyIdToModels, so every key put
	 * into the TreeMap must be present there. It never returns 0, so keys with equal layers stay
	 * as separate entries.
	 */
	private Comparator<Integer> modelLayerComparator = new Comparator<Integer>() {
		@Override
		public int compare(Integer o1, Integer o2) {
			if (texKeyIdToModels.get(o1).layer > texKeyIdToModels.get(o2).layer) {
				return 1;
			} else
				return -1;
		}
	};

	/**
	 * Rebuilt only while textureModelGroupSortDirty is set.
	 */
	private TreeMap<Integer, TextureModelGroup> sortedTexKeyIdToModels = new TreeMap<Integer, TextureModelGroup>(
			modelLayerComparator);

	/**
	 * Set when modelGroupForTexKey creates a new group, cleared after the rebuild in
	 * setupNextFrame.
	 */
	private boolean textureModelGroupSortDirty = true;
	public Camera camera = new Camera();
	/**
	 * Set by dirtyBillboardSort and cleared only after a sort completes without throwing.
	 */
	private boolean billboardSortDirty = true;
	/**
	 * Set by dirtyScene and cleared in drawFrame only once the camera has reached its animation
	 * target position and zoom.
	 */
	private boolean sceneDirty = true;
	public long currentFrameStartTime;
	private static DriveScene sceneInstance;

	public boolean touchInProgress = false;
	public boolean drawBorder = false;
	/**
	 * Texture key of the tiled ground quad; 0 means no ground is drawn.
	 */
	private int customExteriorBackground = 0;

	/**
	 * Components run 0 to 255 and are divided by 255 before they go to GL.
	 */
	public Color topGradientColor = new Color(0, 0, 0, 255);
	public Color bottomGradientColor = new Color(0, 0, 0, 255);

	/**
	 * Orders billboards by layer, then far distance, then x, then z, then priority, and finally by
	 * hash code. The two scratch vertices avoid allocating on each comparison and are shared by
	 * every call to this comparator.
	 */
	public static final Comparator<BillboardPrimitive> billBoardComparator = new Comparator<BillboardPrimitive>() {
		private final Vertex p1Position = Vertex.make();
		private final Vertex p2Position = Vertex.make();

		public int compare(BillboardPrimitive p1, BillboardPrimitive p2) {
			// first compare layer order
			int l1 = p1.getLayer();
			int l2 = p2.getLayer();
			if (l1 != l2) {
				// Lower layer sorts first: layer 1 against layer 2 gives -1.
				return l1 <= l2 ? -1 : 1;
			}

			// compare by far distance
			float dist1 = p1.getFarDistance();
			float dist2 = p2.getFarDistance();
			// Only exactly equal distances fall through to the position checks.
			if (dist1 != dist2) {
				// Smaller far distance sorts first: 3.0 against 5.0 gives -1.
				return dist1 > dist2 ? 1 : -1;
			}

			// get positions if we need to compare again.
			p1.getPosition(p1Position);
			p2.getPosition(p2Position);

			// compare by x
			if (p1Position.x != p2Position.x) {
				return p1Position.x > p2Position.x ? 1 : -1;
			}

			// compare by z
			if (p1Position.z != p2Position.z) {
				return p1Position.z > p2Position.z ? 1 : -1;
			}

			// compare by priority
			if (p1.priority != p2.priority) {
				return p1.priority <= p2.priority ? -1 : 1;
			}

			// compare by hashcode
			return p1.hashCode() <= p2.hashCode() ? -1 : 1;
		}
	};

	/**
	 * One quad for drawQuad: 4 vertices × 3 floats × 4 bytes = 48 bytes; the texture buffer holds
	 * 4 × 2 floats = 32 bytes.
	 */
	private static final ByteBuffer vertexByteBuffer = ByteBuffer
			.allocateDirect(4 * 3 * 4);
	private static final ByteBuffer texByteBuffer = ByteBuffer
			.allocateDirect(4 * 2 * 4);
	private static FloatBuffer vertexBuffer;
	private static FloatBuffer texBuffer;

	static {
		// Native byte order is set before the float views are made, because GL reads these direct
		// buffers as raw memory.
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexByteBuffer.asFloatBuffer();
		texByteBuffer.order(ByteOrder.nativeOrder());
		texBuffer = texByteBuffer.asFloatBuffer();
	}

	/**
	 * Reached only through instance(), so the camera is set up once for the singleton.
	 */
	private DriveScene() {
		setupCamera();
	}

	public static Comparator<BillboardPrimitive> billBoardComparator() {
		return billBoardComparator;
	}

	/**
	 * Draws a flat rectangle at height y1 over x1..x2 and z1..z2; y2 is not read. Corners go
	 * (x1,z2), (x2,z2), (x1,z1), (x2,z1), the order a triangle strip needs. Texture coordinates
	 * run from 0 to u2 and v2, so 20,20 spans the texture twenty times each way.
	 */
	private void drawQuad(float x1, float y1, float z1, float x2, float y2,
			float z2, float u2, float v2) {
		vertexBuffer.put(0, x1);
		vertexBuffer.put(1, y1);
		vertexBuffer.put(2, z2);
		vertexBuffer.put(3, x2);
		vertexBuffer.put(4, y1);
		vertexBuffer.put(5, z2);
		vertexBuffer.put(6, x1);
		vertexBuffer.put(7, y1);
		vertexBuffer.put(8, z1);
		vertexBuffer.put(9, x2);
		vertexBuffer.put(10, y1);
		vertexBuffer.put(11, z1);
		// With both u2 and v2 at 0 the texture buffer and pointer are left untouched; the callers
		// that pass zeros have disabled GL_TEXTURE_2D first.
		if (u2 > 0 || v2 > 0) {
			texBuffer.put(0, 0);
			texBuffer.put(1, 0);
			texBuffer.put(2, u2);
			texBuffer.put(3, 0);
			texBuffer.put(4, 0);
			texBuffer.put(5, v2);
			texBuffer.put(6, u2);
			texBuffer.put(7, v2);
		}

		GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		if (u2 > 0 || v2 > 0) {
			GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		}
		GLWrapper.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// The static buffers are shared by every call, so each call writes all twelve vertex
		// floats again.
		vertexBuffer.clear();
		texBuffer.clear();
	}

	/**
	 * Created lazily, with no locking.
	 */
	public static DriveScene instance() {
		if (sceneInstance == null) {
			sceneInstance = new DriveScene();
		}
		return sceneInstance;
	}

	/**
	 * Same delegation as cameraFacingQuad.
	 */
	void billboard(CGPoint point, Vertex camera, float vertexZ, Quad result) {
		this.camera.cameraFacingQuad(point, camera, vertexZ, result);
	}

	public void cameraFacingQuad(CGPoint point, Vertex camera, float vertexZ,
			Quad result) {
		this.camera.cameraFacingQuad(point, camera, vertexZ, result);
	}

	public Vertex cameraPosition() {
		return camera.position;
	}

	/**
	 * A resort also means a redraw, so the scene is marked dirty too.
	 */
	public void dirtyBillboardSort() {
		billboardSortDirty = true;
		dirtyScene();
	}

	public void dirtyScene() {
		sceneDirty = true;
	}

	/**
	 * Sets the clear color to the top color, then covers the screen with a quad whose four corners
	 * are the screen corners projected onto the y=0 plane. Depth testing and depth writes are off
	 * so the quad hides nothing drawn later, and texturing is off so only the per-vertex colors
	 * show. Fresh direct buffers are allocated on each call.
	 */
	public void drawBackgroundGradient() {
		GLWrapper.gl.glClearColor(topGradientColor.r / 255.0f, // r
				topGradientColor.g / 255.0f, // g
				topGradientColor.b / 255.0f, // b
				topGradientColor.a / 255.0f); // a

		Quad quad = new Quad();

		GLWrapper.gl.glDisable(GL10.GL_DEPTH_TEST);
		GLWrapper.gl.glDepthMask(false);
		GLWrapper.gl.glDisable(GL10.GL_TEXTURE_2D);

		// Corners go top-left, top-right, bottom-left, bottom-right, matching the strip order used
		// below.
		quad.vertex[0] = worldPointFromScreenPoint(new CGPoint(0, 0), 0, 0,
				0.0f);
		quad.vertex[1] = worldPointFromScreenPoint(new CGPoint(
				ScreenMetrics.orientedWidth(), 0), 0, 0, 0.0f);
		quad.vertex[2] = worldPointFromScreenPoint(new CGPoint(0,
				ScreenMetrics.orientedHeight()), 0, 0, 0.0f);
		quad.vertex[3] = worldPointFromScreenPoint(new CGPoint(
				ScreenMetrics.orientedWidth(), ScreenMetrics.orientedHeight()),
				0, 0, 0.0f);

		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(4 * 3 * 4);
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer vertexBuffer = vertexByteBuffer.asFloatBuffer();

		ByteBuffer texByteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
		texByteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer texBuffer = texByteBuffer.asFloatBuffer();

		ByteBuffer colorByteBuffer = ByteBuffer.allocateDirect(4 * 4 * 4);
		colorByteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer colorBuffer = colorByteBuffer.asFloatBuffer();

		int vi = 0, ti = 0, ci = 0;
		for (int i = 0; i < 4; i++) {
			vertexBuffer.put(vi, quad.vertex[i].x);
			vi++;
			vertexBuffer.put(vi, quad.vertex[i].y);
			vi++;
			vertexBuffer.put(vi, quad.vertex[i].z);
			vi++;
			texBuffer.put(ti, quad.u[i]);
			ti++;
			texBuffer.put(ti, quad.v[i]);
			ti++;
			Color c = null;
			// Vertices 0 and 1 are the top screen corners; with GL_SMOOTH the colors blend down
			// the screen.
			if (i < 2)
				c = topGradientColor;
			else
				c = bottomGradientColor;

			colorBuffer.put(ci, c.r / 255.0f);
			ci++;
			colorBuffer.put(ci, c.g / 255.0f);
			ci++;
			colorBuffer.put(ci, c.b / 255.0f);
			ci++;
			colorBuffer.put(ci, c.a / 255.0f);
			ci++;
		}

		GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		GLWrapper.gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);

		GLWrapper.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		GLWrapper.gl.glEnable(GL11.GL_TEXTURE_2D);
		GLWrapper.gl.glEnable(GL10.GL_DEPTH_TEST);
		GLWrapper.gl.glDepthMask(true);
	}

	/**
	 * GameContext time of the last exception caught in drawFrame.
	 */
	static int lastException = 0;

	/**
	 * Any exception in the pass is caught and only recorded in lastException, so the rest of that
	 * frame is skipped and the call returns normally.
	 */
	public void drawFrame(double f) throws Exception {
		currentFrameStartTime = System.currentTimeMillis();
		try {
			GLWrapper.ResetClearColor();
			GLWrapper.gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);

			GLWrapper.gl.glEnable(GL10.GL_DEPTH_TEST);
			GLWrapper.gl.glDepthMask(true);
			GLWrapper.gl.glShadeModel(GL10.GL_SMOOTH);

			// The ground spans -40 to 60 on x and z, 100 units tiled 20 times, which is 5 units
			// per tile. It lies just below y=0 so geometry at ground level passes the depth test
			// over it.
			if (customExteriorBackground != 0) {
				TextureManager.instance.use(customExteriorBackground);
				drawQuad(-40, -.03f, -40, 60, -.03f, 60, 20, 20);
			}

			// Blit models, grouped by texture
			for (Map.Entry<Integer, TextureModelGroup> entry : texKeyIdToModels
					.entrySet()) {
				TextureModelGroup models = entry.getValue();
				int texKey = entry.getKey();
				if (models.pointCount > 0
						&& TextureManager.instance.use(texKey)) {
					models.draw();
				}
			}

			// Billboards and the border are drawn blended, with no depth testing and no depth
			// writes.
			GLWrapper.gl.glEnable(GL10.GL_BLEND);
			GLWrapper.gl.glDisable(GL10.GL_DEPTH_TEST);
			GLWrapper.gl.glDepthMask(false);

			// Four untextured strips 0.1 wide at y=-0.02 frame the area 0..gridWidth by
			// 0..gridHeight, and the color is reset to white afterwards.
			if (drawBorder) {
				GLWrapper.gl.glDisable(GL11.GL_TEXTURE_2D);
				GLWrapper.gl.glColor4f(0.33f, 0.51f, 0.11f, 1f);
				drawQuad(-.1f, -.02f, -.1f, gridWidth + .1f, -.02f, 0f, 0f, 0f);
				drawQuad(-.1f, -.02f, gridHeight - .01f, gridWidth + .1f, -.02f,
						gridHeight + .1f, 0f, 0f);
				drawQuad(-.1f, -.02f, 0f, 0f, -.02f, gridHeight, 0f, 0f);
				drawQuad(gridWidth - .01f, -.02f, -.1f, gridWidth + .1f, -.02f,
						gridHeight, 0f, 0f);
				GLWrapper.gl.glEnable(GL11.GL_TEXTURE_2D);
				GLWrapper.gl.glColor4f(1f, 1f, 1f, 1f);
			}

			// Recomputed after the models and before the billboard pass.
			camera.calculateFrustum();

			// Billboards are drawn from a snapshot array, so changes to billboardsToDraw during a
			// draw call do not affect this pass.
			int amount = billboardsToDraw.size();
			BillboardPrimitive[] bb = new BillboardPrimitive[amount]; 
			billboardsToDraw.toArray(bb);
			for (int bbIdx=0; bbIdx<amount; bbIdx++) {
				BillboardPrimitive p = bb[bbIdx];
				p.draw();
			}

			GLWrapper.gl.glDepthMask(true);
			GLWrapper.gl.glEnable(GL10.GL_DEPTH_TEST);
			GLWrapper.gl.glDisable(GL10.GL_BLEND);
			GLWrapper.gl.glColor4f(1f, 1f, 1f, 1f);
			// While the camera is still moving or zooming, sceneDirty stays set and the next frame
			// is drawn too.
			if (camera.target.equals(camera.animateToPosition)
					&& camera.zoom == camera.animateToZoom) {
				sceneDirty = false;
			}
		} catch (Exception e) {
			lastException = GameContext.instance().now();
		}
	}

	void focusCameraOnPoint(FarmPoint point) {
		camera.setFocus(FarmPointUtil.convertToVertex(point), false);
	}

	public Camera getCamera() {
		return camera;
	}

	public Line getCameraRay(Point screenPoint) {
		return camera.getRay(screenPoint);
	}

	public int getGridHeight() {
		return gridHeight;
	}

	public int getGridWidth() {
		return gridWidth;
	}

	public boolean isSceneDirty() {
		return sceneDirty;
	}

	/**
	 * Never returns null: a missing group is created and stored, which forces the layer-sorted
	 * copy to rebuild.
	 */
	public TextureModelGroup modelGroupForTexKey(int texKey) {
		TextureModelGroup ret = texKeyIdToModels.get(texKey);
		if (ret == null) {
			ret = new TextureModelGroup();
			texKeyIdToModels.put(texKey, ret);
			textureModelGroupSortDirty = true;
		}
		return ret;
	}

	public void onLowMemory() {
		ImageUtil.instance().releaseImages();
		System.gc();
	}

	/**
	 * The add runs in a GL-thread runnable; ArrayList.add accepts duplicates.
	 */
	public void registerBillboard(final BillboardPrimitive billboard) {
		RootAppBase.runOnGLThread(new Runnable() {
			BillboardPrimitive bb = billboard;

			public void run() {
				billboardsToDraw.add(bb);
				dirtyBillboardSort();
			}
		});
	}

	/**
	 * Shifts the camera by half the change in grid size: widening from 10 to 20 moves x by +5. The
	 * target and the animation position are then reset to x=1, z=1.
	 */
	public void resize(int w, int h) {
		camera.position.x += (w - gridWidth) / 2f;
		camera.position.z += (h - gridHeight) / 2f;

		camera.position.set(camera.position);

		camera.target.x = 1;
		camera.target.z = 1;
		camera.target.set(camera.target);

		camera.animateToPosition.set(1, 0, 1);
		gridWidth = w;
		gridHeight = h;
		// A new Point is made, so earlier bounds objects are not changed.
		camera.bounds = new Point(gridWidth, gridHeight);
	}

	public CGPoint screenCoordinatesForVertex(Vertex vertex) {
		return camera.screenCoordinatesForVertex(vertex);
	}

	/**
	 * Projects both touch points onto y=0 and moves the camera focus by the opposite of their
	 * difference, so the ground follows the finger. A delta.x of 0.5 moves the focus x by -0.5.
	 * Any axis moving more than 5 units in one step is zeroed, and the touch flag comes from
	 * DriveEngine.currentScene.
	 */
	public void scrollFromScreenPoint(CGPoint fromPoint, CGPoint toPoint) {
		Vertex from = worldPointFromScreenPoint(fromPoint, 0, 0, 0.0f);
		Vertex to = worldPointFromScreenPoint(toPoint, 0, 0, 0.0f);

		Vertex delta = Vertex.make(to.x - from.x, to.y - from.y, to.z
				- from.z);

		// Ignore jumps that are too large
		if (Math.abs(delta.x) > 5.0f)
			delta.x = 0.0f;
		if (Math.abs(delta.z) > 5.0f)
			delta.z = 0.0f;

		Vertex newFocus = Vertex.make(camera.animateToPosition.x - delta.x,
				0.0f,
				camera.animateToPosition.z - delta.z);
		camera.setFocus(newFocus, DriveEngine.currentScene.touchInProgress);

		dirtyScene();

	}

	public void setAnimateToZoom(float zoom) {
		camera.setAnimateToZoom(zoom);
	}

	public void setCamera3d(boolean is3d) {
		camera.setIs3d(is3d);
	}

	public void setCustomExteriorBackground(String file) {
		customExteriorBackground = TextureManager.instance.texKeyForTexFile(file);
	}

	public void setFovD(float fovD) {
		camera.setFovD(fovD);
	}

	public void setMaxBoundsModifier(float value) {
		camera.maxBoundsModifier = value;
	}

	public void setMinBoundsModifier(float value) {
		camera.minBoundsModifier = value;
	}

	void setOrientation(int orientation, double degreesOverFrames) {
		camera.setOrientation(orientation, degreesOverFrames);
	}

	public void setZoom(float zoom) {
		camera.setZoom(zoom);
	}

	public void setZoomMinByRatio(float ratio) {
		camera.setZoomMinByRatio(ratio);
	}

	/**
	 * Zoom limits scale with the largest screen dimension: for 1024, zoomMin is 384 and zoom is
	 * 430.08, while zoomMax stays 800.
	 */
	void setupCamera() {
		camera.setFovD(1f);
		camera.position.set(40, 50, 40);
		camera.target.set(0, 0, 0);
		camera.screenAngle = 0;
		camera.zoomMin = .75f * GLWrapper.largestDimension() / 2f;
		camera.zoom = .42f * GLWrapper.largestDimension();
		camera.zoomMax = 800;
		camera.scrollBorder = 2 ;
		if (UI.UI_USER_INTERFACE_IDIOM() == UI.UIUserInterfaceIdiomPad) {
			camera.orientation = UI.UIInterfaceOrientationPortrait;
		} else {
			camera.orientation = UI.UIInterfaceOrientationLandscapeRight;
		}
	}

	/**
	 * Billboards are sorted and the layer copy refreshed before the camera advances for the frame.
	 */
	public void setupNextFrame(double millis) {
		sortBillboards();
		if (textureModelGroupSortDirty) {
			sortedTexKeyIdToModels.clear();
			sortedTexKeyIdToModels.putAll(texKeyIdToModels);
			textureModelGroupSortDirty = false;
		}

		camera.setupNextFrame(millis);
	}

	/**
	 * Sorts only when there are at least two billboards and the order is dirty. If the sort
	 * throws, the flag is set again so the next frame retries.
	 */
	protected void sortBillboards() {
		if (billboardsToDraw != null && billboardsToDraw.size() >= 2
				&& billboardSortDirty) {
			try {
				Collections.sort(billboardsToDraw, billBoardComparator);
				billboardSortDirty = false;
			} catch (Exception e) {
				dirtyBillboardSort();
			}
		}
	}

	/**
	 * Removes the first matching entry on the GL thread; removal keeps the order, so only a redraw
	 * is requested.
	 */
	public void unregisterBillboard(final BillboardPrimitive billboard) {
		RootAppBase.runOnGLThread(new Runnable() {
			BillboardPrimitive bb = billboard;

			public void run() {
				billboardsToDraw.remove(bb);
				dirtyScene();
			}
		});
	}

	/**
	 * Animates back to the zoom stored by updateToMaxZoom, or to 0 if it was never called.
	 */
	public void updateToCachedZoom() {
		camera.setAnimateToZoom(cachedZoom);
	}

	float cachedZoom = 0f;

	/**
	 * Stores the current zoom, capped at zoomMax × zoomMaxModifier, then posts an animation to
	 * that capped zoom on the GL thread.
	 */
	public void updateToMaxZoom() {
		camera.updateTargetZoom();
		if (camera.zoom > camera.zoomMax) {
			cachedZoom = camera.zoomMax * Camera.zoomMaxModifier;
		} else
			cachedZoom = camera.zoom;

		RootAppBase.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				camera.setAnimateToZoom(camera.zoomMax
						* Camera.zoomMaxModifier);

			}
		});
	}

	/**
	 * Starts a zoom animation only when the current zoom has gone past zoomMax.
	 */
	public void updateZoom() {
		camera.updateTargetZoom();
		if (camera.zoom > camera.zoomMax) {
			camera.setAnimateToZoom(camera.zoomMax * Camera.zoomMaxModifier);
		}
	}

	/**
	 * Snaps to half units on the ground plane: x=1.7 becomes 1.5.
	 */
	public Vertex worldPointFromScreenPoint(CGPoint screenPoint) {
		return worldPointFromScreenPoint(screenPoint, 2, 2, 0f);
	}

	public void zoom(float delta, CGPoint screenPoint) {
		camera.setZoomDiff(screenPoint, delta);
		dirtyScene();
	}

	public float zoomFactor() {
		return camera.zoomFactor();
	}

	public void focusCameraOnPoint(Vertex vertex) {
		camera.setFocus(vertex, false);
	}

	/**
	 * Scales the screen point by GLWrapper.scale, truncates it to whole pixels, casts the camera
	 * ray through it and intersects that ray with the horizontal plane at height y. Null input
	 * returns null.
	 */
	public Vertex worldPointFromScreenPoint(CGPoint screenPoint, int plusWidth,
			int plusHeight, float y) {
		if (screenPoint == null) {
			return null;
		}
		Vertex v = Vertex.make((int) (screenPoint.x * GLWrapper.scale),
				(int) (screenPoint.y * GLWrapper.scale), 0);
		Line ray = camera.getRay(new Point((int) v.x, (int) v.y));
		Plane plane = new Plane();
		plane.origin.set(0, y, 0);
		plane.normal.set(0, 1, 0);
		Vertex v1 = Vertex.make(0, y, 0);

		ray.intersectsPlane(plane, v1);
		// Snap the intersection to the grid subdivision
		if (plusWidth > 0 && plusHeight > 0) {
			if (v1.x >= 0) {
				v1.x = (int) (v1.x * plusWidth) / (float) plusWidth;
			} else {
				v1.x = (float) (Math.floor(v1.x * plusWidth) / plusWidth);
			}
			if (v1.z >= 0) {
				v1.z = (int) (v1.z * plusHeight) / (float) plusHeight;
			} else {
				v1.z = (float) Math.floor(v1.z * plusHeight) / plusHeight;
			}
			v1.y = y;
		}
		return v1;
	}

	public void releaseResource() {
		
	}

}

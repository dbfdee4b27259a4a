/*
 * Draws a textured, camera-facing quad (a billboard) whose position is relative to an owning
 * object, with texture-window cropping, horizontal flip, pulsing alpha, draw layers and optional
 * constant on-screen size. The constructor and setHidden register the instance with the current
 * scene, and dealloc unregisters it. Each frame, draw binds the texture and calls drawQuad.
 * drawQuad runs updateQuad, which rebuilds the cached vertex and texture-coordinate buffers only
 * when size, position or flip changed, then runs a throttled frustum test and issues one
 * triangle-strip draw. billboardQuad and intersectsWithRay rebuild the quad from scratch for
 * picking, using the texture's pixel mask to decide hits.
 */
package com.belratix.dolphin.drive;

import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Triangle;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

public class BillboardPrimitive extends Primitive {
    /**
     * Bit flags combined in baseLines and read by billboardQuad: 1 shifts by half the width one
     * way and 2 the other, while 8 and 4 do the same along the height; 0 keeps the quad centred.
     */
    public static final int BaseLineBottom = 8;
    public static final int BaseLineCenter = 0;
    public static final int BaseLineLeft = 1;
    public static final int BaseLineRight = 2;
    public static final int BaseLineTop = 4;
    public static final int CONFIRM_LAYER = 900;
    public static final int CURSOR_ITEM_LAYER = 700;
    public static final int CURSOR_LAYER = 699;
    public static final int EXPANSION_LAYER = 99;
    /**
     * Compared against the difference of currentFrameStartTime values in drawQuad; visible
     * billboards repeat the frustum test only after more than this much time has passed.
     */
    public static final int FUSTUM_CULL_FREQUENCY = 250;
    public static final int GROUND_LAYER = 2;
    public static final int ITEM_LAYER = 100;
    public static final int PROGRESS_BACKGROUND_LAYER = 1000;
    public static final int PROGRESS_FOREGROUND_LAYER = 1001;
    public static final int REWARD_LAYER = 1100;
    public static final int STATE_LAYER = 1150;
    public static final int STATUS_LAYER = 150;
    public static final int TUTORIAL_ARROW_LAYER = 1200;
    public static final int ZERO_LAYER = 0;
    private static final char[] BIT = new char[0];
    /**
     * Static scratch objects shared by every instance and overwritten on each updateQuad call, so
     * their contents are meaningful only within one call.
     */
    private static final CGPoint sharedBillboardPoint = new CGPoint();
    private static final Vertex sharedBillboardCenter = Vertex.make();
    public boolean constantSize = false;
    public final Color color = new Color(255, 255, 255, 255);
    public double rotation;
    public boolean horizontalFlip = false;
    public boolean pulsing = false;
    protected boolean hidden = false;
    protected final Vertex offset = Vertex.make();
    protected final Vertex scale = Vertex.make();
    protected boolean hasCachedWH;
    protected long lastFrustumCheckTime;
    /**
     * Texture window in 0..1 coordinates; u0..u1 and v0..v1 both shrink the billboard in
     * billBoardSize and shift it in billboardQuad so the cropped part keeps its place.
     */
    public float u0;
    public float u1;
    public float v0;
    public float v1;
    public float width;
    public float height;
    /**
     * Zero means no resolved texture: draw then re-resolves from currentTexture, and the "empty"
     * texture name sets it to zero.
     */
    public int texKey = 0;
    /**
     * Last key that TextureManager accepted, used as a fallback by draw when texKey cannot be
     * bound.
     */
    public int prevTexKey = 0;
    public String currentTexture;
    public int layer = 0;
    public int priority = 0;
    protected final Vertex position;
    /**
     * When nonzero, getLayer returns this instead of layer.
     */
    public int overrideLayer = 0;
    private final Vertex billboardCenter = Vertex.make();

    public BillboardPrimitive(DriveStar star) {
        super(star);
        scale.set(1.0f, 1.0f, 1.0f);
        width = 1.0f;
        height = 1.0f;
        u0 = 0.0f;
        u1 = 1.0f;
        v0 = 0.0f;
        v1 = 1.0f;
        position = Vertex.make(0.0f, 0.0f, 0.0f);
        color.set(255, 255, 255, 255);
        baseLines = 0;
        modelIsAvatar = false;
        // Registers once at construction; hidden starts false, so setHidden(false) later does not
        // register a second time.
        DriveEngine.currentScene.registerBillboard(this);
    }

    /**
     * Builds the world-space size for a billboard centred at the given vertex. Without
     * constantSize the width is scale.x·√2·width·(u1−u0) and the height is
     * scale.y·√2·height·(v1−v0). For example, width 2, scale 1 and u window 0..0.5 give
     * 2·1.414·0.5 ≈ 1.41.
     */
    public Size billBoardSize(Vertex Vertex) {
        float var_width;
        float var_height;
        float var_SCALE;
        if (constantSize) {
            // With constantSize, the size grows linearly with camera distance so the on-screen
            // size stays fixed. Portrait orientations shrink it a further 25%.
            float scale = Vertex.distance(DriveEngine.currentScene.cameraPosition()) / (ScreenMetrics.largestDimension * 1.05f);
            if (CallCenter.getGameActivity().glview.orientation == UI.UIInterfaceOrientationPortrait || CallCenter.getGameActivity().glview.orientation == UI.UIInterfaceOrientationPortraitUpsideDown) {
                scale *= 0.75f;
            }
            float WH_SCALE = scale * 2.828427f;
            var_width = (width * WH_SCALE) * this.scale.x;
            var_SCALE = WH_SCALE * height;
            var_height = this.scale.y;
        } else {
            var_width = (scale.x * 1.4142135f) * width;
            var_SCALE = scale.y * 1.4142135f;
            var_height = height;
        }
        float var_height2 = var_SCALE * var_height;
        // (1−u0)−(1−u1) reduces to u1−u0, the fraction of the texture width shown.
        float var_width2 = var_width * ((1.0f - u0) - (1.0f - u1));
        float var_height3 = var_height2 * ((1.0f - v0) - (1.0f - v1));
        return new Size(var_width2, var_height3);
    }

    /**
     * Uses the owner's x and z but only offset.y for height, and returns a fresh zero vertex if
     * owner, owner position, position or offset is missing.
     */
    public Vertex billboardCenter() {
        if (owner == null || owner.getPosition() == null || position == null || offset == null) {
            return Vertex.make();
        }
        return Vertex.make(position.x + owner.getPosition().x + offset.x, offset.y, position.z + owner.getPosition().z + offset.z);
    }

    public void billboardClearedByGLRefresh() {
        hidden = true;
    }

    /**
     * Computes a fresh quad for picking rather than drawing: camera-facing corners from
     * billBoardSize, shifted by baseline flags, then shifted so a cropped texture window stays
     * where it sat in the full image, with per-corner texture coordinates.
     */
    public Quad billboardQuad() {
        Vertex center = billboardCenter();
        float rotation = (float) this.rotation;
        Quad quad = DriveEngine.currentScene.camera.cameraFacingQuad(billBoardSize(center), center, rotation);
        Vertex baseLineOffsets = Vertex.make(0.0f, 0.0f, 0.0f);
        // Left (1) takes precedence over right (2), and bottom (8) over top (4); each moves all
        // corners by half an edge vector, so combining 1 and 8 anchors one corner at the centre.
        if ((baseLines & 1) != 0) {
            baseLineOffsets = quad.vertex[1].subtract(quad.vertex[0]).multiply(0.5f);
        } else if ((baseLines & 2) != 0) {
            baseLineOffsets = quad.vertex[0].subtract(quad.vertex[1]).multiply(0.5f);
        }
        if ((baseLines & 8) != 0) {
            baseLineOffsets = baseLineOffsets.add(quad.vertex[3].subtract(quad.vertex[0]).multiply(0.5f));
        } else if ((baseLines & 4) != 0) {
            baseLineOffsets = baseLineOffsets.add(quad.vertex[0].subtract(quad.vertex[3]).multiply(0.5f));
        }
        for (int i = 0; i < 4; i++) {
            quad.vertex[i] = quad.vertex[i].add(baseLineOffsets);
        }
        Vertex x = quad.vertex[1].subtract(quad.vertex[0]);
        Vertex y = quad.vertex[2].subtract(quad.vertex[1]);
        x.normalize();
        y.normalize();
        // cu and cv are how far the window centre sits from the texture centre. For example, u0=0
        // and u1=0.5 give cu = 0.25−0.5 = −0.25, moving the quad by −0.25·width·√2 along the
        // quad's x edge.
        float cu = (((u1 - u0) / 2.0f) + u0) - 0.5f;
        float cv = (((v1 - v0) / 2.0f) + v0) - 0.5f;
        Vertex Vertex = x.multiply((cu * width) * 1.4142135f);
        Vertex Vertex2 = y.multiply((cv * height) * 1.4142135f);
        // Flipping swaps u at each corner and negates the horizontal window shift so the cropped
        // part mirrors too; v is the same in both branches.
        if (horizontalFlip) {
            quad.u[0] = u1;
            quad.u[1] = u0;
            quad.u[2] = u0;
            quad.u[3] = u1;
            quad.v[0] = v0;
            quad.v[1] = v0;
            quad.v[3] = v1;
            quad.v[2] = v1;
            Vertex x2 = Vertex2.subtract(Vertex);
            quad.vertex[0] = quad.vertex[0].add(x2);
            quad.vertex[1] = quad.vertex[1].add(x2);
            quad.vertex[2] = quad.vertex[2].add(x2);
            quad.vertex[3] = quad.vertex[3].add(x2);
        } else {
            quad.u[0] = u0;
            quad.u[1] = u1;
            quad.u[2] = u1;
            quad.u[3] = u0;
            quad.v[0] = v0;
            quad.v[1] = v0;
            quad.v[3] = v1;
            quad.v[2] = v1;
            Vertex x3 = Vertex2.add(Vertex);
            quad.vertex[0] = quad.vertex[0].add(x3);
            quad.vertex[1] = quad.vertex[1].add(x3);
            quad.vertex[2] = quad.vertex[2].add(x3);
            quad.vertex[3] = quad.vertex[3].add(x3);
        }
        return quad;
    }

    @Override
    public void dealloc() {
        DriveEngine.currentScene.unregisterBillboard(this);
        super.dealloc();
    }

    @Override
    public Primitive deepCopy() {
        // The constructor registers the copy; setHidden below unregisters it again if the source
        // is hidden.
        BillboardPrimitive prim = new BillboardPrimitive(this.owner);
        prim.setPosition(this.position);
        prim.texKey = this.texKey;
        prim.setOffset(getOffset());
        prim.width = this.width;
        prim.height = this.height;
        prim.setHidden(isHidden());
        prim.setScale(getScale());
        prim.setLayer(getLayer());
        prim.priority = this.priority;
        prim.color.set(this.color);
        prim.constantSize = this.constantSize;
        prim.u0 = this.u0;
        prim.u1 = this.u1;
        prim.v0 = this.v0;
        prim.v1 = this.v1;
        prim.horizontalFlip = this.horizontalFlip;
        prim.currentTexture = this.currentTexture;
        prim.overrideLayer = this.overrideLayer;
        prim.pulsing = this.pulsing;
        prim.rotation = this.rotation;
        return prim;
    }

    /**
     * Skips drawing when hidden or ownerless; updateQuad, reached through drawQuad, reads owner
     * without a null check.
     */
    public void draw() {
        if (this.hidden || this.owner == null) {
            return;
        }
        // A zero key re-resolves from currentTexture on every draw until a key is found; "empty"
        // hides the billboard, so this early exit stops the retries.
        if (texKey == 0) {
            setTextureFile(this.currentTexture);
        }

        // If the current key cannot be bound, the last accepted key is drawn instead; with
        // neither, nothing is drawn this frame.
        if (!TextureManager.instance.use(texKey)) {
            if (this.prevTexKey == 0) {
                return;
            } else if (!TextureManager.instance.use(this.prevTexKey)) {
                return;
            }
        } else {
            this.prevTexKey = this.texKey;
        }
        // Alpha is a triangle wave with a one-second period: 250 ms gives 0.25·2·255 = 127, 500 ms
        // gives 255, and 750 ms folds back to 0.25 → 127. Only cachedColor's alpha is written
        // here; its RGB stays whatever it holds, not color.
        if (this.pulsing) {
            float timeDiff = ((float) (System.currentTimeMillis() % 1000)) / 1000.0f;
            if (timeDiff > 0.5f) {
                timeDiff = 1.0f - timeDiff;
            }
            int alpha = (int) (timeDiff * 2.0f * 255.0f);
            cachedColor.a = (short) alpha;
            drawQuad(cachedColor, 0.0f);
        } else {
            drawQuad(this.color, 0.0f);
        }
    }


    /**
     * updateQuad must run first, because it refreshes both the cached buffers and the
     * billboardCenter field that the frustum sphere uses.
     */
    protected void drawQuad(Color theColor, float z) {
        updateQuad(z);
        if (!this.constantSize) {
            // Constant-size billboards skip culling. Others are retested immediately if they were
            // last found outside the frustum, or else once the check interval has passed. The
            // radius is 0.75·√(w·sx·h·sy); for example, 2×2 at scale 1 gives 1.5.
            if (!this.inFrustum || DriveEngine.currentScene.currentFrameStartTime - this.lastFrustumCheckTime > FUSTUM_CULL_FREQUENCY) {
                this.inFrustum = DriveEngine.currentScene.camera.sphereInFrustum(this.billboardCenter, (float) (Math.sqrt(this.width * this.scale.x * this.height * this.scale.y) * 0.75d));
                this.lastFrustumCheckTime = DriveEngine.currentScene.currentFrameStartTime;
            }
            if (!this.inFrustum) {
                return;
            }
        }

        // Colour bytes 0..255 map to 0..1; the colour is reset to opaque white after drawing so
        // later draws are unaffected.
        GLWrapper.gl.glColor4f(((float) theColor.r) / 255.0f, ((float) theColor.g) / 255.0f, ((float) theColor.b) / 255.0f, ((float) theColor.a) / 255.0f);

        GLWrapper.gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GLWrapper.gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GLWrapper.gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
        // Three floats per vertex and two per texture coordinate; the buffer order 0,1,3,2 turns
        // the quad's corners into a valid four-vertex triangle strip.
        GLWrapper.gl.glVertexPointer(4 - 1, GL11.GL_FLOAT, 0, cachedQuad.vertexBuffer);
        GLWrapper.gl.glTexCoordPointer(4 - 2, GL11.GL_FLOAT, 0, cachedQuad.texBuffer);
        GLWrapper.gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
        GLWrapper.gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Returns a sort key rather than a distance: x + z of the world position plus half the cached
     * width and height. For example, position (1,·,2), owner (3,·,4) and cached 2×2 give 4+1+6+1 =
     * 12. Avatars force cached sizes of 1.5. Without an owner, the local x and z are doubled
     * instead.
     */
    public float getFarDistance() {
        if (this.position == null) {
            return 0.0f;
        }
        if (this.modelIsAvatar) {
            this.cachedW = 1.5f;
            this.cachedH = 1.5f;
            this.hasCachedWH = true;
        }
        if (this.owner == null) {
            return (float) ((((double) (((this.position.x * 2.0f) + (this.cachedW * 0.5f)) + (this.position.z * 2.0f))) + (((double) this.cachedH) * 0.5d)));
        }
        return (float) (((((double) (((this.position.x + this.owner.getPosition().x) + (this.cachedW * 0.5f)) + (this.position.z + this.owner.getPosition().z))) + (((double) this.cachedH) * 0.5d))));
    }

    public int getLayer() {
        if (this.overrideLayer != ZERO_LAYER) {
            return this.overrideLayer;
        }
        return this.layer;
    }

    public Vertex getOffset() {
        return Vertex.make(this.offset);
    }

    /**
     * Returns a new world-position vertex, or a zero vertex when owner data is missing or reading
     * it throws.
     */
    @Override
    public Vertex getPosition() {
        try {
            if (this.position == null || this.owner == null || this.owner.position == null) {
                return Vertex.make();
            }
            return Vertex.make(this.position.x + this.owner.position.x, this.position.y + this.owner.position.y, this.position.z + this.owner.position.z);
        } catch (Exception e) {
            return Vertex.make();
        }
    }

    public Vertex getScale() {
        return Vertex.make(this.scale);
    }

    public float height() {
        return height;
    }

    /**
     * Discards the intersection point; use the two-argument overload to get it.
     */
    public boolean intersectsWithRay(Line ray) {
        return intersectsWithRay(ray, Vertex.make());
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setAlpha(short alpha) {
        this.color.a = alpha;
    }

    /**
     * Supplies the width and height that getFarDistance uses for its sort key.
     */
    public void setCachedBaseSize(float w, float h) {
        this.cachedW = w;
        this.cachedH = h;
        this.hasCachedWH = true;
    }

    public void setColor(Color col) {
        this.color.set(col);
    }

    public void setColor(int r, int g, int b) {
        this.color.set(r, g, b, this.color.a);
    }

    public void setHeight(float h) {
        this.height = h;
    }

    /**
     * Scene registration follows visibility and changes only on an actual transition, so repeated
     * calls never register or unregister twice.
     */
    public void setHidden(boolean hide) {
        if (this.hidden != hide) {
            this.hidden = hide;
            if (this.hidden) {
                DriveEngine.currentScene.unregisterBillboard(this);
            } else {
                DriveEngine.currentScene.registerBillboard(this);
            }
        }
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setModelIsAvatar() {
        this.modelIsAvatar = true;
    }

    public void setOffset(Vertex value) {
        this.offset.set(value);
        this.dirty = true;
    }

    public void setOffset(float x, float y, float z) {
        this.offset.set(x, y, z);
        this.dirty = true;
    }

    @Override
    public void setPosition(Vertex value) {
        this.position.set(value);
        this.dirty = true;
    }

    @Override
    public void setPosition(float x, float y, float z) {
        this.position.set(x, y, z);
        this.dirty = true;
    }

    public void setScale(Vertex value) {
        this.scale.set(value);
        this.dirty = true;
    }

    public void setScale(float x, float y, float z) {
        this.scale.set(x, y, z);
        this.dirty = true;
    }

    /**
     * Null clears currentTexture but leaves texKey and visibility as they were. "empty" zeroes the
     * key and hides the billboard, and any other name resolves a key and shows it. The scene is
     * marked dirty only when the name actually changed.
     */
    public void setTextureFile(String textureFile) {
        boolean changed = (textureFile == null && this.currentTexture != null) || (textureFile != null && !textureFile.equals(this.currentTexture));
        this.currentTexture = textureFile;
        if (textureFile != null) {
            if (textureFile.equals("empty")) {
                this.texKey = 0;
                setHidden(true);
            } else {
                this.texKey = TextureManager.instance.texKeyForTexFile(textureFile);
                setHidden(false);
            }
        }

        if (changed) {
            DriveEngine.currentScene.dirtyScene();
        }
        this.dirty = true;
    }

    public void setWidth(float w) {
        this.width = w;
    }

    public void setupWithView(StormHashMap viewData) {
        setupWithView(viewData, false);
    }

    /**
     * Width and height are replaced only by positive values. The offset is replaced with offsetX,
     * 0, offsetZ, so any earlier vertical offset is lost.
     */
    public void setupWithView(StormHashMap viewData, boolean skipTextureFile) {
        if (viewData != null) {
            float w = viewData.getFloat("width");
            if (w > 0.0f) {
                this.width = w;
            }
            float h = viewData.getFloat("height");
            if (h > 0.0f) {
                this.height = h;
            }
            this.setOffset(Vertex.make(viewData.getFloat("offsetX"), 0.0f, viewData.getFloat("offsetZ")));
            if (!skipTextureFile) {
                setTextureFile(viewData.getString("texture"));
            }
            this.dirty = true;
        }
    }

    public float width() {
        return this.width;
    }

    /**
     * A ray counts as a hit only if it crosses the quad and the texture's pixel mask at the hit
     * point's texture coordinates returns true. The quad's triangle supplies those coordinates.
     */
    public boolean intersectsWithRay(Line ray, Vertex intersectionPoint) {
        Quad quad = billboardQuad();
        Triangle tri = new Triangle();
        if (!ray.intersectsQuad(quad, intersectionPoint, tri)) {
            return false;
        }
        Vertex uvInBillboard = tri.getUVFromVertex(intersectionPoint);
        return TextureManager.instance.getTextureUVPixelMask(this.texKey, uvInBillboard.x, uvInBillboard.y);
    }

    /**
     * Writes into a caller-supplied vertex without allocating; the vertex stays reset when data is
     * missing or an exception occurs.
     */
    public void getPosition(Vertex sharedVertex) {
        sharedVertex.reset();
        try {
            if (this.position != null) {
                if (this.owner == null) {
                    return;
                }
                if (this.owner.position != null) {
                    sharedVertex.set(this.position.x + this.owner.position.x, this.position.y + this.owner.position.y, this.position.z + this.owner.position.z);
                }
            }
        } catch (Exception ignore) {
        }
    }


    public void setScale(float s) {
        setScale(s, s, s);
    }

    /**
     * Sets dirty when width, height, owner position or flip differs from the values stored at the
     * end of the last call; setters also set it directly. A clean billboard returns immediately.
     */
    protected void updateQuad(float dZBuffer) {
        Vertex ownerPosition = this.owner.position();
        if (!(this.lastWidth == this.width && this.lastHeight == this.height) || ownerPosition.x != this.lastOwnerPosition.x || ownerPosition.y != this.lastOwnerPosition.y || ownerPosition.z != this.lastOwnerPosition.z || this.lastHorizontalFlip != this.horizontalFlip) {
            this.dirty = true;
        }
        if (!this.dirty) {
            return;
        }

        Vertex center = billboardCenter;
        // The candidate centre is built in shared scratch space and compared with the stored
        // billboardCenter, so the GPU buffers are rewritten only when the centre or size actually
        // moved.
        sharedBillboardCenter.set(this.position.x + this.owner.position().x + this.offset.x, this.offset.y, this.position.z + this.owner.position().z + this.offset.z);
        float WIDTH;
        float HEIGHT;
        if (this.constantSize) {
            // Uses the previous stored centre for the camera distance and always applies the 0.75
            // factor, regardless of orientation.
            float tmpReference = billboardCenter.distance(DriveEngine.currentScene.cameraPosition()) / ScreenMetrics.largestDimension * 1.05f * 0.75f * 2.828427f;
            WIDTH = (this.width * tmpReference) * this.scale.x;
            HEIGHT = (tmpReference * this.height) * this.scale.y;
        } else {
            WIDTH = (this.scale.x * 1.4142135f) * this.width;
            HEIGHT = (this.scale.y * 1.4142135f) * this.height;
        }
        CGPoint size = sharedBillboardPoint;
        size.x = WIDTH;
        size.y = HEIGHT;

        // Rebuild the quad only when center or size moved; otherwise just refresh flipped texture coordinates.
        boolean sizeChanged;
        if (sharedBillboardCenter.equals(center) && size.equals(billboardPoint)) {
            sizeChanged = false;
        } else {
            sizeChanged = true;
        }
        if (sizeChanged) {
            center.set(sharedBillboardCenter);
            billboardPoint.set(size);
            DriveEngine.billboard(billboardPoint, center, dZBuffer, quad);
            // Flip is applied by mirroring u (1−u) on the freshly built quad, which keeps
            // lastHorizontalFlip consistent with the buffers.
            if (horizontalFlip) {
                for (int i = 0; i < 4; i++) {
                    quad.u[i] = 1.0f - quad.u[i];
                }
            }

            lastHorizontalFlip = horizontalFlip;

            // Corners are written in the order 0,1,3,2 to match the triangle-strip draw in
            // drawQuad.
            cachedQuad.vertexBuffer.put(0, quad.vertex[0].x);
            cachedQuad.vertexBuffer.put(1, quad.vertex[0].y);
            cachedQuad.vertexBuffer.put(2, quad.vertex[0].z);
            cachedQuad.texBuffer.put(0, quad.u[0]);
            cachedQuad.texBuffer.put(1, quad.v[0]);

            cachedQuad.vertexBuffer.put(3, quad.vertex[1].x);
            cachedQuad.vertexBuffer.put(4, quad.vertex[1].y);
            cachedQuad.vertexBuffer.put(5, quad.vertex[1].z);
            cachedQuad.texBuffer.put(2, quad.u[1]);
            cachedQuad.texBuffer.put(3, quad.v[1]);

            cachedQuad.vertexBuffer.put(6, quad.vertex[3].x);
            cachedQuad.vertexBuffer.put(7, quad.vertex[3].y);
            cachedQuad.vertexBuffer.put(8, quad.vertex[3].z);
            cachedQuad.texBuffer.put(4, quad.u[3]);
            cachedQuad.texBuffer.put(5, quad.v[3]);

            cachedQuad.vertexBuffer.put(9, quad.vertex[2].x);
            cachedQuad.vertexBuffer.put(10, quad.vertex[2].y);
            cachedQuad.vertexBuffer.put(11, quad.vertex[2].z);
            cachedQuad.texBuffer.put(6, quad.u[2]);
            cachedQuad.texBuffer.put(7, quad.v[2]);
        } else if (this.lastHorizontalFlip != this.horizontalFlip) {
            int i = 0;
            while (i < 4) {
                quad.u[i] = 1.0f - quad.u[i];
                i++;
            }

            this.lastHorizontalFlip = this.horizontalFlip;

            cachedQuad.texBuffer.put(0, quad.u[0]);
            cachedQuad.texBuffer.put(2, quad.u[1]);
            cachedQuad.texBuffer.put(4, quad.u[3]);
            cachedQuad.texBuffer.put(6, quad.u[2]);
        }

        // Records the values that the next call compares against to detect changes.
        this.lastWidth = this.width;
        this.lastHeight = this.height;
        this.lastOwnerPosition.set(ownerPosition);
        this.dirty = false;
    }

    /**
     * Holds direct, native-order buffers for OpenGL: 4 vertices × 3 floats × 4 bytes = 48 bytes
     * for positions, and 4 × 2 × 4 = 32 bytes for texture coordinates.
     */
    public static class CachedQuad {
        ByteBuffer bbv;
        public FloatBuffer vertexBuffer;

        ByteBuffer bbt;
        public FloatBuffer texBuffer;

        public CachedQuad() {
            bbv = ByteBuffer.allocateDirect(4 * 4 * 3);
            bbv.order(ByteOrder.nativeOrder());
            vertexBuffer = bbv.asFloatBuffer();

            bbt = ByteBuffer.allocateDirect(4 * 4 * 2);
            bbt.order(ByteOrder.nativeOrder());
            texBuffer = bbt.asFloatBuffer();
        }
    }

    protected CachedQuad cachedQuad = new CachedQuad();
    public final com.belratix.dolphin.drive.images.Color cachedColor = new com.belratix.dolphin.drive.images.Color(255, 255, 255, 255);
    /**
     * Starts true so the first updateQuad always builds the buffers.
     */
    protected boolean dirty = true;
    /**
     * Starts true so a new billboard is drawn and tested on its first frame.
     */
    protected boolean inFrustum = true;

    protected boolean modelIsAvatar;
    protected int baseLines;
    private float lastWidth;
    private float lastHeight;
    private final Vertex lastOwnerPosition = Vertex.make();
    private final CGPoint billboardPoint = new CGPoint();
    /**
     * Field initialisers run before the constructor body, so this captures horizontalFlip's
     * initial false.
     */
    private boolean lastHorizontalFlip = horizontalFlip;
    /**
     * Persistent quad reused by updateQuad; its u values are mirrored in place when the flip
     * toggles.
     */
    private Quad quad = new Quad();
    protected float cachedW;
    protected float cachedH;
}

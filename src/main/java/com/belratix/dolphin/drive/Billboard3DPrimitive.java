/*
 * Draws a primitive from a list of 3D model frames, blending the two frames around a fractional
 * frame index vertex by vertex and caching the blended model between draws. draw splits the frame
 * into an index and a fraction. drawBetweenFrames uses the dirty flag and the last frame and scale
 * to choose between reusing lastModel, drawing a stored frame as is, or building a new
 * interpolated model. drawModel3D sets depth, blend and texture state around the model's own draw,
 * then resets depth test off, depth writes off, texturing on and alpha blending on. Adding models
 * and changing texture scale mark the cache dirty, and ray picking builds its own interpolated
 * model from the current frame.
 */
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Billboard3DPrimitive extends BillboardPrimitive {
    /**
     * Fractional frame index: 2.25 draws a quarter of the way from frame 2 to frame 3.
     */
    public float frame;
    public float lastFrame;
    public final List<Model3D> frames;
    /**
     * True when lastModel may not match the current frame, scale or texture scale; it is cleared
     * only after an interpolated model has been built and drawn.
     */
    protected boolean dirty;
    /**
     * Last interpolated model, drawn again while dirty stays false; the direct-draw path leaves it
     * unchanged.
     */
    protected Model3D lastModel;
    protected final Vertex lastScale;
    public GLStateManager.BlendMode blendMode;
    public boolean ztest;
    public boolean zwrite;
    public boolean texturing;
    public static int BLEND_MODE_NONE = 0;
    public static int BLEND_MODE_ALPHA = 1;
    public static int BLEND_MODE_ADDITIVE = 2;
    public boolean colorArray;
    /**
     * Multipliers applied to interpolated u and v; any value other than 1 forces the interpolation
     * path.
     */
    protected float textureScaleX;
    protected float textureScaleY;
    /**
     * Rotation in degrees, applied about x, then y, then z after translation.
     */
    public final Vertex angle;

    /**
     * Defaults are no blending, depth test and depth writes on, texturing on, no per-vertex colors
     * and unit texture scale.
     */
    public Billboard3DPrimitive(DriveStar star) {
        super(star);
        this.lastScale = Vertex.make();
        this.frames = new ArrayList<Model3D>();
        this.blendMode = GLStateManager.BlendMode.BlendNone;
        this.ztest = true;
        this.zwrite = true;
        this.texturing = true;
        this.colorArray = false;
        this.textureScaleX = 1f;
        this.textureScaleY = 1f;
        this.angle = Vertex.make();
    }

    public void addModel(final Model3D model3D) {
        if (model3D != null) {
            this.frames.add(model3D);
            this.dirty = true;
        }
    }

    /**
     * The new model is appended right after loadWithFileName, and the outcome of the load is not
     * checked.
     */
    public void addModelWithPath(final String filename) {
        if (filename != null) {
            final Model3D model3D = new Model3D();
            model3D.loadWithFileName(filename);
            this.frames.add(model3D);
            this.dirty = true;
        }
    }

    /**
     * Returns null when from is past the end, when either frame is null, or when the vertex counts
     * differ. If to is past the end, the from frame is blended with itself, so the result is just
     * that frame scaled. Example: x going from 1 to 3 with delta 0.25 and scale.x 2 gives (1 + 2 *
     * 0.25) * 2 = 3.
     */
    public Model3D createModelFromInterpolation(final int from, final int to, final float delta) {
        if (this.frames.size() <= from) {
        	return null;
        }
        final Model3D primitive = this.frames.get(from);
        Model3D primitive2;
        if (to < this.frames.size()) {
            primitive2 = this.frames.get(to);
        } else {
        	primitive2 = primitive;
        }
        if (primitive != null && primitive2 != null && primitive.vertexCount == primitive2.vertexCount) {
            final Model3D model3D = new Model3D(primitive.vertexCount);
            model3D.vertexCount = primitive.vertexCount;
            for (int i = 0; i < model3D.vertexCount; ++i) {
                final InterleavedVertex vertex = new InterleavedVertex();
                vertex.x = (primitive.vertices[i].x + (primitive2.vertices[i].x - primitive.vertices[i].x) * delta) * this.scale.x;
                vertex.y = (primitive.vertices[i].y + (primitive2.vertices[i].y - primitive.vertices[i].y) * delta) * this.scale.y;
                vertex.z = (primitive.vertices[i].z + (primitive2.vertices[i].z - primitive.vertices[i].z) * delta) * this.scale.z;
                float u = primitive.vertices[i].u + (primitive2.vertices[i].u - primitive.vertices[i].u) * delta;
                float v = primitive.vertices[i].v + (primitive2.vertices[i].v - primitive.vertices[i].v) * delta;
                u *= this.textureScaleX;
                v *= this.textureScaleY;
                // Colors are cast to short, which drops the fraction: 100 to 201 at delta 0.5
                // gives 150.5, stored as 150.
                vertex.r = (short)(primitive.vertices[i].r + (primitive2.vertices[i].r - primitive.vertices[i].r) * delta);
                vertex.g = (short)(primitive.vertices[i].g + (primitive2.vertices[i].g - primitive.vertices[i].g) * delta);
                vertex.b = (short)(primitive.vertices[i].b + (primitive2.vertices[i].b - primitive.vertices[i].b) * delta);
                vertex.a = (short)(primitive.vertices[i].a + (primitive2.vertices[i].a - primitive.vertices[i].a) * delta);
                vertex.u = u;
                vertex.v = v;
                model3D.vertices[i] = vertex;
            }
            return model3D;
        }
        return null;
    }

    @Override
    public void dealloc() {
        // Frees every frame and the cached model before the base class releases its own state.
        if (this.frames != null) {
            for (final Model3D primitive : this.frames) {
                primitive.dealloc();
            }
            this.frames.clear();
        }
        if (this.lastModel != null) {
            this.lastModel.dealloc();
            this.lastModel = null;
        }
        super.dealloc();
    }

    @Override
    public Primitive deepCopy() {
        final Billboard3DPrimitive primitive = new Billboard3DPrimitive(this.owner);
        primitive.setPosition(this.position);
        for (int i = 0; i < this.frames.size(); ++i) {
            final Model3D model3D = this.frames.get(i);
            primitive.addModel(new Model3D(model3D));
        }
        primitive.texKey = this.texKey;
        primitive.setOffset(this.getOffset());
        primitive.width = this.width;
        primitive.height = this.height;
        primitive.setHidden(this.isHidden());
        primitive.setScale(this.getScale());
        primitive.setLayer(this.getLayer());
        primitive.priority = this.priority;
        primitive.color.set(this.color);
        primitive.constantSize = this.constantSize;
        primitive.u0 = this.u0;
        primitive.u1 = this.u1;
        primitive.v0 = this.v0;
        primitive.v1 = this.v1;
        primitive.horizontalFlip = this.horizontalFlip;
        primitive.currentTexture = this.currentTexture;
        primitive.overrideLayer = this.overrideLayer;
        primitive.pulsing = this.pulsing;
        primitive.rotation = this.rotation;
        primitive.blendMode = GLStateManager.BlendMode.BlendAlpha;
        return primitive;
    }

    @Override
    public void draw() {
        if (this.hidden) {
            return;
        }
        // Frame 2.75 draws between frames 2 and 3 at delta 0.75. lastFrame and lastScale are
        // recorded after drawing so the next call can detect changes.
        this.drawBetweenFrames((int)this.frame, (int)this.frame + 1, this.frame - (int)this.frame);
        this.lastFrame = this.frame;
        this.lastScale.set(this.scale);
    }

    public void drawBetweenFrames(final int from, final int to, final float delta) {
        if (from < 0 || from >= this.frames.size()) {
            return;
        }
        if (to < 0) {
            return;
        }
        // The cache goes dirty if the frame moved or if any scale component changed since the last
        // draw.
        if (this.frame == this.lastFrame) {
            if (this.lastScale.x != this.scale.x || this.lastScale.y != this.scale.y || this.lastScale.z != this.scale.z) {
                this.dirty = true;
            }
        }
        else {
            this.dirty = true;
        }
        if (!this.dirty) {
            this.drawModel3D(this.lastModel);
            return;
        }
        // With delta 0 and every scale at 1, the stored frame is drawn without a copy. dirty stays
        // true, so the next call makes this choice again.
        boolean directDraw = true;
        if (delta != 0f || this.scale.x != 1f || this.scale.y != 1f || this.scale.z != 1f || this.textureScaleX != 1f || this.textureScaleY != 1f) {
            directDraw = false;
        }
        if (directDraw) {
            this.drawModel3D(this.frames.get(from));
        }
        else {
            this.lastModel = this.createModelFromInterpolation(from, to, delta);
            // If interpolation fails, nothing is drawn and dirty stays true.
            if (this.lastModel == null) {
                return;
            }
            this.drawModel3D(this.lastModel);
            this.dirty = false;
        }
    }

    public void drawModel3D(final Model3D model3D) {
        if (model3D == null) {
            return;
        }
        // populateBuffers must run before vertexBuffer is checked; a model with no buffer is
        // skipped.
        model3D.populateBuffers();
        if (model3D.vertexBuffer == null) {
            return;
        }
        TextureManager.instance.use(this.texKey);
        if (this.ztest) {
            GLWrapper.gl.glEnable(GL10.GL_DEPTH_TEST);
        }
        // The depth mask follows zwrite even when ztest is off.
        GLWrapper.gl.glDepthMask(this.zwrite);
        if (GLStateManager.BlendMode.BlendAlpha == this.blendMode) {
            GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        else if (GLStateManager.BlendMode.BlendAdditive == this.blendMode) {
            GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        }
        else {
            // BlendNone turns blending off entirely, while the other modes only change the blend
            // function.
            GLWrapper.gl.glDisable(GL10.GL_BLEND);
        }
        if (!this.texturing) {
            GLWrapper.gl.glDisable(GL10.GL_TEXTURE_2D);
        }
        GLWrapper.gl.glDisable(GL10.GL_CULL_FACE);
        GLWrapper.gl.glPushMatrix();
        final Vertex position = this.getPosition();
        // The model is translated by position plus offset, then rotated, all inside a pushed
        // matrix so the caller's transform is left as it was.
        GLWrapper.gl.glTranslatef(position.x + this.offset.x, position.y + this.offset.y, position.z + this.offset.z);
        GLWrapper.gl.glRotatef(this.angle.x, 1f, 0.0f, 0.0f);
        GLWrapper.gl.glRotatef(this.angle.y, 0.0f, 1f, 0.0f);
        GLWrapper.gl.glRotatef(this.angle.z, 0.0f, 0.0f, 1f);
        // Color components range from 0 to 255 and are scaled to 0 to 1, so 255 becomes 1.0.
        GLWrapper.gl.glColor4f(this.color.r / 255.0f, this.color.g / 255.0f, this.color.b / 255.0f, this.color.a / 255.0f);
        model3D.draw(this.colorArray);
        GLWrapper.gl.glColor4f(1f, 1f, 1f, 1f);
        GLWrapper.gl.glPopMatrix();
        // State is reset to fixed values rather than to what it was before the call.
        GLWrapper.gl.glDepthMask(false);
        GLWrapper.gl.glDisable(GL10.GL_DEPTH_TEST);
        if (!this.texturing) {
            GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);
        }
        // Blending is re-enabled with the alpha function whenever the mode was not alpha, which
        // undoes both the disable and the additive function.
        if (this.blendMode != GLStateManager.BlendMode.BlendAlpha) {
            GLWrapper.gl.glEnable(GL10.GL_BLEND);
            GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    public Vertex getAngle() {
        return this.angle;
    }

    public Model3D getModel(final int n) {
        // Returns null when n is past the end of the frame list.
        if (this.frames == null || n >= this.frames.size()) {
            return null;
        }
        return this.frames.get(n);
    }

    @Override
    public boolean intersectsWithRay(final Line line, final Vertex vertex) {
        if (this.hidden) {
            return false;
        }
        // Builds a new model on every call without touching the draw cache. The hit test uses the
        // position only, so offset and angle are not applied.
        final Model3D model3DFromInterpolation = this.createModelFromInterpolation((int)this.frame, (int)this.frame + 1, this.frame - (int)this.frame);
        return model3DFromInterpolation != null && model3DFromInterpolation.intersectedLine(line, this.getPosition(), Vertex.make());
    }

    public void setAngle(final Vertex vertex) {
        this.angle.set(vertex);
    }

    /**
     * Texture scale is baked into the cached model, so changing it marks the cache dirty.
     */
    public void setTextureScaleX(final float textureScaleX) {
        this.textureScaleX = textureScaleX;
        this.dirty = true;
    }

    public void setTextureScaleY(final float textureScaleY) {
        this.textureScaleY = textureScaleY;
        this.dirty = true;
    }
}

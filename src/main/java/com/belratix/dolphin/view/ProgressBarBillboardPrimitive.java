/*
 * Draws a camera-facing progress bar as a stack of textured layers. Each draw() takes progress
 * (from the owner when selfUpdating), clamps it to 0..1, moves a completion value toward 1 and
 * advances a scroll clock, then for every layer builds a quad, pulls its corners inward by the
 * missing completion and passes it to the per-layer draw. That method trims the margins and
 * shortens the quad for layers that follow progress, writes vertex and texture coordinates into
 * cachedQuad and issues one triangle strip. setHidden(true) only switches to the exit state; the
 * base billboard is hidden at the next draw().
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ProgressBarBillboardPrimitive extends FarmBillboardPrimitive {
	
	enum ProgressBarState {
		ProgressBarEnter,
		ProgressBarExit
	};
	
	public static class ProgressLayer {
		public boolean followsProgress;
		public float uTranslationSpeed; // scroll speed in x. 0 means no scrolling.
		public float vTranslationSpeed; // scroll speed in y. 0 means no scrolling.
		public int texKey;
	};
	
	/**
	 * Expected in 0..1; draw() clamps values outside that range.
	 */
	public float progress;
	
	protected ArrayList<ProgressLayer> layers;
	protected boolean animating;
	/**
	 * Sum of frame deltas while animating, multiplied by each layer's speeds to scroll its
	 * texture; reset to 0 once it passes 1000.
	 */
	protected double time;
	protected double lastTime;
	
	protected ProgressBarState drawState;
	/**
	 * Kept in 0..1; used as the alpha and to shrink the quad while the bar enters.
	 */
	protected double stateChangeCompletion;
	protected float stateChangeSpeed;
	protected Vertex lastPosition;
	
	/**
	 * Left, top, right and bottom insets, each a fraction of the quad's width or height, applied
	 * only to layers that follow progress.
	 */
	protected float[] margin;

	/**
	 * Completion grows by 10 per unit of nowAsDouble, so a full entry takes a tenth of that unit.
	 */
	public static final float kProgressBarStateChangeSpeed = 10;
	
	/**
	 * When true, draw() reads progress from the owner and hides the bar once it reaches 1.
	 */
	protected boolean selfUpdating;
	
	public ProgressBarBillboardPrimitive(DriveStar owner, float width, float height) {
		super(owner);
		
		this.margin = new float[4];
		
		this.width = width;
		this.height = height;
		
		float[] m = this.margin;
		m[0] = m[1] = m[2] = m[3] = 0;

		this.layers = new ArrayList<ProgressLayer>();
		this.animating = true;
		this.time = 0;
		// Seeded with the current time so the first frame's delta is small.
		this.lastTime = GameContext.instance().nowAsDouble();
		this.drawState = ProgressBarState.ProgressBarEnter;
		this.stateChangeCompletion = 0;
		this.stateChangeSpeed = kProgressBarStateChangeSpeed;
		this.selfUpdating = false;
	}
	
	public void addLayerWithTexture(String textureName, boolean followsProgress, float uTranslationSpeed, float vTranslationSpeed) {
		ProgressLayer layer = new ProgressLayer();
		// The texture key is resolved once here; layers are drawn in the order added, so earlier
		// ones end up underneath.
		layer.texKey = TextureManager.instance.texKeyForTexFile(textureName);
		layer.followsProgress = followsProgress;
		layer.uTranslationSpeed = uTranslationSpeed;
		layer.vTranslationSpeed = vTranslationSpeed;
		this.layers.add(layer);
	}

	public void dealloc() {
		this.layers.clear();
		super.dealloc();
	}
	
	/**
	 * Mutates the passed quad's vertices, so the caller hands in a fresh billboardQuad per layer;
	 * vertex 0 to 1 is the horizontal edge and 1 to 2 the vertical one. Nothing is drawn if the
	 * texture cannot be bound.
	 */
	public void draw(Quad quad, ProgressLayer layer, float progress, float time, float[] margin) {
		if(!TextureManager.instance.use(layer.texKey)) {
			return;
		}
		float newProgress = progress;
		if(!layer.followsProgress) {
			newProgress = 1.0F; // neither translate nor scale the texture.
		}

		float qw = quad.vertex[0].distance(quad.vertex[1]);
		float qh = quad.vertex[1].distance(quad.vertex[2]);
		
		// Only the direction survives normalize, giving unit vectors along the width and height
		// for the margin offsets.
		Vertex horizontalEdge = quad.vertex[1].subtract(quad.vertex[0]).multiply(progress);
		Vertex verticalEdge = quad.vertex[1].subtract(quad.vertex[2]);
		
		horizontalEdge.normalize();
		verticalEdge.normalize();
		
		if (layer.followsProgress) {
			// apply the margins
			quad.vertex[0] = quad.vertex[0].add(horizontalEdge.multiply(qw * margin[0]));
			quad.vertex[3] = quad.vertex[3].add(horizontalEdge.multiply(qw * margin[0]));
			quad.vertex[0] = quad.vertex[0].subtract(verticalEdge.multiply(qh * margin[1]));
			quad.vertex[1] = quad.vertex[1].subtract(verticalEdge.multiply(qh * margin[1]));
			quad.vertex[1] = quad.vertex[1].subtract(horizontalEdge.multiply(qw * margin[2]));
			quad.vertex[2] = quad.vertex[2].subtract(horizontalEdge.multiply(qw * margin[2]));
			quad.vertex[2] = quad.vertex[2].add(verticalEdge.multiply(qh * margin[3]));
			quad.vertex[3] = quad.vertex[3].add(verticalEdge.multiply(qh * margin[3]));
		}
		
		if (layer.followsProgress) {
			// Measured after the margins, so progress scales the inner width: 0.4 on an inner
			// width of 0.9 puts the right edge 0.36 from the left.
			Vertex edge = quad.vertex[1].subtract(quad.vertex[0]).multiply(progress);
			quad.vertex[1] = quad.vertex[0].add(edge);
			quad.vertex[2] = quad.vertex[3].add(edge);
		}

		// On following layers u runs 0..progress, so the texture is cropped rather than stretched;
		// v is 1 on the first edge and 0 on the opposite one, and both shift by speed times time
		// to scroll.
		float uLeft = 0 + layer.uTranslationSpeed * time;
		float vLeft = 1 + layer.vTranslationSpeed * time;
		float uRight = newProgress + layer.uTranslationSpeed * time;
		float vRight = 0 + layer.vTranslationSpeed * time;
		
		// Written in the order 0, 1, 3, 2 so the four-vertex triangle strip covers the quad as two
		// triangles.
		cachedQuad.vertexBuffer.put(0, quad.vertex[0].x);
		cachedQuad.vertexBuffer.put(1, quad.vertex[0].y);
		cachedQuad.vertexBuffer.put(2, quad.vertex[0].z);
		cachedQuad.texBuffer.put(0, uLeft);
		cachedQuad.texBuffer.put(1, vLeft);

		cachedQuad.vertexBuffer.put(3, quad.vertex[1].x);
		cachedQuad.vertexBuffer.put(4, quad.vertex[1].y);
		cachedQuad.vertexBuffer.put(5, quad.vertex[1].z);
		cachedQuad.texBuffer.put(2, uRight);
		cachedQuad.texBuffer.put(3, vLeft);
		
		cachedQuad.vertexBuffer.put(6, quad.vertex[3].x);
		cachedQuad.vertexBuffer.put(7, quad.vertex[3].y);
		cachedQuad.vertexBuffer.put(8, quad.vertex[3].z);
		cachedQuad.texBuffer.put(4, uLeft);
		cachedQuad.texBuffer.put(5, vRight);

		cachedQuad.vertexBuffer.put(9, quad.vertex[2].x);
		cachedQuad.vertexBuffer.put(10, quad.vertex[2].y);
		cachedQuad.vertexBuffer.put(11, quad.vertex[2].z);
		cachedQuad.texBuffer.put(6, uRight);
		cachedQuad.texBuffer.put(7, vRight);
		
		// vertex
		GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, cachedQuad.vertexBuffer);
		GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, cachedQuad.texBuffer);
		GLWrapper.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		GLWrapper.gl.glColor4f(1, 1, 1, 1);
		GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}

	public void resumeAnimation() {
		this.animating = true;
	}

	/**
	 * Hiding is deferred to draw(); on showing a hidden bar, lastTime is reset so the hidden
	 * period does not enter the next delta.
	 */
	public void setHidden(boolean hidden) {
		if (hidden) {
			this.drawState = ProgressBarState.ProgressBarExit;
		} else {
			this.drawState = ProgressBarState.ProgressBarEnter;
			if(hidden != this.hidden) {
				lastTime = GameContext.instance().nowAsDouble();
			}
			super.setHidden(false);
		}	
	}

	public void setProgressLayerMargins( float left, float top, float right, float bottom ){
		this.margin[0] = left;
		this.margin[1] = top;
		this.margin[2] = right;
		this.margin[3] = bottom;
	}

	public void stopAnimation() {
		this.animating = false;
	}
	
	@Override
	public void draw() {
		// In the exit state the base billboard hides at once and nothing is drawn.
		if(drawState == ProgressBarState.ProgressBarExit) {
			super.setHidden(true);
			return;
		}

		if(selfUpdating) {
			if(owner != null) {
				progress = owner.progress();
			}
			if(Double.compare(progress,1.0f)>=0) {
				super.setHidden(true);
				return;
			}
		}
		
		if(progress < 0) {
			progress = 0;
		}
		if(progress > 1) {
			progress = 1;
		}
		
		Vertex worldPos = super.getPosition();
		// A position change restarts the entry animation from zero at the new spot.
		if (!worldPos.equals(lastPosition) && drawState == ProgressBarState.ProgressBarEnter) {
			stateChangeCompletion = 0;
		}
		lastPosition = super.getPosition();
		double now = GameContext.instance().nowAsDouble();
		double dt = now - lastTime;
		lastTime = now;
	
		if (drawState == ProgressBarState.ProgressBarEnter) {
			// With dt 0.05 and speed 10, completion rises by 0.5 per frame and is full after two
			// frames.
			stateChangeCompletion = Math.min(1, stateChangeCompletion + stateChangeSpeed * dt);
		} else {
			stateChangeCompletion = Math.max(0, stateChangeCompletion - stateChangeSpeed * dt);
		}
			
		if (this.animating) {
			time += dt;
			// Wrapping keeps the scroll offsets bounded.
			if(time > 1000) {
				time = 0;
			}
		}
	
		Vertex center = billboardCenter();
		Size s = billBoardSize(center);
		
		// Every layer of this frame shares the completion value as alpha.
		GLWrapper.gl.glColor4f(1, 1, 1, (float) stateChangeCompletion);
		for(int i = 0; i < layers.size(); ++i) {
			ProgressLayer layer = layers.get(i);
			
			Quad vertices = billboardQuad();
			
			// At completion 0 each side moves in by a sixteenth of the width and a quarter of the
			// height; at 0.5 by half of that; at 1 not at all.
			Vertex offsetRight = DriveEngine.currentScene.getCamera().rightVector.multiply( s.width/16 * (1-(float)stateChangeCompletion) );
			Vertex offsetUp = DriveEngine.currentScene.getCamera().upVector.multiply( s.height/4 * (1-(float)stateChangeCompletion) );

			vertices.vertex[0] = vertices.vertex[0].add(offsetRight).add(offsetUp);
			vertices.vertex[1] = vertices.vertex[1].subtract(offsetRight).add(offsetUp);
			vertices.vertex[2] = vertices.vertex[2].subtract(offsetRight).subtract(offsetUp);
			vertices.vertex[3] = vertices.vertex[3].add(offsetRight).subtract(offsetUp);
			draw(vertices, layer, progress, (float) time, this.margin);
		}
		GLWrapper.gl.glColor4f(1, 1, 1, 1);
	}
}

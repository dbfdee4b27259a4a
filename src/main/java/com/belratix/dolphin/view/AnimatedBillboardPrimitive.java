/*
 * Makes a billboard that a BillboardAnimation drives frame by frame. animate() attaches an
 * animation, and each draw() advances it and copies its position, vertical offset, alpha, size and
 * texture onto the billboard before drawing. When the animation first starts or ends, draw() calls
 * the overridable hooks and then the optional delegate. All access to the current animation is
 * synchronized on this object, so the render thread and other callers never see it half replaced.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

public class AnimatedBillboardPrimitive extends BillboardPrimitive {
	public static interface Delegate {
		public void animationEnded(AnimatedBillboardPrimitive animatedBillboard);
		public void animationStarted(AnimatedBillboardPrimitive animatedBillboard);
	}

	private BillboardAnimation animation;
	public boolean visible;
	public Delegate delegate;
	
	public AnimatedBillboardPrimitive(DriveStar star) {
		super(star);
		visible = true;
	}

	/**
	 * Any running animation is simply replaced; startWith hands it this billboard as its target.
	 */
	public synchronized void animate(BillboardAnimation animation) {
		this.animation = animation;
		animation.startWith(this);
	}

	@Override
	public void dealloc() {
		synchronized (this) {
			if (null != this.animation) {
				this.animation.startWith(null);
				this.animation = null;
			}
		}
		this.delegate = null;
		super.dealloc();
	}

	@Override
	public void draw() {
		synchronized (this) {
			if (null != this.animation) {
				// Whether the animation had started is captured before update(), so the start
				// callbacks fire only on the frame where it changes from not started to started.
				boolean started = this.animation.hasStarted();
				this.animation.update();

				Vertex p = this.animation.position();
				Vertex offset = this.animation.offset();
				// A non-negative animated height is moved into the vertical offset and the
				// position's y is flattened to 0. The billboard therefore keeps a ground-level
				// position and rises through its offset; a negative y keeps the animation's own
				// offset.
				if (p.y >= 0) 
					offset.y = p.y;
				p.y = 0.0f;

				Vertex pos = this.getPosition();
				// The scene's billboard order is marked dirty only when the ground position (x or
				// z) changes, since height alone does not trigger it.
				if (p.x != pos.x || p.z != pos.z) {
					DriveEngine.currentScene.dirtyBillboardSort();
					this.setPosition(p);
				}
				if (!offset.equals(this.getOffset())) {
					this.setOffset(offset);
				}
				this.color.a = this.animation.alpha();
				this.color.set(this.color);
				this.width = this.animation.width();
				this.height = this.animation.height();
				this.setTextureFile(this.animation.texture());
				if (visible) 
					super.draw();
				
				// The animation is cleared before the callbacks, so a hook or delegate may call
				// animate() to chain a new animation without it being wiped afterwards.
				if (this.animation.hasEnded()) {
					this.animation = null;
					this.animationEnded();
					if (null != this.delegate) 
						this.delegate.animationEnded(this);
				}
				else if (!started && this.animation.hasStarted()) {
					this.animationStarted();
					if (null != this.delegate) 
						this.delegate.animationStarted(this);
				}
			}
			else if (visible)
				super.draw();
		}
	}

	/**
	 * Empty hooks for subclasses; they run under the lock, before the delegate is told.
	 */
	public void animationEnded() {
		// override this
	}

	public void animationStarted() {
		// override this
	}

	public synchronized BillboardAnimation getAnimation() {
		return animation;
	}

	public synchronized void setAnimation(BillboardAnimation animation) {
		this.animation = animation;
	}
}

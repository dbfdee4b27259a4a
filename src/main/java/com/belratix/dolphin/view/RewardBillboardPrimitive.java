/*
 * Draws a reward as a billboard in the 3D scene and moves it through two one-shot phases guarded
 * by flags. startRewardAnimation sets texture and size, runs RewardAnimation, a bouncing throw
 * toward a world point, and marks the reward rewarded. startCollectAnimation queues
 * CollectAnimation, an arc in screen space toward a type-specific target, and marks it collected.
 * collect and collectWithinRadius start an assigned animation that has not begun, the latter
 * staggering all nearby rewards. animationStarted then shows a floating amount label for collected
 * rewards.
 */
package com.belratix.dolphin.view;

import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.AnimatedLabelInterface;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward.RewardType;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RewardBillboardPrimitive extends AnimatedBillboardPrimitive {
	public RewardType rewardType;
	public int value;
	public boolean rewarded;
	public boolean collected;
	public boolean sentToServer;
	
	protected Rect   rect;
 
	protected double    highlightAngle;
	protected long      lastTime;
	private boolean		collectionStarted;
	
	public RewardBillboardPrimitive(final DriveStar driveStar, RewardType type, int value, final Rect rect) {
		super(driveStar);
		
		rewardType = type;
		this.value = value;
		this.rect  = rect;
		
		// Centers the reward over rect, mapping rect's y to world z at height 0; rect x 10, width
		// 4 gives world x 12.
		Vertex position = Vertex.make( rect.x+rect.width/2.0f, 0, rect.y+rect.height/2.0f );
		this.setPosition(position);
		
		width  = 0;
		height = 0;
		
		rewarded = false;
		collected = false;
		
		setHidden(true);
		constantSize = false;
		setLayer(1100);
		
		lastTime = System.currentTimeMillis();
	}
	
	@Override
	public void animationStarted() {
		// collected is read when the runnable runs on the UI thread, not when posted. Collection
		// rewards and activities without AnimatedLabelInterface show no label; currentActivity
		// must be an S8Activity or the cast throws.
		RootAppBase.runOnUiThread(new Runnable() {
			public void run() {
				if( collected ) {
					S8Activity activity = (S8Activity)AppBase.instance().currentActivity();
					boolean supportsAnimatedLabels = activity instanceof AnimatedLabelInterface;
					
					if( supportsAnimatedLabels ) {
						switch( rewardType ) {
							case Cash: {
								((AnimatedLabelInterface)activity).showAnimatedLabel(value, 0, 0, 0, getPosition());
								break;
							}
							case Experience: {
								((AnimatedLabelInterface)activity).showAnimatedLabel(0, 0, value, 0, getPosition());
								break;
							}
							case Karma: {
								((AnimatedLabelInterface)activity).showAnimatedLabel(0, 0, 0, value, getPosition());
								break;
							}
							// The label list holds the amount, then the small food drawable's id
							// found by name; if that lookup fails, the error is logged and only
							// the amount is passed.
							case Food: {
								ArrayList<Long> rewards = new ArrayList<Long>();
								rewards.add((long)value);
								
								try {
									Field field = R.drawable.class.getField("food_small");
									rewards.add((long)field.getInt(null));
								} catch (Exception e) {
									Log.e("Storm8", "Exception in animationStarted", e);
								}
	
								((AnimatedLabelInterface)activity).showAnimatedLabel(rewards, getPosition());
								break;
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * canCollect needs the reward phase done and an animation present but not begun; canRemove
	 * needs collection done and the animation cleared.
	 */
	boolean canCollect()  { return rewarded && getAnimation() != null && !getAnimation().hasStarted(); }
	boolean canRemove()   { return collected && getAnimation() == null;                                                           }
	
	public void collect() {
		if( canCollect() ){
			getAnimation().startWith( this );
			// Zeroing the delay replaces the rewardShowingPeriod wait set by
			// startCollectAnimation, so an explicit collect moves at once.
			getAnimation().delay = 0.0;
			
			if( rewardType == RewardType.Collection ) {
				AppBase.instance().playSound( "open_treasure_chest" );
			}
			else {
				AppBase.instance().playSound( "found_cash" );
			}
		}
	}
	
	/**
	 * Centers on this reward's screen position and delays each collectible reward one step more
	 * than the last; with rewardMassCollectionDelay 0.2, three rewards get 0, 0.2 and 0.4. Sounds
	 * play once per batch.
	 */
	public void collectWithinRadius(int radius) {
		
		float delayBetweenRewards = GameContext.instance().appConstants.rewardMassCollectionDelay;
		CGPoint myScreenPoint = DriveEngine.currentScene.screenCoordinatesForVertex( getPosition() );
		
		boolean usedCollectionSound = false;
		boolean usedCashSound       = false;
		int soundCount = 0;
		float delay = 0;
		
		InteractiveRewardDriveStar driveStar = InteractiveReward.instance().interactiveRewardDriveStar();
		List<RewardBillboardPrimitive> rewards = driveStar.selectRewardsNearScreenPoint(myScreenPoint, radius);
		for (RewardBillboardPrimitive reward : rewards) {
			if (reward.canCollect()) {
				reward.collectionStarted = true;
				reward.getAnimation().startWith(reward);
				reward.getAnimation().delay = delay;
				
				if (reward.rewardType == RewardType.Collection) {
					usedCollectionSound = true;
				} else {
					usedCashSound = true;
				}
				
				delay += delayBetweenRewards;
				soundCount++;
			}
		}
		
		if (usedCollectionSound) {
			SoundEffect.play("open_treasure_chest");
		}
		// In Bakery and Restaurant the cash sound plays whenever any reward started, even if all
		// were Collection rewards.
		if (RootAppBase.BAKERY_STORY() || RootAppBase.RESTAURANT_STORY()) {
			if (soundCount > 0) {
				SoundEffect.play("found_cash");
			}
		} else if (usedCashSound) {
			SoundEffect.play("found_cash");
		}
	}
	
	@Override
	public void draw() {
		if( RootAppBase.NIGHTCLUB_STORY()  ) {
			// Elapsed milliseconds are divided by 10 in long arithmetic, so 25 ms adds 2; abs
			// keeps a backward clock step from reversing the spin.
			double angleSpeed = Math.abs(System.currentTimeMillis() - lastTime)/10;
			
			highlightAngle += angleSpeed;
			lastTime = System.currentTimeMillis();
			
			TextureManager texManager = TextureManager.instance;
			texManager.use(texManager.texKeyForTexFile("rewardhighlight.s8i"));
			// Additive blending makes the highlight glow; the normal alpha blend must be restored
			// afterward or later draws would stay additive.
			GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			
			// Each quad pulses between about 1.17 and 1.33, times 1.4, at different rates and
			// spinning opposite ways; scale returns to 1 before the reward itself is drawn.
			float scale = 1.25f+(float)Math.cos(highlightAngle/8)/12;
			Vertex size = Vertex.make(scale, scale, scale);
			this.setScale(size.multiply(1.4f));
			this.drawQuad(new Color(255,128,0,255), (float)highlightAngle);
			
			scale = 1.25f+(float)Math.cos(highlightAngle/11)/12;
			size = Vertex.make(scale, scale, scale);
			this.setScale( size.multiply(1.4f));
			this.drawQuad(new Color(0,128,255,255), -(float)highlightAngle);
			
			this.setScale( Vertex.make(1, 1, 1));
			
			GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			super.draw();
		}
		else {
			super.draw();
		}
	}
	
	/**
	 * Whether the reward is within the given radius about the point.
	 * Note that the point must be in screen coordinates.
	 *
	 * @param screenPoint the center point
	 * @param radius the radius in screen coordinates
	 * @return true if the reward lies within the radius
	 */
	public boolean isPointCenteredAbout(CGPoint screenPoint, int radius) {
		Vertex worldPoint = getPosition().add(getOffset());
        CGPoint localScreenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(worldPoint);
        
        float dx = localScreenPoint.x - screenPoint.x;
        float dy = localScreenPoint.y - screenPoint.y;
        // The comparison is strict: dx 3 and dy 4 give 5, which is outside radius 5.
        return (float)Math.sqrt( dx*dx + dy*dy ) < radius;
	}
	
	protected boolean startCollectAnimation() {
		if (!collected) {
			BillboardAnimation animation = new RewardBillboardPrimitive.CollectAnimation();
			
			animation.targetScreenPoint = InteractiveRewardDriveStar.collectTargetPoint(rewardType);
			Size targetSize = InteractiveRewardDriveStar.collectTargetSize(rewardType);
			animation.targetWidth = targetSize.width;
			animation.targetHeight = targetSize.height;
			// The reward stays put for rewardShowingPeriod before flying to the screen point and
			// size chosen for its type.
			animation.delay      = InteractiveReward.rewardShowingPeriod();
			animation.duration   = InteractiveRewardDriveStar.collectAnimationDuration(rewardType);
			this.animate( animation );
			collected = true;
			return true;
		}
		return false;
	}
	
	protected boolean startRewardAnimation() {
		if (!rewarded) {
			setTextureFile( InteractiveRewardDriveStar.texture(rewardType, value));
			BillboardAnimation animation = new RewardAnimation();
			animation.targetWorldPoint.set(InteractiveRewardDriveStar.rewardTargetPoint(rewardType, rect));
			Size size = InteractiveRewardDriveStar.rewardTargetSize(rewardType);
			
			// Starting at the target size divided by 1.3 lets the throw grow the reward to full
			// size; a 65-unit target starts at 50.
			this.width  = size.width/1.3f;
			this.height = size.height/1.3f;
			
			animation.targetWidth  = size.width;
			animation.targetHeight = size.height;
			
			animation.duration = InteractiveRewardDriveStar.rewardAnimationDuration(rewardType);
			
			this.animate( animation );
			rewarded = true;
			return true;
		}
		return false;
	}
	
	public void updateCollectionTarget() {
		if( collected && getAnimation() != null ) {
			// Re-reads the target so a running collect animation ends where collectTargetPoint
			// currently points.
			getAnimation().targetScreenPoint = InteractiveRewardDriveStar.collectTargetPoint(rewardType);
		}
	}

	private static class RewardAnimation extends BillboardAnimation {
		final Vertex velocity = Vertex.make();
		final Vertex pos      = Vertex.make();
		float        gravity;
		double       bounceTime;
		
		@Override
        public void initAnimation() {
			
			float dx = this.targetWorldPoint.x - this.startWorldPoint.x;
			float dz = this.targetWorldPoint.z - this.startWorldPoint.z;
			
			// The upward speed is 40·1.7/7 ≈ 9.71, so without a bounce y peaks about 1.18 above
			// its start at t ≈ 0.24 and returns at t ≈ 0.49.
			gravity = -40;
			bounceTime = 0;
			
			// Fixed upward launch speed, horizontal motion covers the full distance
			velocity.set( dx, gravity*-1.7f/7, dz );
		}
		
		@Override
        public Vertex position() {
			if( interpolate > 0 && targetWorldPoint.y >= 0 ) {
				double t = interpolate - bounceTime;
				pos.set( startWorldPoint.add(velocity.multiply( (float)interpolate)));
				pos.y = (float)(startWorldPoint.y + velocity.y*t +  gravity*0.5f*t*t);
				
				// Clamping y, halving the upward speed and restarting the y clock makes the next
				// hop start from startWorldPoint.y again; velocity is changed here, so
				// initAnimation must reset it.
				if( pos.y < targetWorldPoint.y ) {
					pos.y = targetWorldPoint.y;
					velocity.y *= .5;
					bounceTime = interpolate;
				}
				return pos;
			}
			else {
				return super.position();
			}
		}
	}
	
	private static class CollectAnimation extends BillboardAnimation {
		CGPoint center;
		float   radius;
		float   startAngle;
		float   targetAngle;
		
		@Override
        public void initAnimation() {
			startScreenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(startWorldPoint);
			// Offsets are taken from the target with y flipped to point up, putting the target at
			// the origin and the start at (deltaX, deltaY).
			float deltaX     = startScreenPoint.x - targetScreenPoint.x;
			Float deltaY     = targetScreenPoint.y - startScreenPoint.y;
			radius = 0;
			
			if( deltaX== 0 || deltaY == 0 ) {
				return;
			}

			// Compute centre and radius of circle based on deltaX and deltaY
			float a = -deltaX/deltaY;
			// Every point on this bisector is equally far from both ends, so each candidate below
			// is a valid center whose distance from the origin is the radius.
			float b = deltaY/2 - a*deltaX/2;				
				
			// intercept points of perpendicular bisector x and y intercepts
			CGPoint p1 = new CGPoint();
			CGPoint p2 = new CGPoint();
			
			if( deltaY < 0 ) {
				p1.x = -b/a;
				p1.y = 0;
				p2.x = deltaX;
				p2.y = b+a*deltaX;
			}
			else
				if( deltaY > 0 ) {
					p1.x = (deltaY-b)/a;
					p1.y = deltaY;
					p2.x = 0;
					p2.y = b;
				}
			
			float d1 = (float)Math.sqrt( p1.x*p1.x+p1.y*p1.y);
			float d2 = (float)Math.sqrt( p2.x*p2.x+p2.y*p2.y);
			
			// Keeping the farther candidate gives the flatter arc. Target (100, 50) and start (40,
			// 110) give deltas -60 and -60, a = -1, b = -60, center (-60, 0), radius 60, and
			// angles -π/2 to 0: a quarter circle.
			if( d1 < d2 ) {
				center = p2;
				radius = d2;
			}
			else {
				center = p1;
				radius = d1;
			}
			
			startAngle = (float)Math.atan2(deltaY-center.y, deltaX-center.x);
			if( deltaY == center.y && deltaX < center.x ) {
				startAngle = -(float)Math.PI;
			}
			
			targetAngle = (float)Math.atan2(-center.y, -center.x);
			
			if( center.y == 0 && center.x > 0 ) {
				targetAngle = -(float)Math.PI;
			}
			
			// The center returns to screen x but keeps y negated, which position undoes; the
			// example center becomes screen (40, 50).
			center.x += targetScreenPoint.x;
			center.y -= targetScreenPoint.y;
		}
		
		@Override
        public Vertex position() {
			// The arc is used only while moving toward a target at non-negative screen
			// coordinates; each frame the screen point is mapped back into the world.
			if( interpolate > 0 && targetScreenPoint.x >= 0 && targetScreenPoint.y >= 0 ) {
				CGPoint position = new CGPoint();
				if( radius == 0 ) {
					// interpolate in pixels
					position.x = (float)(startScreenPoint.x+(targetScreenPoint.x-startScreenPoint.x)*interpolate);
					position.y = (float)(startScreenPoint.y+(targetScreenPoint.y-startScreenPoint.y)*interpolate);
				}
				else {
					// interpolate along arc.
					float pathAngle = (float)(startAngle + (targetAngle-startAngle)*interpolate);
					position.x = (float)(center.x + radius*Math.cos(pathAngle));
					position.y = (float)(-center.y - radius*Math.sin(pathAngle));
				}
				return DriveEngine.currentScene.worldPointFromScreenPoint(position, 0, 0, 0);
			}
			else {
				return super.position();
			}
		}
	}
	
}

/*
 * Simulates one particle from its emitter's scheme. The constructor copies the emitter position
 * and the scheme's start offset, then draws a random start position, velocity, life span, angle
 * and spin. Each update adds dt to age; while age stays within the life span it uses progress =
 * age/lifeSpan to blend color, apply gravity and magnetism, and scale width, height and a
 * depth-based size. Horizontal flip swaps the x and z axes throughout. Several vertex fields are
 * reused as scratch buffers on every call.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.Random;

public class Particle {
	/**
	 * The square root of two, applied to the interpolated width and height.
	 */
	private static final float kBillboardScaleModifier = 1.41421356237309504880f;
	
    private static final Random random = new Random();

    public Vertex position = Vertex.make();
    public float angle;
    public float size;
    public Color color = new Color(255,255,255,255);
    private float angleVelocity;
    public float width, height;
    private Vertex emitterPosition = Vertex.make();
    private Vertex startPosition = Vertex.make();
    private Vertex velocity = Vertex.make();
    public ParticleScheme scheme;
    private Color startColor;
    private Color middleColor;
    private Color endColor;

    /**
     * Scratch vertices, overwritten by each setup and update step; cachedResult holds a different
     * intermediate in each step.
     */
    private Vertex randPosVertex = Vertex.make();
    private Vertex randVelVertex = Vertex.make();
    private Vertex cachedResult  = Vertex.make();

    private float age = 0.f;
    private float lifeSpan = 1.f;
    private boolean horizontalFlip;
    
    private float rnd() {
		return random.nextFloat();  // equivalent to rand()/RAND_MAX;
    }

    public Particle(ParticleEmitter e) {
		startColor = new Color(255,255,255,255);
		middleColor = new Color(255,255,255,255);
		endColor = new Color(255,255,255,255);
		// Keep the Emitter position.
		emitterPosition.set(e.position);
		// Copy the Scheme.
		startPosition.set(e.scheme.startPositionX, e.scheme.startPositionY, e.scheme.startPositionZ);
		scheme = e.scheme;
		horizontalFlip = e.horizontalFlip;
		setUpParticleWithScheme();
    }
    
    /**
     * Drops every reference. After this the particle must not be updated, since update would
     * dereference the nulled fields.
     */
    public void dealloc()
    {
    	scheme = null;
    	velocity = null;
	    startPosition = null;
	    emitterPosition = null;
	    position = null;
	    cachedResult  = null;
	    randVelVertex = null;
	    randPosVertex = null;
	    endColor = null;
	    middleColor = null;
	    startColor = null;
	    color = null;
    }
    
    private void setUpParticleWithScheme() {
		// Randomize the particle properties based on the Scheme.
		cachedResult.set(scheme.velocityX, scheme.velocityY, scheme.velocityZ);
		
		// Flip mirrors the scheme by swapping x and z of the start offset and the base velocity; y
		// is kept.
		if (horizontalFlip) {
		    startPosition.set(startPosition.z, startPosition.y, startPosition.x);
		    cachedResult.set(cachedResult.z, cachedResult.y, cachedResult.x);
		}
		
		// Each component is uniform in [-0.5, 0.5) and then scaled per axis by its variance. The
		// start therefore spreads up to half the variance either side of the start offset plus the
		// emitter position.
		randPosVertex.set(rnd() - 0.5f, rnd() - 0.5f, rnd() - 0.5f);

		randPosVertex.multiply(scheme.startPositionVarianceX, scheme.startPositionVarianceY, scheme.startPositionVarianceZ, randPosVertex);
		// Move it to the right place.
		randPosVertex.add(startPosition, randPosVertex);	//relative to the emitter.
		randPosVertex.add(emitterPosition, position);		// add emitter position
		
		randVelVertex.set(rnd() - 0.5f, rnd() - 0.5f, rnd() - 0.5f); 
		
		randVelVertex.multiply(scheme.velocityVariance, randVelVertex);
		// now, apply the velocity
		// Add the randomized velocity to the Scheme velocity.
		cachedResult.multiply(0.01f, cachedResult);
		cachedResult.add(randVelVertex, velocity);
		
		// Finalize.
		lifeSpan = scheme.lifeSpan + (rnd() * 2.f - 0.5f) * scheme.lifeSpanVariance;
		angle = scheme.angle + (rnd() - 0.5f) * scheme.angleVariance;
		angleVelocity = scheme.angleVelocity + (rnd() - 0.5f) * scheme.angleVelocityVariance;
    }

    private void updateColor(float progress) {
		// Lerp the spawn Color and End Color over progress
		startColor.set(scheme.startColorR, scheme.startColorG, scheme.startColorB, scheme.startColorA);
		middleColor.set(scheme.middleColorR, scheme.middleColorG, scheme.middleColorB, scheme.middleColorA);
		endColor.set(scheme.endColorR, scheme.endColorG, scheme.endColorB, scheme.endColorA);
		Color color1, color2;
		float lerpProgress;
		
		// Below 0.5 the color blends start to middle, otherwise middle to end, each half remapped
		// to 0..1. E.g. progress 0.75 gives middle to end at 0.5.
		if (progress < 0.5f) {
		    color1 = startColor;
		    color2 = middleColor;
		    lerpProgress = progress * 2.f;
		} else {
		    color1 = middleColor;
		    color2 = endColor;
		    lerpProgress = (progress - 0.5f) * 2.f;
		}
		color.set(color1.lerp(color2, lerpProgress));
    }

    private void updatePosition(double dt) {
		// move the particle
		
		if (horizontalFlip) {
		    // Gravity is scaled by 1/100, and gravityY is subtracted from the y velocity. Under
		    // flip, gravity X and Z swap just as the velocity did.
		    double newX = (double)velocity.x + (double) (scheme.gravityZ / 100.0f) * dt;
		    double newY = (double)velocity.y - (double) (scheme.gravityY / 100.0f) * dt;
		    double newZ = (double)velocity.z + (double) (scheme.gravityX / 100.0f) * dt;
		    velocity.x = (float)newX;
		    velocity.y = (float)newY;
		    velocity.z = (float)newZ;
		} else {
		    double newX = (double)velocity.x + (double) (scheme.gravityX / 100.0f) * dt;
		    double newY = (double)velocity.y - (double) (scheme.gravityY / 100.0f) * dt;
		    double newZ = (double)velocity.z + (double) (scheme.gravityZ / 100.0f) * dt;
		    velocity.x = (float)newX;
		    velocity.y = (float)newY;
		    velocity.z = (float)newZ;
		}
		// cachedResult becomes velocity*dt, the displacement, which is added after gravity has
		// updated velocity.
		velocity.multiply((float)dt, cachedResult);
	
		position.add(cachedResult, position);
		
		angle += (double)angleVelocity * dt;
	
		// Subtracts from velocity the unit direction away from the emitter, scaled by
		// magnetism*0.01*dt. Positive values pull the particle back toward the emitter; negative
		// values push it away.
		if (scheme.magnetism != 0.f) {
		    
		    position.subtract(emitterPosition, cachedResult);
		    cachedResult.normalize();
		    
		    float magScale = scheme.magnetism * 0.01f;
		    
		    cachedResult.multiply(magScale * (float)dt, cachedResult);
		    
		    velocity.subtract(cachedResult, velocity);
	        
		}
    }

    private void updateSize(float progress, float depth) {
		// Determine the current width using percentage.
		final float kMinDepth = -0.5f;

		float currentWidth = scheme.startWidth + (scheme.endWidth - scheme.startWidth) * progress;
		float currentHeight = scheme.startHeight + (scheme.endHeight - scheme.startHeight) * progress;

		currentWidth *= kBillboardScaleModifier;
		currentHeight *= kBillboardScaleModifier;

		width = currentWidth;
		height = currentHeight;

		// Determine the size of the particle based on its depth.
		float particleSize = (50.f * (width + height))/(depth - kMinDepth);

		size = particleSize;
		// Width is negated after size is computed, so the flip mirrors the sprite without changing
		// size.
		if(horizontalFlip) {
		    width *= -1;
		}
    }

    public boolean isLive() {
		// Age equal to lifeSpan still counts as live.
		return (age <= lifeSpan);
    }

    public void update(double dt, float depth) {
		// A zero life span leaves the particle untouched: age never grows, and isLive stays true
		// because age stays 0.
		if (0.f == lifeSpan) {
		    return;
		}
	
		// Animate the particles' properties.
		// Still-alive particles get advanced.
		age += dt;
	
		if (!isLive()) {
		    return;
		}
	
		// Not dead yet. Process the animations
		float progress = age/lifeSpan;
		updateColor(progress);
		// Motion runs at 45 times the given dt, while color and size follow progress directly.
		updatePosition(45.0 * dt);
		updateSize(progress, depth);
    }
}

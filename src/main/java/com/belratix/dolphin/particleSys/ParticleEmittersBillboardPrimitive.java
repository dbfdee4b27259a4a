/*
 * A billboard that owns a list of ParticleEmitters and, on each frame, updates and draws them,
 * then decides whether to start a new cycle. setSchemeFile builds one emitter per scheme, offset
 * from the billboard center, and sets the cycle count (-1 repeats without end, 0 means ended) and
 * a base delay between cycles. draw returns early when the billboard is hidden, throttled to zero,
 * still within its delay, or waiting on another billboard. Otherwise it applies the scale, and
 * draws each emitter with its own texture and blend mode. Emitters restart once every emitter has
 * ended its live cycle and a randomized wait has passed.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class ParticleEmittersBillboardPrimitive extends BillboardPrimitive {

	private double lastDrawTime;
    public double delay;
    private ArrayList<ParticleEmitter> emitters;
    private Vertex tempPos;
    private Vertex startPosition;
    private int cycles;
    private long lastCycleEndTime;
    private float cycleDelayBase;
    private float nextCycleDelay;
    private static final Random random = new Random();
    public ParticleEmittersBillboardPrimitive waitOnParticleBillboard;
    
    public ParticleEmittersBillboardPrimitive(DriveStar star) {
    	super(star);
    	tempPos = Vertex.make();
    	startPosition = Vertex.make();
    	emitters = new ArrayList<ParticleEmitter>();
		lastDrawTime = System.currentTimeMillis()/1000.0;
		cycles = -1;
		delay = 0;
		waitOnParticleBillboard = null;
		lastCycleEndTime = 0;
		cycleDelayBase = 0;
		nextCycleDelay = 0;
    }
    
    private boolean hiddenByScale() {
    	// A zero scale component would divide by zero in setupScaleMatrix, so draw skips the
    	// billboard instead.
    	return (scale.x == 0 || scale.y == 0 || scale.z == 0);
    }
    
    private void setupScaleMatrix() {
		Vertex p = getPosition();
		GLWrapper.gl.glScalef(scale.x, scale.y, scale.z);
		// Because glScalef is applied before the translation, a vertex v maps to scale*(v+t),
		// which keeps p fixed. For example, with scale 2 and p.x 10 the shift is -5, and 2*(10-5)
		// is 10.
		GLWrapper.gl.glTranslatef(p.x/scale.x-p.x, p.y/scale.y-p.y, p.z/scale.z-p.z);				// compensate for scale
    }
    
	/**
	 * Setting the list to null turns draw, start, stop and setAllowParticleGeneration into no-ops
	 * until setSchemeFile creates a new list.
	 */
	public void clearEmitters() {
		if (emitters == null) { return; }
		for (ParticleEmitter emitter: emitters) {
			emitter.dealloc();
		}
		emitters.clear();
		emitters = null;
	}

	@Override
	public void dealloc() {
		clearEmitters();
        if (waitOnParticleBillboard != null){
            waitOnParticleBillboard.ownerRelease();
            waitOnParticleBillboard.dealloc();
            waitOnParticleBillboard = null;
        }
		super.dealloc();
	}

	@Override
	public void draw() {
		if (emitters ==  null || isEnded() || hiddenByScale() || isHidden()) {
			return;
		}
		
		float particleThrottle = ParticleSystem.instance.globalParticleThrottle;
		if (particleThrottle == 0) {
			return;
		}
		
		// lastDrawTime only moves in timeElapsed, which runs after these gates, so the delay is
		// measured from construction or from the last frame that passed them.
		double timeElapsed = (System.currentTimeMillis()/1000.0) - this.lastDrawTime;
		if (delay > 0 && timeElapsed < delay) {
			return;
		}
		
		if (waitOnParticleBillboard != null && !waitOnParticleBillboard.isEnded()) {
			return;
		}
		
		
		// Clearing both gates lets later frames draw without waiting again.
		delay = 0;
		waitOnParticleBillboard = null;

		double totalTimeElapsed = timeElapsed(); // get the time elapsed between frames
		boolean shouldRestart = true;
		
		float zoomFactor = DriveScene.instance().getCamera().zoomFactor();
				
		GLWrapper.gl.glPushMatrix();
		setupScaleMatrix();
		
		Vertex position = billboardCenter();
		for (int i=0; emitters != null && i < emitters.size(); i++) {
			ParticleEmitter emitter = emitters.get(i);
			// If any emitter's texture cannot be bound, shouldRestart becomes false and no new
			// cycle begins on that frame.
			if (useTexture(emitter.scheme.texturePath)) {
				GLWrapper.gl.glBlendFunc(emitter.scheme.blendSrc, emitter.scheme.blendDst);
				emitter.update(totalTimeElapsed, position, zoomFactor, particleThrottle);
				emitter.draw();
				if (shouldRestart && !emitter.isEndOfLiveCycle){
					shouldRestart = false;
				}
			} else {
				shouldRestart = false;
			}
		}
		// Restores the default alpha blend and turns off the color array that emitter draws
		// enabled.
		GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		GLWrapper.gl.glPopMatrix();
		
		if (shouldRestart) {
			// Counts a finished cycle once, on the first frame after all emitters have ended; frames
			// spent waiting through the delay do not count down.
			if (this.cycles > 0 && this.lastCycleEndTime == 0) {
				this.cycles--;
			}
			
			// With cycles 2, the first finished cycle leaves 1 and restarts; the second leaves 0,
			// and isEnded then stops all drawing.
			if (this.cycles == -1 || this.cycles > 0) {
				if (this.lastCycleEndTime == 0) {
					this.lastCycleEndTime = System.currentTimeMillis();
					// The wait is between one and two times the base, in milliseconds; a base of
					// 1.5 gives 1500 to 3000 ms.
					this.nextCycleDelay = cycleDelayBase * (random.nextFloat()+1) * 1000;
				}
				
				if (System.currentTimeMillis() - this.lastCycleEndTime >= this.nextCycleDelay) {
					this.lastCycleEndTime = 0;
					restart();
				}
			}
		}
	}

    public boolean isEnded() {
		return this.cycles == 0;
	}
    
    public void restart() {
        stop();
        start();
    }
    
	public void setAllowParticleGeneration(boolean allow) {
		if (emitters ==  null) {
			return;
		}
		for (ParticleEmitter emitter : emitters) {
			emitter.allowParticleGeneration = allow;
		}
	}

	public void setSchemeFile(String schemeFile) {
		setSchemeFile(schemeFile, -1);
	}

	public void start() {
		if (emitters == null) { return; }
		for (ParticleEmitter emitter: emitters) {
			emitter.start();
		}
	}
	
	public void stop() {
		if (emitters == null) { return; }
		for (ParticleEmitter emitter: emitters) {
			emitter.stop();
		}
	}
	
	public double timeElapsed() {
		long currentTime = System.currentTimeMillis();
		double timeElapse = (double)currentTime/1000 - this.lastDrawTime; 
		this.lastDrawTime = ((double)currentTime/1000);
		
		// A zeroed elapsed time means the delay and birth timers in ParticleEmitter.update do not
		// advance on that frame.
		if (timeElapse > GameContext.instance().appConstants.getParticleTimeout()) {
			// ignore the elapsed time when no particles were drawn for longer than the particle time-out
			timeElapse = 0;
		}
		
		return timeElapse;
	}
	
	public boolean useTexture(String aPath) {
		setTextureFile(aPath);
		// setTextureFile sets texKey, and the result tells whether the texture could be bound.
		return TextureManager.instance.use(this.texKey, false);
	}

	public void setSchemeFile(String aPath, int cycles) {
		setSchemeFile(aPath, cycles, 0);
	}

	/**
	 * Each call appends emitters to any existing ones. If the path has no schemes, cycles and the
	 * delay base are still set, but no emitters are added.
	 */
	public void setSchemeFile(String aPath, int cycles, float cycleDelayBase) {
		this.cycleDelayBase = cycleDelayBase;
		this.cycles = cycles;
		
		ArrayList<ParticleScheme> list = ParticleSystem.instance.schemesFromFile(aPath);
		if(list == null) {
			return;
		}
		
		if (emitters == null) {
			emitters = new ArrayList<ParticleEmitter>();
		}
		
		for (ParticleScheme scheme: list) {
			startPosition.set(scheme.startPositionX, scheme.startPositionY, scheme.startPositionZ);
			// tempPos is reused as the billboard center plus the scheme offset for each emitter
			// that is built.
			billboardCenter().add(startPosition, tempPos);
			ParticleEmitter emitter = new ParticleEmitter(tempPos, horizontalFlip, scheme );
			emitters.add(emitter);
		}
	}

}

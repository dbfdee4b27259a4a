/*
 * Singleton that looks up particle scheme lists by path in the game context. It also keeps a
 * global throttle between 0 and 1 that scales emission rates, set from the current frame rate.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootGameContext;

import java.util.ArrayList;

public class ParticleSystem {

	public static ParticleSystem instance = new ParticleSystem();
	public float globalParticleThrottle;

	private	ParticleSystem() {
		this.globalParticleThrottle = 1;
	}

	public ArrayList<ParticleScheme> schemesFromFile(String aPath) {

		return GameContext.instance().particleSystemSchemes != null ? GameContext.instance().particleSystemSchemes.get(aPath) : null;
	}
	
	public void updateGlobalParticleThrottle(float currentFPS) {
		RootGameContext context = GameContext.instance();
		int targetFPS = context.appConstants.getParticleTargetFPS();
		int cutOffFPS = context.appConstants.getParticleCutOffFPS();
		
		if (currentFPS >= targetFPS) {
			this.globalParticleThrottle = 1;
			return;
		}
		
		if (currentFPS < cutOffFPS) {
			this.globalParticleThrottle = 0;
			return;
		}
		
		// With a target of 60, a cut-off of 20 and a current rate of 45, the throttle is 0.75; the
		// division is in float because currentFPS is a float.
		this.globalParticleThrottle = currentFPS/targetFPS;
	}
}

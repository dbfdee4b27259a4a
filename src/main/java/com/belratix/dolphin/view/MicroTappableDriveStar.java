/*
 * Keeps tappable billboards on a drive star, each optionally paired with a particle-effect
 * billboard whose scheme name comes from the "eventParticles" dictionary. Visibility depends on
 * three conditions: the player is not in the tutorial, is not in moving/editing mode, and is on
 * the home board. addMicroTappableBillboard appends to both lists and refresh flips visibility
 * when those conditions change. tapped picks the nearest billboard within a screen radius, and
 * collect removes a billboard together with the particle billboard at the same index. dealloc
 * releases everything and nulls both lists, so no other method can be used after it.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;

import java.util.ArrayList;
import java.util.List;

public class MicroTappableDriveStar extends DriveStar {
	
	/**
	 * Tappable billboards in insertion order; tapped returns an element of this list and collect
	 * looks positions up in it.
	 */
	protected List<BillboardPrimitive> billboards;
	/**
	 * Particle billboards, only added when a particle scheme is configured; collect removes the
	 * entry at the same index as the collected billboard.
	 */
	protected List<ParticleEmittersBillboardPrimitive> particleBillboards;
	/**
	 * Hidden state last applied; refresh compares it with canShowMicrotappables so the
	 * per-billboard update runs only when the state actually changes.
	 */
	protected boolean 		hideMicroTappables;
	/**
	 * Largest screen distance, in the units returned by screenCoordinatesForVertex, at which a tap
	 * still selects a billboard.
	 */
	public static final int SELECTION_RADIUS = 40;
	
	public MicroTappableDriveStar(DriveModel theModel) {
		super(theModel);
		setPosition(Vertex.make(0.0f, 0.0f, 0.0f));
		billboards = new ArrayList<BillboardPrimitive>();
		particleBillboards = new ArrayList<ParticleEmittersBillboardPrimitive>();
		hideMicroTappables = false;
	}

	public void addMicroTappableBillboard(int code, int frame, int priority) {
		// Nothing is added while micro-tappables cannot be shown.
		if(canShowMicrotappables()) {
			//create a new billboard
			BillboardPrimitive billboardPositionHelper = new MicroTappableBillboardPrimitive(this,code,frame,priority);			
			billboards.add(billboardPositionHelper);
							
			// add particle scheme
			StormHashMap eventParticles = GameContext.instance().driveStarData.getDictionary("eventParticles");
			if(eventParticles != null) {
				String particleSchemeName = eventParticles.getString("microtappable");
				if(particleSchemeName != null) {
					String particleDataFile = particleSchemeName + ".sch";
					ParticleEmittersBillboardPrimitive particleBillboardPrimitive = new ParticleEmittersBillboardPrimitive(this);
					particleBillboardPrimitive.setSchemeFile(particleDataFile,-1,2.0f);
					particleBillboardPrimitive.setHidden(false);
					particleBillboardPrimitive.setLayer(1100);
					particleBillboardPrimitive.priority = 50;
					// Places the particle effect at the same offset as the billboard it
					// accompanies.
					particleBillboardPrimitive.setOffset(billboardPositionHelper.getOffset());
					
					particleBillboards.add(particleBillboardPrimitive);
				}
			}
			// Re-reads the conditions; when they still hold this clears the hidden flag so tapped
			// accepts taps on the new billboard.
			hideMicroTappables = !canShowMicrotappables(); 
		}
	}
	
	protected boolean canShowMicrotappables() {
		// All three must hold: not in the tutorial, not in moving/editing mode, and the current
		// board is home.
		return !TutorialParser.instance().isUserInTutorial() && !CallCenter.getGameActivity().inMovingEditingMode() && GameContext.instance().isCurrentBoardHome();
	}
	
	public void collect(BillboardPrimitive billboardPosition) {
		// indexOf gives -1 for a billboard not in the list, and then nothing is changed.
		int index = billboards.indexOf(billboardPosition);	
		if(-1 != index) {
			billboardPosition.setOwner(null);
			billboards.remove(index);
			ParticleEmittersBillboardPrimitive billboardPrimitive = null;
			// The particle list can be shorter than the billboard list when no scheme was
			// configured, so the index is checked before get.
			if(index < particleBillboards.size()) { 
				billboardPrimitive = particleBillboards.get(index);
			}
			if(billboardPrimitive != null) {
				billboardPrimitive.setOwner(null);
				billboardPrimitive.dealloc();
				particleBillboards.remove(index);
			}
		}
	}

	@Override
	public void dealloc() {
		// Plain billboards are only released, while particle billboards are also deallocated.
		for(BillboardPrimitive billboard : billboards) {
			billboard.ownerRelease();
		}
		for(ParticleEmittersBillboardPrimitive particleBillboardPrimitive : particleBillboards) {
			particleBillboardPrimitive.ownerRelease();
			particleBillboardPrimitive.dealloc();
		}
		particleBillboards.clear();
		billboards = null;
		particleBillboards = null;
		super.dealloc();
	}
	
	@Override
	public void refresh() {		
		// Equal values mean the flag disagrees with the conditions (for example, showing is
		// allowed but the flag says hidden), so every billboard's visibility is flipped; otherwise
		// nothing is touched.
		if(canShowMicrotappables() == hideMicroTappables) {
			hideMicroTappables = !canShowMicrotappables();
			for(BillboardPrimitive billboard : billboards) {
				billboard.setHidden(hideMicroTappables);
			}
			for(BillboardPrimitive primitive : particleBillboards) {
				primitive.setHidden(hideMicroTappables);
			}
		}
	}
	
	public BillboardPrimitive tapped(CGPoint point) {
		// No billboard can be selected while they are hidden.
		if(hideMicroTappables) {
			return null;
		}
		float  minDistance = Float.MAX_VALUE;
		int minBillboard = -1;
		int count = 0;
		for(BillboardPrimitive billboard : billboards) {
			// World position is position plus offset, projected to screen coordinates for
			// comparison with the tap.
			Vertex microTapWorldPosition = billboard.getPosition().add(billboard.getOffset());
			CGPoint microTapScreenPosition = DriveEngine.currentScene.screenCoordinatesForVertex(microTapWorldPosition);			
			float dx = microTapScreenPosition.x - point.x;
			float dy = microTapScreenPosition.y - point.y;
			// Euclidean screen distance; for example, dx 30 and dy 40 give 50, which is outside
			// the radius of 40.
			float distance = (float) Math.sqrt(dx*dx + dy*dy);
			if(distance<minDistance) {
				minDistance = distance;
				minBillboard = count;
			}
			count++;
		}
		// With an empty list minDistance stays at Float.MAX_VALUE, so this fails and the -1 index
		// is never used.
		if(minDistance<=SELECTION_RADIUS) {
			return billboards.get(minBillboard);
		}
		return null;
	}
	
	
}

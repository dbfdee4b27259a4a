package com.belratix.dolphin.particleSys;

/**
 * One emitter's settings as the server sends them (type "ParticleScheme" in
 * GameContext.particleSystemSchemes); JsonParserJackson fills the public fields by name.
 * Colours are 0-255 per channel, gravity and magnetism in hundredths, blendSrc and blendDst are
 * GL blend factors.
 */
public class ParticleScheme {
	public String texturePath;
	/**
	 * Passed as GL factor constants, not indices into a list.
	 */
	public int blendSrc;
	public int blendDst;

	public int totalParticles;
	public float creationRate;
	public float delay;

	public float startPositionX;
	public float startPositionY;
	public float startPositionZ;
	public float startPositionVarianceX;
	public float startPositionVarianceY;
	public float startPositionVarianceZ;

	public float velocityX;
	public float velocityY;
	public float velocityZ;
	public float velocityVariance;

	/**
	 * Gravity and magnetism are in hundredths, e.g. a gravityY of -980 means -9.8.
	 */
	public float gravityX;
	public float gravityY;
	public float gravityZ;
	public float magnetism;

	public float lifeSpan;
	public float lifeSpanVariance;
	public float angle;
	public float angleVariance;
	public float angleVelocity;
	public float angleVelocityVariance;

	public float startWidth;
	public float startHeight;
	public float endWidth;
	public float endHeight;

	/**
	 * Each of the twelve colour channels runs 0-255; a channel left unset stays 0.
	 */
	public int startColorR;
	public int startColorG;
	public int startColorB;
	public int startColorA;
	public int middleColorR;
	public int middleColorG;
	public int middleColorB;
	public int middleColorA;
	public int endColorR;
	public int endColorG;
	public int endColorB;
	public int endColorA;
}

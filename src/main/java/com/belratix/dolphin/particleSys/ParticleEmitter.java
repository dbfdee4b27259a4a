/*
 * Spawns particles for one particle scheme, ages and removes them on each update, and renders them
 * as camera-facing textured quads through OpenGL ES client arrays. update advances a start-delay
 * timer and a birth timer, calls generateParticle at the scheme's creation rate scaled by a
 * throttle, then updates every particle and drops the dead ones. draw calls setUpVertexBuffers to
 * rebuild one interleaved float array of position, texture coordinate and RGBA from the live
 * particles, then issues a single indexed triangle draw. Buffers grow to fit the particle count;
 * stop releases all particles and buffers, and start resets the delay and end-of-cycle flag for a
 * new cycle.
 */
package com.belratix.dolphin.particleSys;

import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashSet;

import javax.microedition.khronos.opengles.GL10;

public class ParticleEmitter {

	public final Vertex position = Vertex.make();
	private ArrayList<Particle> particles = new ArrayList<Particle>();
	private HashSet<Particle> toRemove = new HashSet<Particle>();
	private Quad q = new Quad();
	private CGPoint qsize = new CGPoint(0,0);
	
	private FloatBuffer vertexBuffer = null;
	private ShortBuffer indexBuffer = null;
	private float[] vertices = new float[0];
	private int reservedParticles = 0;
	private short[] indices = new short[0];

	public ParticleScheme scheme;
	public boolean horizontalFlip;
	private int particlesCreated;
	
	private float currentDelay;
	private float birthTimeElapsed;
	
	public boolean isEndOfLiveCycle;
	
	public boolean allowParticleGeneration;
	
	protected static final int kDefaultParticleCapacity = 10;
	/**
	 * Each vertex holds 3 position floats, 2 texture-coordinate floats and 4 color floats, giving
	 * a 36-byte stride.
	 */
	protected static final int kVertFloats = 9;

	protected static final int kNumVertsPerQuad = 4;
	protected static final int kNumIndicesPerQuad = 6;
	protected static final int kStrideBytes = kVertFloats * Float.SIZE / 8;
	protected static final int kFloatSizeBytes = Float.SIZE / 8;
	protected static final int kShortSizeBytes = Short.SIZE / 8;
	
	protected static final int kPosOffset = 0;
	/**
	 * The offsets count floats, not bytes, because draw uses them as FloatBuffer positions:
	 * texture coordinates start at float 3 and color at float 5.
	 */
	protected static final int kTexCoordOffset = 3;
	protected static final int kColorOffset = kTexCoordOffset + 2;

    /**
     * Two triangles per quad share vertices 0 and 2: (0,1,2) and (0,2,3).
     */
    protected static final short kTriVertIndex[] = { 0, 1, 2, 0, 2, 3 };

    
	public ParticleEmitter(Vertex v, boolean horizontalFlip, ParticleScheme scheme) {
		this.position.set(v);
		this.horizontalFlip = horizontalFlip;
		this.scheme = scheme;
		this.particlesCreated = 0;
		this.currentDelay = 0;
		this.birthTimeElapsed = 0;
		this.isEndOfLiveCycle = false;
		this.allowParticleGeneration = true;
		
        allocateBuffers(kDefaultParticleCapacity);
	}
	
    /**
     * Sizes every array for a particle capacity; for a capacity of 10 that is 40 vertices, 360
     * floats, 1440 bytes and 60 indices. Particle i's indices are offset by 4i, so particle 2 gets
     * 8,9,10,8,10,11. Vertex numbers are stored as short, and draw reads them as unsigned short.
     */
    private void allocateBuffers(int particleCapacity) {
    	reservedParticles = particleCapacity;
    	int numVerts = particleCapacity * kNumVertsPerQuad;
    	vertices = new float[numVerts * kVertFloats];
        // Direct buffers in native byte order are what the GL pointer calls read from.
        vertexBuffer = ByteBuffer.allocateDirect(numVerts * kStrideBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
        
        indices = new short[particleCapacity*6];
        indexBuffer = ByteBuffer.allocateDirect(particleCapacity*6 * kShortSizeBytes).order(ByteOrder.nativeOrder()).asShortBuffer();

        int vertIndex = 0;
        for (int i = 0; particles != null && i < particleCapacity; i++) {
        	for (int k = 0; k < kNumIndicesPerQuad; k++) {
        		indices[vertIndex++] = (short) (i * kNumVertsPerQuad + kTriVertIndex[k]);
        	}
        }
        
        ((Buffer) indexBuffer).position(0);
        ((Buffer) indexBuffer.put(indices)).position(0);
    }
    
	/**
	 * Releases live particles and those still in toRemove, then drops the buffers. Setting
	 * reservedParticles to 0 makes the next setUpVertexBuffers with any particles reallocate the
	 * buffers before they are used.
	 */
	public void dealloc() {
		int particleCount = particles.size();
		if (particleCount > 0) {
			for (int i=0; i < particleCount; i++) {
				particles.get(i).dealloc();
			}
			particles.clear();
		}
		if (toRemove.size() > 0) {
			for (Particle p: toRemove) {
				p.dealloc();
			}
			toRemove.clear();
		}
    	vertexBuffer = null;
    	indexBuffer = null;
    	vertices = null;
    	reservedParticles = 0;
    	indices = null;
	}
	
    public void draw() {
        if (particles == null || particles.size() == 0) { return; }
        
        setUpVertexBuffers();
        
        // update buffers
        ((Buffer) vertexBuffer).position(0);
        // The same buffer is handed to GL three times with different start positions and the same
        // 36-byte stride, so GL reads the interleaved attributes of each vertex.
        GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
   		GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
   		
	    ((Buffer) vertexBuffer).position(kTexCoordOffset);
   		GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);			
   		GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

	    ((Buffer) vertexBuffer).position(kColorOffset);
   		GLWrapper.gl.glColorPointer(4, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);			
   		GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        // Only the first six indices per live particle are drawn, e.g. 3 particles use 18 of the
        // index buffer's entries.
        GLWrapper.gl.glDrawElements(GL10.GL_TRIANGLES, particles.size()*kNumIndicesPerQuad, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }
	
    /**
     * Once the scheme's total has been created, no more particles are made, and the end of the
     * live cycle is flagged only after every remaining particle has died.
     */
    public void generateParticle() {
        if (!allowParticleGeneration) { return; }
        
        if (hasGeneratedAllParticles()) {
        	// check if we reached the end of live cycle only when all the particles are generated.
        	if (isAllParticlesDead()){
        		isEndOfLiveCycle = true;
        	}
        	return;
        }
        
        Particle particle = new Particle(this);
        particles.add(particle);
        particlesCreated++;
    }
	
    public boolean hasGeneratedAllParticles() {
		// A totalParticles of 0 means no limit, so the emitter never reports that it has generated
		// all its particles.
		return (scheme.totalParticles != 0 && particlesCreated >= scheme.totalParticles);
    }
	
	public boolean isAllParticlesDead() {
		return (particles != null && particles.size() == 0);
	}
	
    public void restart() {
        stop();
        start();
    }
    
    public void setUpVertexBuffers() {
    	int particleCount = particles.size();
    	if (particleCount == 0) { return; } // nothing to do here
    	
    	// The buffers grow to exactly the current count, e.g. 11 particles with 10 reserved
    	// reallocate for 11; they never shrink.
    	if (particleCount > reservedParticles) {
    		allocateBuffers(particleCount); // resize
    	}
    	
        Camera camera = DriveEngine.currentScene.getCamera();
        
        int vertIndex = 0;
		for (int particleIndex=0; particles != null && particleIndex < particleCount; particleIndex++) {
			Particle p = particles.get(particleIndex);
			qsize.x = p.width;
			qsize.y = p.height;
			// q and qsize are reused for every particle, so each quad is copied into vertices
			// before the next particle overwrites q.
			camera.cameraFacingQuad(qsize, p.position, p.angle, q);
			for (int vi=0; vi < 4; vi++) {
				Color color = p.color;
				vertices[vertIndex++] = q.vertex[vi].x;
				vertices[vertIndex++] = q.vertex[vi].y;
				vertices[vertIndex++] = q.vertex[vi].z;
				vertices[vertIndex++] = q.u[vi];
				vertices[vertIndex++] = q.v[vi];
				// Color channels on a 0–255 scale become the 0–1 floats glColorPointer expects.
				vertices[vertIndex++] = color.r/255f;
				vertices[vertIndex++] = color.g/255f;
				vertices[vertIndex++] = color.b/255f;
				vertices[vertIndex++] = color.a/255f;
			}
		}
		
		((Buffer) vertexBuffer).position(0);
		((Buffer) vertexBuffer.put(vertices)).position(0);
    }
	
    public void start() {
        this.currentDelay = 0;
        this.isEndOfLiveCycle = false;
    }
	
    public void stop() {
        this.dealloc();
        this.particlesCreated = 0;
    }
    
    /**
     * Synchronized so that the particle list is not changed by two updates at once.
     */
    public void update(double dt, Vertex cameraPos, float zoomFactor, float particleThrottle) {
    	synchronized (this) {
    	
	    	// Check if zero creation rate
	    	if (scheme.creationRate == 0f ) {
	    		return;
	    	}
	    	
	    	// check if it is time to generate new particles
	    	currentDelay += dt;
	        // currentDelay is reset only by start, so the scheme delay counts from the start of
	        // each cycle.
	        if (currentDelay < scheme.delay) {
	            return;
	        }

	        // update the position of the emitter
	        position.set(cameraPos);  
	        
	        // add particles based on age
	        if (particleThrottle > 0) {
		        // freq is the number of seconds between births. With a creationRate of 20 and a
		        // throttle of 0.5, freq is 0.1 s; a dt of 0.25 with no carry-over births 2
		        // particles and leaves 0.05 s for the next update.
		        float freq = 1f/(scheme.creationRate * particleThrottle);
		        birthTimeElapsed += dt;
		        while (birthTimeElapsed > freq) {
				    generateParticle();
				    birthTimeElapsed -= freq;
		        }
	        }
	        
	        // update particle's life cycle
	        toRemove.clear();
	        for (int i=0; particles != null && i < particles.size(); i++) {
	            Particle particle = particles.get(i);
	            particle.update(dt, zoomFactor);
	            // Dead particles are collected and removed after the loop, so the indexed walk
	            // over the list is not shifted while it runs.
	            if (!particle.isLive()) {
	            	particle.dealloc();
	                toRemove.add(particle);
	            }
	        }
	        if (particles != null) {
	        	particles.removeAll(toRemove);
	        }
    	
    	}
    }
    

}

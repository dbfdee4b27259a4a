/*
 * Keeps one placed 3D model's position, offset, rotation, scale, texture scale, color and hidden
 * flag, and mirrors them into a vertex slot of the scene's model group for its texture key.
 * Setters that change how the model looks call updateUnderlyingPosition, which queues a task on
 * the GL thread to write transformed vertices into that slot. setTexKey releases any current slot
 * and asynchronously requests a new one sized to the model; a request counter lets a late reply be
 * discarded. A slot is in use only while both texKey and vertexKey are nonzero.
 */
package com.belratix.dolphin.drive;

import com.belratix.base.RootAppBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.List;

public class ModelPrimitive extends Primitive {
	public ModelPrimitive(DriveStar owner) {
		super(owner);
	}
	/**
	 * When true, the GL update zeroes every vertex in the slot, alpha included, instead of writing
	 * the transformed model.
	 */
	protected boolean hidden;
	
	/**
	 * The slot release is queued first, while texKey and vertexKey still hold the registered
	 * values; it then drops the model and detaches the owner.
	 */
	public void dealloc() {
		removeFromModelGroup();
		model3D = null;
		super.dealloc();
	}
	/**
	 * Loads the model again from filePath and copies the settings across. setTexKey on the copy
	 * requests its own slot when the key is nonzero. The closing update is needed because the
	 * offset, scale and texture-scale setters queue no write of their own.
	 */
	public Primitive deepCopy() {
		ModelPrimitive retVal = new ModelPrimitive(filePath);
		retVal.setOwner(owner);
		retVal.setPosition(getPosition());
		retVal.setTexKey(getTexKey());
		retVal.setOffset(getOffset());
		retVal.setHidden(isHidden());
		retVal.setScaleX(scaleX);
		retVal.setScaleY(scaleY);
		retVal.setScaleZ(scaleZ);
		retVal.setRotation(rotation);
		retVal.setTextureScaleX(textureScaleX);
		retVal.setTextureScaleY(textureScaleY);
		retVal.setColor(getColor());
		retVal.updateUnderlyingPosition();
		return retVal;
	}
	
	private final Color color = new Color(255,255,255,255);
	protected final Vertex offset = Vertex.make();
	private final Vertex position = Vertex.make();
	protected final Vertex rotation = Vertex.make();
	protected String textureFileName = null;
	public float scaleX;
	protected float scaleY, scaleZ;
	protected float textureScaleX, textureScaleY;
	/**
	 * Zero in both means the primitive holds no slot in any model group.
	 */
	private int texKey, vertexKey;
	/**
	 * Incremented on each texture-key change. A queued slot request compares the value it captured
	 * with this one on the GL thread and gives back its slot if a newer change happened in
	 * between.
	 */
	private volatile int texKeyRequest;
	public String filePath;
	protected Model3D model3D;
	
	
	public Color getColor() {return color;}
	public Vertex getOffset() {return Vertex.make(offset);}
	public Vertex getPosition() {return Vertex.make(position);}
	public int getTexKey() {return texKey;}
	public boolean isHidden() {
		return hidden;
	}
	public Model3D model3D() {return model3D;}
	
	/**
	 * init() copies the keys into the task before they are zeroed below, so the GL thread deletes
	 * the slot that was registered rather than key 0.
	 */
	public void removeFromModelGroup() {
		if(texKey != 0  && vertexKey != 0) { // only if registered in a model group
			RootAppBase.runOnGLThread(new Runnable() {
				int texKey_, vertexKey_;
				public void run() {
					DriveEngine.currentScene.modelGroupForTexKey(texKey_).deleteVertexKey(vertexKey_);
				}
				Runnable init(){
					texKey_ = texKey;
					vertexKey_ = vertexKey;
					return this;
				}
			}.init());
		}
		texKey = 0;
		vertexKey = 0;
	}
	public void setColor(Color c) {color.set(c); updateUnderlyingPosition();}
	public void setHidden(boolean h) {if (hidden != h) {hidden = h; updateUnderlyingPosition();}}
	public void setOffset(float x, float y, float z) {offset.set(x, y, z);}
	public void setPosition(Vertex v) {position.set(v); updateUnderlyingPosition();}
	public void setRotation(Vertex v) {rotation.set(v); updateUnderlyingPosition();}
	public void setScale(float scale) {scaleX = scaleY = scaleZ = scale;}
	public void setScaleX(float sclX) {scaleX = sclX;}
	public void setScaleY(float sclY) {scaleY = sclY;}
	public void setScaleZ(float sclZ) {scaleZ = sclZ;}
	/**
	 * Example: texKey 3 changes to 5, so deletion of the old slot is queued and the counter goes
	 * from n to n+1, which the task captures. If setTexKey(7) runs before that task, the counter
	 * reaches n+2 and the task for 5 deletes the slot it just got.
	 */
	public void setTexKey(final int newTexKey) {
		if (texKey != newTexKey) {
			removeFromModelGroup();
			texKey  = newTexKey;
			texKeyRequest++;
			// Key 0 names no group, and without a model there is no vertex count to reserve.
			if(newTexKey != 0 && model3D != null) {
				RootAppBase.runOnGLThread(new Runnable() {
					int newTexKey_, vertexCount, request_;
					public void run() {
						TextureModelGroup tmg = DriveEngine.currentScene.modelGroupForTexKey(newTexKey_);
						int vK = tmg.requestVertexKeyWithNumberOfVertices(vertexCount);
						if (request_ != texKeyRequest) {
							tmg.deleteVertexKey(vK);
							return;
						}
						// Storing the key also queues the first write of vertex data into the new
						// slot.
						setVertexKey(vK);
					}
					Runnable init(){
						newTexKey_ = newTexKey;
						request_ = texKeyRequest;
						vertexCount = model3D.vertexCount;
						return this;
					}
				}.init());
			}
		}
	}
	/**
	 * A null name leaves the texture key and hidden flag untouched. hidden is assigned directly
	 * here, so no update is queued for it by this method itself.
	 */
	public void setTextureFile(String tf) {
		textureFileName = tf;
		if (textureFileName != null) {
			if(textureFileName.equals("empty")){
				// "empty" leaves the primitive out of any model group and hides it
				setTexKey(0);
				hidden = true;
			}
			else{
				setTexKey(TextureManager.instance.texKeyForTexFile(tf));
				hidden = false;
			}
				
		}

	}
	public void setTextureScale(float scale) {textureScaleX = textureScaleY = scale;}
	public void setTextureScaleX(float sclX) {textureScaleX = sclX;}
	public void setTextureScaleY(float sclY) {textureScaleY = sclY;}
	protected void setVertexKey(int vK) {
		vertexKey = vK;
		updateUnderlyingPosition();
	}
	/**
	 * Keys, model, hidden, offset and position are captured when the call is made. Scale,
	 * rotation, texture scale and color are read from the fields when the task runs on the GL
	 * thread.
	 */
	public void updateUnderlyingPosition() {
		// the state is captured now and written into the model group on the GL thread
		RootAppBase.runOnGLThread(new Runnable() {
			int texKey_,vertexKey_;
			Model3D model3D_;
			boolean hidden_;
			Vertex offset_, position_;

			public void run() {

				TextureModelGroup mg = DriveEngine.currentScene.modelGroupForTexKey(texKey_);

				List<InterleavedVertex> list = mg.rawDataForVertexKey(vertexKey_);
				// No slot data or no model means there is nothing to write.
				if(list == null || model3D_ == null)
					return;
				if(list.size() != model3D_.vertexCount) // Data must be the right length
					return;
				if (!hidden_) {
					
					// Position plus offset is summed once per call. Example with scale 1 and no
					// rotation: position (2,0,3), offset (0,1,0) and model vertex (1,1,1) give
					// (3.5, 2, 4.5); the 0.5 shift applies to x and z only.
					final float x_m_ox = (position_.x+offset_.x);
					final float y_m_oy = (position_.y+offset_.y); 
					final float z_m_oz = (position_.z+offset_.z);
					for (int i=0; i<model3D_.vertexCount; i++) {
						InterleavedVertex irawv3D = model3D_.vertices[i];
						Vertex innerPosition = Vertex.make(irawv3D.x, irawv3D.y, irawv3D.z);
						// Rotation is applied to the raw model vertex before scaling and
						// translation.
						innerPosition.rotateQ(rotation.x,rotation.y,rotation.z);
						InterleavedVertex ivert = list.get(i);
						// Empty entries in the slot list are filled with new vertices so every
						// index can be written.
						if(ivert == null){
							ivert = new InterleavedVertex();
							list.set(i, ivert);
						}
						
						ivert.x = innerPosition.x * scaleX + 0.5f + x_m_ox;
						ivert.y = innerPosition.y * scaleY + y_m_oy;
						ivert.z = innerPosition.z * scaleZ + 0.5f + z_m_oz;
						ivert.u = irawv3D.u * textureScaleX;
						ivert.v = irawv3D.v * textureScaleY;
						ivert.r = color.r;
						ivert.g = color.g;
						ivert.b = color.b;
						ivert.a = color.a;
					}
				}
				else {
					for (int i=0; i<model3D_.vertexCount; i++) {
						InterleavedVertex ivert = list.get(i);
						if(ivert == null){
							ivert = new InterleavedVertex();
							list.set(i, ivert);
						}
						ivert.x = 0;
						ivert.y = 0;
						ivert.z = 0;
						ivert.u = 0;
						ivert.v = 0;
						ivert.r = 0;
						ivert.g = 0;
						ivert.b = 0;
						ivert.a = 0;
					}
				}
				// The list is written back under the same key, and the scene is marked dirty so it
				// gets redrawn.
				mg.setVertexArrayForKey(vertexKey_, list);
				DriveEngine.currentScene.dirtyScene();
			}
			//unravelled constructor
			Runnable init(){
				texKey_ = texKey;
				vertexKey_ = vertexKey;
				model3D_ = model3D;
				hidden_ = hidden;
				offset_ = Vertex.make(offset);
				position_ = Vertex.make(position);
				return this;
			}
		}.init());

	}

	
	public void setOffset(Vertex o) {offset.set(o);}
	public void setPosition(float x, float y, float z) {position.set(x,y,z); updateUnderlyingPosition();}
	/**
	 * Calls the owner-less super constructor, loads the model through the manager by file name,
	 * and resets every transform to identity, white and scale 1.
	 */
	public ModelPrimitive(String file) {
		super();
		filePath = file;
		model3D = Model3DManager.instance().loadWithFileName(file);
		color.set(255,255,255,255);
		offset.set(0,0,0);
		position.set(0,0,0);
		rotation.set(0,0,0);
		scaleX = scaleY = scaleZ = 1;
		textureScaleX = textureScaleY = 1;
		
	}
	/**
	 * Copies the first numVerts array entries into a new model registered under name. filePath is
	 * left null.
	 */
	public ModelPrimitive(InterleavedVertex[] verts, int numVerts, String name) {
		color.set(255,255,255,255);
		position.set(0,0,0);
		rotation.set(0,0,0);
		scaleX = scaleY = scaleZ = 1;
		
		model3D = new Model3D(numVerts);
		model3D.vertexCount = numVerts;
		for (int i=0; i<numVerts; i++) {
			model3D.vertices[i] = verts[i];
		}
		Model3DManager.instance().registerModel3D(model3D, name);
		setTextureScale(1);

	}

}

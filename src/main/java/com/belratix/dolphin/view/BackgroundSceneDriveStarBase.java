/*
 * Builds a background scene from a binary asset: the constructor picks a file, and
 * loadFromLocalDrive reads a short header, a block of object records, a block of instanced records
 * and finally a ground plot. readObject dispatches each record by type to readBillboard,
 * readCustomBillboard or readModel, which all read a shared Header through readHeader. Only the
 * second block builds primitives, handing a prototype to instantiate, which places deep copies
 * into the billboards, billboards3d or models list. The draw flags set in the constructor decide
 * which kinds are kept, and dealloc releases every primitive held in the three lists.
 */
package com.belratix.dolphin.view;

import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.Primitive;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.utilities.DataReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BackgroundSceneDriveStarBase extends DriveStar {

    /**
     * Record type codes read by readObject; MODEL_PRIMITIVE is only stored in Header.type by
     * readModel and has no case of its own in readObject.
     */
    public static final int BILLBOARD         = 0;
    public static final int CUSTOM_BILLBOARD  = 1;
    public static final int MODEL_3D          = 2;
    public static final int MODEL_PRIMITIVE   = 3;
	
	public boolean drawBillboards       = true;
	
	public boolean draw3dBillboards     = true;
	
	public boolean drawModels           = true;
	
	protected List<Primitive> billboards;

	protected List<Primitive> billboards3d;
	
	protected List<Primitive> models;

	
	/**
	 * The three checks below only match under ZOO2_STORY, and they let custom billboards with
	 * these ids stay when drawBillboards is false.
	 */
	private boolean isEntrance(int uniqueId) {
		return RootAppBase.ZOO2_STORY() && (7 == uniqueId);
	}
	
	private boolean isWall(int uniqueId) {
		// The range is inclusive, so ids 12, 13, 14 and 15 all count as walls.
		return RootAppBase.ZOO2_STORY() && (12 <= uniqueId && uniqueId <= 15);
	}
	
	private boolean isFlower(int uniqueId) {
		return RootAppBase.ZOO2_STORY() && (3 == uniqueId);
	}
	
    public BackgroundSceneDriveStarBase(DriveModel driveModel) {
    	
    	super(driveModel);
    	
    	// The flags are set before the file is loaded because the read methods check them while
    	// parsing.
    	if (RootAppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() == 0){
    		// On devices that are not high-end, only the 3D billboards of the animal story background are drawn.
    		
    		drawBillboards = false;
    		draw3dBillboards = true;
    		drawModels = false;
    	}
        
        setPosition(0.0f, 0.0f, 0.0f);

        // The lists must exist before loading, since instantiate and loadGroundPlot add to them.
        billboards = new ArrayList<Primitive>();
        
        billboards3d = new ArrayList<Primitive>();
        
        models = new ArrayList<Primitive>();
        
        String backgroundId = Board.currentBoard().background;
        // A blank id or "empty" in any letter case falls back to backgroundFileName(); for example
        // "beach" loads "beach.s8s". Overrides of backgroundFileName and groundBoundingBox run
        // inside this constructor, before any subclass constructor body.
        if (backgroundId != null && backgroundId.length() > 0 && !backgroundId.toLowerCase().equals("empty")){
        	
        	loadFromLocalDrive(String.format(Locale.ENGLISH, "%s.s8s", backgroundId));
        	
        }else{
        	
        	loadFromLocalDrive(backgroundFileName());
        }
    }

    /**
     * Each of the three clear methods releases and deallocs every primitive it holds, then nulls
     * its list, so a second call does nothing.
     */
    public void clearBillboard3ds() {

        if (null != billboards3d) {

            for (Primitive primitive : billboards3d) {

                primitive.ownerRelease();
                primitive.dealloc();
            }
            billboards3d.clear();
            billboards3d = null;
        }
    }

    public void clearBillboards() {

        if (null != billboards) {

            for (Primitive primitive : billboards) {

                primitive.ownerRelease();
                primitive.dealloc();
            }
            billboards.clear();
            billboards = null;
        }
    }

    public void clearModels() {

        if (null != models) {

            for (Primitive primitive : models) {

                primitive.ownerRelease();
                primitive.dealloc();
            }
            models.clear();
            models = null;
        }
    }

    @Override
    public void dealloc() {

        clearBillboards();

        billboards = null;
        
        clearBillboard3ds();

        billboards3d = null;

        clearModels();

        models = null;

        super.dealloc();
    }

    /**
     * The loaded primitives are left unchanged.
     */
    @Override
    public void refresh() {

        // do nothing
    }
    
    protected Rect groundBoundingBox() {
    	return BoardManager.instance().expansionBoundingBox();
    }

    /**
     * Places copies of a prototype into the container and leaves the prototype itself to the
     * caller, who releases it afterwards. Without an instance array one copy is added. With one,
     * instance i sits at the anchored position plus i steps, at header.y.
     */
    protected void instantiate(Primitive primitiveIn, Header header, List<Primitive> container) {

        // Make a copy of the prototype primitive, because we might later want to instantiate a list from it.

        final Primitive primitive = primitiveIn.deepCopy();

        if (null == primitive) {

            return;
        }

        final Rect expansionBoundingBox = BoardManager.instance().expansionBoundingBox();

        final Vertex vertex = primitive.getPosition();

        // Anchoring snaps the axis to the far edge of the expansion box plus the map offset; with
        // box x = 240, width = 600 and mapOffsetX = -1, x becomes 2 + 5 - 1 = 6.
        if (0 != header.anchoredX) {

            vertex.x = expansionBoundingBox.x / 120.0f + expansionBoundingBox.width / 120.0f + header.mapOffsetX;
        }
        if (0 != header.anchoredZ) {

            vertex.z = expansionBoundingBox.y / 120.0f + expansionBoundingBox.height / 120.0f + header.mapOffsetZ;
        }

        primitive.setPosition(vertex);

        // When the array is enabled but its count is 0, nothing is added and the copy is just
        // released.
        if (0 != header.instanceArray_enabled) {

            if (header.instanceArray_count > 0) {

                for (int i = 0; i < header.instanceArray_count; i++) {

                    final Primitive primitive2 = primitive.deepCopy();

                    if (null != primitive2) {

                        final float x = vertex.x + header.instanceArray_stepSizeX * i;
                        final float z = vertex.z + header.instanceArray_stepSizeZ * i;

                        primitive2.setPosition(x, header.y, z);
                        
                        boolean shouldKeep = true;

                        // The limit compares the instance position against the scaled box width;
                        // with width 1200 (10 units), start x 2 and step 3, instances at 2, 5 and
                        // 8 are kept and the one at 11 stops the loop.
                        if (0 != header.instanceArray_limitToMapWidth) {

                            final Vertex vertex2 = primitive2.getPosition();

                            final float width2 = expansionBoundingBox.width / 120.0f;

                            if (vertex2.x >= width2) {

                                shouldKeep = false;
                            }
                        }
                        if (0 != header.instanceArray_limitToMapHeight) {

                            final Vertex vertex2 = primitive2.getPosition();

                            final float height2 = expansionBoundingBox.height / 120.0f;

                            if (vertex2.z >= height2) {

                                shouldKeep = false;
                            }
                        }

                        // The first instance past a limit ends the whole loop, so all later
                        // instances are dropped as well.
                        if (shouldKeep) {

                            container.add(primitive2);

                        }else{

                            primitive2.ownerRelease();

                            primitive2.dealloc();

                            primitive.ownerRelease();

                            primitive.dealloc();

                            // we're done with this instantiation, return.

                            return;
                        }    
                    }
                }
            }

            // The intermediate copy was only a template for the instances, so it is released here
            // rather than added.
            primitive.ownerRelease();

            primitive.dealloc();

        }else{

            container.add(primitive);
        }
    }

    /**
     * Any exception, including a missing asset or a truncated stream, is caught and logged, and
     * the lists keep whatever was added before the failure.
     */
    public void loadFromLocalDrive(String fileName) {
        
        try {

            final InputStream inputStream = CallCenter.getGameActivity().getAssets().open(fileName);

            final DataInputStream dataInputStream = new DataInputStream(inputStream);

            final DataReader reader = new DataReader(dataInputStream);

            // Leading fields that are not used here.

            reader.readLine();

            reader.readInt();
            
            reader.readInt();
            
            reader.readInt();

            // Records in this first block are read with instantiate set to false, so their bytes
            // are consumed but they add nothing to the scene.
            final int numObjects = reader.readInt();

            for (int i = 0; i < numObjects; i++) {

                readObject(reader, false);
            }

            final int numInstancedObjects = reader.readInt();

            for (int i = 0; i < numInstancedObjects; i++) {

                readAndInstanceObject(reader);
            }
            
            // The ground plot follows the last instanced record and is read last.
            loadGroundPlot(reader);

        } catch(Exception exception) {

            Log.e("Storm8", "BackgroundSceneDriveStar.loadFromLocalDrive failed! File not found.", exception);
        }
    }
    
    /**
     * Adds one textured ground plane covering the ground bounding box. For a box of 0, 0, 2400 by
     * 1200 the plane is 20 by 10 units and is centred at (10, -0.01, 5). With a repeat of 0.5 the
     * texture scale becomes 10 by 5.
     */
    protected void loadGroundPlot(DataReader reader) throws Exception {

        // Read the texture.
        
        final String texturePath = reader.readLine();
        
        // Scaling.
    
        final float textureRepeatX = reader.readFloat();
        final float textureRepeatY = reader.readFloat();
        
        // Create a ground plane.
        
        final Billboard3DPrimitive billboard3D = new Billboard3DPrimitive(this);

        // The ground goes in layer 1, below the layers 100 and 101 used by the scene objects.
        billboard3D.setLayer(1);
        
        final Model3D model = new Model3D();
        
        model.loadWithFileName("ground.obj");
        
        billboard3D.addModel(model);

        final String textureFileName = stringWithPathRemoved(texturePath);
        
        billboard3D.setTextureFile(textureFileName);
        
        final Rect expansionBoundingBox = groundBoundingBox();

        final float x = expansionBoundingBox.x / 120.0f;
        final float z = expansionBoundingBox.y / 120.0f;
        final float width = expansionBoundingBox.width / 120.0f;
        final float height = expansionBoundingBox.height / 120.0f;
        
        billboard3D.setTextureScaleX(textureRepeatX * width);
        billboard3D.setTextureScaleY(textureRepeatY * height);
        
        billboard3D.setScale(width, 1.0f, height);

        billboard3D.setPosition(x + width / 2.0f, -0.01f, z + height / 2.0f);

        // The tint applies only when the board's weather field is 1 and the board is not an arena.
        if (Board.currentBoard().weather == 1 && !GameContext.instance().isCurrentBoardArena()) {
            
            billboard3D.setColor(nightColor());
        }

        billboards3d.add(billboard3D);
    }
    
    public Color nightColor() {
        
        return new Color(110, 110, 128, 255);
    }
    
    /**
     * Records in the second block are the only ones that build primitives.
     */
    protected void readAndInstanceObject(DataReader reader) throws IOException {
        
        readObject(reader, true);
    }
    
    /**
     * The texture size is read even when the result is discarded, so the reader stays at the start
     * of the next record.
     */
    protected void readBillboard(DataReader reader, boolean instantiate) throws IOException {
        
        final Header header = new Header();
        
        header.type = BILLBOARD;
        
        readHeader(header, reader);
    
        // texture width
        
        reader.readInt();
        
        // texture height
        
        reader.readInt();
        
        if (false == drawBillboards) {
            
            return;
        }

        // A plain billboard gets only a position and a zero offset, with no texture, size or
        // colour set here.
        if (instantiate) {

            final BillboardPrimitive primitive = new BillboardPrimitive(this);

            if (1 == header.sortInFront) {

                primitive.setLayer(101);

            }else{

                primitive.setLayer(100);
            }

            primitive.priority = 0;
            primitive.setPosition(header.x, header.y, header.z);
            primitive.setOffset(0.0f, 0.0f, 0.0f);

            instantiate(primitive, header, billboards);

            primitive.ownerRelease();

            primitive.dealloc();
        }
    }
    
    /**
     * Every field is read before the early return, which keeps the stream aligned for the next
     * record.
     */
    protected void readCustomBillboard(DataReader reader, boolean instantiate) throws IOException {
        
        final Header header = new Header();
        
        header.type = CUSTOM_BILLBOARD;
        
        readHeader(header, reader);
        
        // Read the texture.
        
        final String texturePath = reader.readLine();
        
        // Read the position.
        
        final float ox = reader.readFloat();
        final float oy = reader.readFloat();
        final float oz = reader.readFloat();

        // The stored offset is shifted by a fixed amount; a read of (1, 0, 2) becomes (1.65, 0.5,
        // 2.65).
        final float x = ox + 0.65f;
        final float y = oy + 0.5f;
        final float z = oz + 0.65f;
        
        
        // Read the width and height.
        
        final float width = reader.readFloat();
        
        final float height = reader.readFloat();

        // Read the color.
        
        final int red = reader.readInt();
        
        final int green = reader.readInt();
        
        final int blue = reader.readInt();
        
        final int alpha = reader.readInt();
        
        final int uniqueId = header.uniqueId;
        
        // When billboards are off, only flower, wall and entrance ids under ZOO2_STORY get
        // through.
        if (drawBillboards == false && isFlower(uniqueId) == false && isWall(uniqueId) == false && isEntrance(uniqueId) == false) {
            
            return;
        }
        
        if (instantiate) {
            
            final String textureFileName = stringWithPathRemoved(texturePath);
            
            final BillboardPrimitive primitive = new BillboardPrimitive(this);
            
            if (1 == header.sortInFront) {
                
                primitive.setLayer(101);
                
            }else{
                
                primitive.setLayer(100);
            }

            primitive.priority = 0;
            primitive.setTextureFile(textureFileName);
            primitive.setPosition(header.x, header.y, header.z);
            primitive.setOffset(x, y, z);
            primitive.setWidth(width);
            primitive.setHeight(height);
            primitive.color.set(red, green, blue, alpha);

            instantiate(primitive, header, billboards);
            
            primitive.ownerRelease();

            primitive.dealloc();
        }
    }
    
    /**
     * Fields are read in this exact order, so the reader's order must match the file layout field
     * by field.
     */
    protected void readHeader(Header header, DataReader reader) throws IOException {
        
        // Read the name.
        
        header.name = reader.readLine();
        
        // The level-of-detail.
        
        header.lod = reader.readInt();
       
        // The unique ID for this object in the drive model.
        
        header.uniqueId = reader.readInt();
        
        // Parameters for the instances being created for each prototype.

        header.instanceArray_enabled = reader.readInt();
        header.instanceArray_limitToMapWidth = reader.readInt();
        header.instanceArray_limitToMapHeight = reader.readInt();
        header.instanceArray_count = reader.readInt();
        header.instanceArray_stepSizeX = reader.readFloat();
        header.instanceArray_stepSizeZ = reader.readFloat();
        
        // Update the x position if anchored X.
        
        header.anchoredX = reader.readInt();
        
        // Update the z position if anchored Z.
        
        header.anchoredZ = reader.readInt();
        
        // Sort the billboard in front?
        
        header.sortInFront = reader.readInt();

        // Position
        
        header.x = reader.readFloat();
        header.y = reader.readFloat();
        header.z = reader.readFloat();
        
        // Position offset if anchored X or Z.
        
        header.mapOffsetX = reader.readFloat();
        header.mapOffsetY = reader.readFloat();
        header.mapOffsetZ = reader.readFloat();
        
        header.runtimeFlags = 0;
    }
    
    /**
     * The offset, scale and kind are read before any check, so a skipped or non-instantiated
     * record still consumes all of its bytes.
     */
    public void readModel(DataReader reader, boolean instantiate) throws IOException {
        
        final Header header = new Header();
        
        readHeader(header, reader);
        
        // Read the texture and model.
        
        final String texturePath = reader.readLine();
        
        final String modelPath   = reader.readLine();
        
        // Read the offset, scale and model vs. billboard.

        final float ox = reader.readFloat();
        final float oy = reader.readFloat();
        final float oz = reader.readFloat();
        
        final float scale = reader.readFloat();
        
        final int isThreeDOrModel = reader.readInt();
        
        if (instantiate){

            final String textureFileName = stringWithPathRemoved(texturePath);
            
            final String modelFileName   = stringWithPathRemoved(modelPath);
        
            // A value of 1 builds a 3D billboard for billboards3d; any other value builds a model
            // primitive for models.
            if (1 == isThreeDOrModel) {
                
                if (false == draw3dBillboards) {
                    
                    return;
                }

                // It's a 3D billboard: 

                header.type = MODEL_3D;

                final Billboard3DPrimitive primitive = new Billboard3DPrimitive(this);

                if (1 == header.sortInFront) {

                    primitive.setLayer(101);

                }else{

                    primitive.setLayer(100);
                }

                primitive.priority = 0;

                final Model3D model = new Model3D();

                model.loadWithFileName(modelFileName);

                primitive.addModel(model);

                primitive.setTextureFile(textureFileName);

                primitive.setPosition(header.x, header.y, header.z);

                primitive.setOffset(ox, oy, oz);

                primitive.setScale(scale);

                instantiate(primitive, header, billboards3d);

                primitive.ownerRelease();

                primitive.dealloc();

            }else{
                
                if (false == drawModels) {
                    
                    return;
                }

                // It's a model: 

                header.type = MODEL_PRIMITIVE;

                final ModelPrimitive primitive = new ModelPrimitive(modelFileName);
                
                primitive.setOwner(this);

                primitive.setTextureFile(textureFileName);
                
                primitive.setPosition(header.x, header.y, header.z);
                
                // Model primitives get their x and z offsets shifted by -0.5, unlike 3D
                // billboards.
                primitive.setOffset(ox - 0.5f, oy, oz - 0.5f);
                
                primitive.setScale(scale);
                
                instantiate(primitive, header, models);
                
                primitive.ownerRelease();
                
                primitive.dealloc();
            }    
        }
    }
    
    /**
     * Only CUSTOM_BILLBOARD, MODEL_3D and BILLBOARD have readers here; any other type value reads
     * nothing beyond the type code.
     */
    protected void readObject(DataReader reader, boolean instantiate) throws IOException {
        
        final int objectType = reader.readInt();
        
        switch (objectType) {
                
            case CUSTOM_BILLBOARD:
                
                readCustomBillboard(reader, instantiate);
                
                break;
                
            case MODEL_3D:
                
                readModel(reader, instantiate);
                
                break;
                
            case BILLBOARD:
                
                readBillboard(reader, instantiate);
                
                break;
                
            default:
                
                break;
        }
    }
    
    /**
     * Keeps the text after the last slash, so "textures/tree.png" gives "tree.png" and a path
     * without a slash is returned as it is.
     */
    protected String stringWithPathRemoved(String filePath) {
        
        final int lastIndexOfSlash = filePath.lastIndexOf('/');
        
        return -1 == lastIndexOfSlash ? filePath : filePath.substring(lastIndexOfSlash + 1);
    }
    
    protected String backgroundFileName() {

        // Override me!

        return "backgroundDay.s8s";
    }
    
    /**
     * Holds the fields that readHeader reads at the start of every record; instantiate uses the
     * anchoring, map offset and instance array fields to place copies.
     */
    public static class Header {
        
        public int type;
        
        public String name;
        
        public int lod;
        
        public int uniqueId;
        
        /**
         * The int fields read as flags are treated as set when they are non-zero.
         */
        public int instanceArray_enabled;
        
        public int instanceArray_limitToMapWidth;
        
        public int instanceArray_limitToMapHeight;
        
        public int instanceArray_count;
        
        public float instanceArray_stepSizeX;
        
        public float instanceArray_stepSizeZ;
        
        public int anchoredX;
        
        public int anchoredZ;
        
        /**
         * Only the value 1 puts a primitive in layer 101; every other value uses layer 100.
         */
        public int sortInFront;
        
        public float x;
        
        public float y;
        
        public float z;
        
        public float mapOffsetX;
        
        public float mapOffsetY;
        
        public float mapOffsetZ;
        
        public int runtimeFlags;
    }
}

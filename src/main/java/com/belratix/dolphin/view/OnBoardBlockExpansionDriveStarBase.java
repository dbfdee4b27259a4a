/*
 * Draws the on-board expansion markers for a block-based board: an arrow and a border outline for
 * the next expansion, plus a ground quad and billboard list for an expansion still under
 * construction. refresh rebuilds all of it. First it places the arrow and border from the model's
 * next expansion id and a per-direction config entry. Then it discards the construction primitives
 * and recreates them. billboardList appends the visible arrow, border and construction billboards
 * after the base entries, and dealloc releases every primitive this star owns.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.InterleavedVertex;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.Primitive;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardBlockExpansion;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserExpansion;

import java.util.Vector;

public class OnBoardBlockExpansionDriveStarBase extends DriveStar
{
	protected BillboardPrimitive arrowBillboard;
	public ModelPrimitive construction3DGround;
	protected Billboard3DPrimitive borderBillboard;
	
	/**
	 * Null unless updateConstructionBillboards found an incomplete expansion, and reset to null by
	 * removeConstructionBillboards; addConstructionBillboard appends here, so it can only be used
	 * while the list exists.
	 */
	public Vector<BillboardPrimitive> constructionBillboards;
	
	public OnBoardBlockExpansionDriveStarBase(DriveModel model)
	{
		super(model);
	}
    
    /**
     * Creates a construction billboard on layer 100, between the border (99) and the arrow (150),
     * with width and height both set to scale, and appends it to constructionBillboards.
     */
    public void addConstructionBillboard(Vertex position, Vertex offset, String texture, boolean horizontalFlip, float scale)
    {
    	BillboardPrimitive billboard = new BillboardPrimitive(this);
    	billboard.setLayer(100);
	   	billboard.setPosition(position);
	   	billboard.setOffset(offset);
	   	billboard.width = scale;
	   	billboard.height = scale;
	   	billboard.setTextureFile(texture);
	   	billboard.horizontalFlip = horizontalFlip;
	   	
	   	constructionBillboards.add(billboard);   	
    }
    
    /**
     * Same as the full overload with a scale of 1.
     */
    public void addConstructionBillboard(Vertex position, Vertex offset, String texture, boolean horizontalFlip)
    {
    	addConstructionBillboard(position, offset, texture, horizontalFlip, 1);
    }
    
    public void setupContructionGround(int xBlock, int zBlock, int widthInBlock, int heightInBlock)
    {

    }
    
    /**
     * Lazily creates the arrow hidden on layer 150; updateArrowAndBorderBillboards calls this so
     * the field is non-null before it uses the field directly.
     */
    public BillboardPrimitive arrowBillboard()
    {
    	if(arrowBillboard == null)
    	{
    	    arrowBillboard = new BillboardPrimitive(this);
    	    arrowBillboard.setHidden(true);
    	    arrowBillboard.setLayer(150);
    	}
    	
    	return arrowBillboard;
    }
	

    @Override
	public int billboardList(BillboardPrimitive[] arrToAdd)
	{
    	// Writing starts after the base class entries; arrToAdd needs room for those plus the
    	// arrow, the border and every visible construction billboard, because no bounds are
    	// checked here.
    	int index = super.billboardList(arrToAdd);
    	
    	BillboardPrimitive arrow = arrowBillboard;
    	
    	if (arrow != null)
    	{
    		if (!arrow.isHidden())
    		{
    		    arrToAdd[index++] = arrow;
    		}
    	}
    	
    	BillboardPrimitive border = borderBillboard;
    	if (border != null)
    	{
    		if (!border.isHidden())
    		{
    		    arrToAdd[index++] = border;
    		}
    	}
    	
    	if (constructionBillboards != null)
    	{
    	    for (BillboardPrimitive billboard : constructionBillboards)
    	    {
    		if (!billboard.isHidden()) arrToAdd[index++] = billboard;
    	    }
    	}
    	
    
	    // The returned index is the total number of entries now in arrToAdd.
	    return index;
	}
    
    /**
     * Lazily builds the hidden border on layer 99 from a 3D marker model; if the model fails to
     * load, the billboard is still returned but has no model or texture.
     */
    public Billboard3DPrimitive borderBillboard()
    {
    	if(borderBillboard == null)
    	{
    		borderBillboard = new Billboard3DPrimitive(this);
    		borderBillboard.setHidden(true);
    		borderBillboard.setLayer(99);
    		
    		Model3D model = new Model3D();
    		if(model.loadWithFileName("expansionMarker.obj"))
    		{
    			borderBillboard.addModel(model);
    			borderBillboard.setTextureFile("yellow.s8i");
    		}
    	}
    	
    	return borderBillboard;
    }
    
    @Override
    public void dealloc()
    {
    	// Each owned primitive is released from this owner before it is deallocated; construction
    	// primitives are handled the same way by removeConstructionBillboards.
    	if (arrowBillboard != null)
    	{
    		arrowBillboard.ownerRelease();
    		arrowBillboard.dealloc();
    	}
    	if (borderBillboard != null)
    	{
    		borderBillboard.ownerRelease();
    		borderBillboard.dealloc();
    	}
    	removeConstructionBillboards();
    	super.dealloc();
    }

    @Override
    public boolean intersectsWithRay(Line ray, Vertex intersect)
    {
    	// The ground quad is tested only when the base shape misses, so a ray over the
    	// construction ground also counts as a hit.
    	if (super.intersectsWithRay(ray, intersect)) return true;
		if (construction3DGround != null)
		{
			Vertex origin = construction3DGround.getPosition();
			// The ground model is tested at the ground primitive's position, which the model
			// treats as its origin.
			return construction3DGround.model3D().intersectedLine(ray, origin, intersect);
		}
		return false;
    }

    @Override
    public void refresh()
    {
    	updateArrowAndBorderBillboards();
    	// Removal must come first: updateConstructionBillboards returns at once while
    	// constructionBillboards is non-null, so without it the construction state would never be
    	// rebuilt.
    	removeConstructionBillboards();
    	updateConstructionBillboards();
    	
    }
    
    /**
     * Leaves both constructionBillboards and construction3DGround null, which is the state
     * updateConstructionBillboards needs before it rebuilds them.
     */
    public void removeConstructionBillboards()
    {
    	if (constructionBillboards != null)
    	{
    	    for (BillboardPrimitive billboard : constructionBillboards)
    	    {
    		if (billboard != null)
    		{
    	    	billboard.ownerRelease();
    	    	billboard.dealloc();
    		}
    	    }
    	
    		constructionBillboards.clear();
    		constructionBillboards = null;
    	}
    	
    	if (construction3DGround != null)
    	{
    	    construction3DGround.ownerRelease();
    	    construction3DGround.dealloc();
    	    construction3DGround = null;
    	}
    }
    
    public void updateArrowAndBorderBillboards()
    {

		// The accessors create the fields if needed, and hiding both first means every early
		// return below leaves them hidden.
		arrowBillboard().setHidden(true);
		borderBillboard().setHidden(true);
		
		OnBoardExpansion obe = (OnBoardExpansion)model;
		if(!obe.shouldShowArrow()) 
			return;
		
		// Only the first id of the next expansion is used, and it is looked up in the expansions
		// map by its decimal string.
		int[] arr = obe.nextExpansion();
		if(arr == null || arr.length == 0) 
			return;
		
		int id = arr[0];
		Expansion expansion = (Expansion) GameContext.instance().expansions.get(String.valueOf(id));
		if(expansion == null) 
			return;
		
		// Float division keeps fractions, e.g. an x of 180 gives 1.5.
		float x = (float)expansion.x/120.0f;
		float z = (float)expansion.z/120.0f;

		float width = (float)expansion.width/120.0f;
		float height = (float)expansion.height/120.0f;
		
		int direction = expansion.direction;
		// An unset direction falls back to direction 1
		if (direction == 0)
		{
		    direction = 1;
		}
		
		// Arrow size, offset and texture come from the config entry keyed by the direction number,
		// e.g. direction 2 reads entry "2" under onBoardExpansion.
		StormHashMap root = GameContext.instance().driveStarData.getDictionary("onBoardExpansion");
		StormHashMap subDirectionDict = root.getDictionary(String.valueOf(direction));
		
		arrowBillboard.width = subDirectionDict.getFloat("width");
		arrowBillboard.height = subDirectionDict.getFloat("height");
		
		float offsetX = subDirectionDict.getFloat("offsetX");
		float offsetZ = subDirectionDict.getFloat("offsetZ");
		arrowBillboard.setOffset(Vertex.make(offsetX, 0, offsetZ));
		// The arrow sits at the expansion's corner, shifted by the per-direction offset.
		arrowBillboard.setPosition(Vertex.make(x, 0.0f, z));
		
		// The border is centered on the expansion area
		x += width/2.0f;
		z += height/2.0f;
		
		// Worked example: x 240 and width 480 give a corner at 2 and a width of 4, so the border
		// center is 4 and its x scale is the half extent 2; the border is raised to y 0.01.
		borderBillboard.setPosition(Vertex.make(x, 0.01f, z));
		borderBillboard.setScale(Vertex.make(width/2.0f,1.0f, height/2.0f));
		
		arrowBillboard.setTextureFile(subDirectionDict.getString("texture"));

		// Below the expansion's minimum level, both billboards are drawn at half alpha. Once the
		// level is met, full alpha is restored.
		if(GameContext.instance().userInfo.getLevel() < expansion.minLevel)
		{
			arrowBillboard.setAlpha((short)127);
			arrowBillboard.setColor(255, 255, 255);
			
			borderBillboard.setAlpha((short)127);
			borderBillboard.setColor(255, 255, 255);
		}
		else
		{
			arrowBillboard.setAlpha((short)255);
			borderBillboard.setAlpha((short)255);
		}

		// Reached only when the model wants an arrow and the next expansion id resolves to known
		// data.
		arrowBillboard.setHidden(false);
		borderBillboard.setHidden(false);
    }
    
    public void updateConstructionBillboards()
    {
    	// Returns unchanged while construction billboards exist; refresh clears them first.
    	if (constructionBillboards != null) return;
		OnBoardBlockExpansion obe = (OnBoardBlockExpansion)model;
		// check if there's any expansion under construction, if not return
		UserExpansion exp = obe.incompleteUserExpansion;
		if(exp == null) return;
    	
    	constructionBillboards = new Vector<BillboardPrimitive>(20);
    	
		Expansion exansionData = exp.expansion();
		
		// Integer division truncates to whole blocks, e.g. an x of 250 gives 2.
		int buildingX = exansionData.x / 120;
		int buildingZ = exansionData.z / 120;
		int buildingWidth = exansionData.width / 120;
		int buildingHeight = exansionData.height / 120;
		
		// Ground quad in local block units, as two triangles (0,1,2) and (3,1,2)
		int width = buildingWidth;
		int height = buildingHeight;
		InterleavedVertex[] verticeData = new InterleavedVertex[6];
		for(int i=0;i<6;i++)
			verticeData[i] = new InterleavedVertex();
		
		// u and v equal x and z, so texture coordinates run one unit per block across the quad.
		verticeData[0].x = 0;
		verticeData[0].y = 0;
		verticeData[0].z = 0;
		verticeData[0].u = 0;
		verticeData[0].v = 0;

		verticeData[1].x = width;
		verticeData[1].y = 0;
		verticeData[1].z = 0;
		verticeData[1].u = width;
		verticeData[1].v = 0;

		verticeData[2].x = 0;
		verticeData[2].y = 0;
		verticeData[2].z = height;
		verticeData[2].u = 0;
		verticeData[2].v = height;

		verticeData[3].x = width;
		verticeData[3].y = 0;
		verticeData[3].z = height;
		verticeData[3].u = width;
		verticeData[3].v = height;
		
		
		// Entries 4 and 5 are the same objects as entries 1 and 2, not copies.
		verticeData[4] = verticeData[1];
		verticeData[5] = verticeData[2];
		
		// After removeConstructionBillboards the ground is null, so a fresh quad is built and
		// owned by this star; dealloc and removeConstructionBillboards release it.
		if (construction3DGround == null)
		{
		    construction3DGround = new ModelPrimitive(verticeData, 6, "construction_ground");
		    construction3DGround.setOwner(this);
		}
		
		// Receives the truncated block position and size computed above.
		setupContructionGround(buildingX, buildingZ, buildingWidth, buildingHeight);
    }
    
}

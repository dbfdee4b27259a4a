/*
 * Builds and holds the 3D pieces that draw one wall in the drive scene: a corner model, one wall
 * model per tile, and an optional billboard decoration per tile, such as a door. The constructor
 * creates all three eagerly through accessors that build on the first call and return the cached
 * objects after that. Textures come from the wall items' itemView data. refresh re-runs the
 * decoration accessor so toggled doors get their open or closed texture, dealloc releases every
 * primitive, and wallIntersectionAt hit-tests a screen point against the tile models.
 */
package com.belratix.dolphin.view;

import android.graphics.Point;

import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.Wall;

import java.util.List;

public class WallDriveStar extends DriveStar 
{
	/**
	 * Created once by cornerPrimitive and non-null after construction.
	 */
	protected ModelPrimitive cornerPrimitive;
    /**
     * One entry per wall tile, indexed by tile position. wallIntersectionAt returns these indices.
     */
    protected ModelPrimitive[] modelPrimitives;
	/**
	 * One slot per tile. A slot is null when the tile has no decoration or its item cannot be
	 * loaded.
	 */
	protected BillboardPrimitive[] decorationPrimitives;
    protected Wall wall;

    public WallDriveStar(Wall wall)
    {
        super(wall);
        this.wall = wall;

        // All three must exist before dealloc or wallIntersectionAt run, because those methods
        // read the fields directly.
        cornerPrimitive(); // this will create the cornerPrimitive
        modelPrimitives(); // this will allocate the modelPrimitives;
        decorationPrimitives(); // this will allocate the decorationPrimitives;
    }
    
    public ModelPrimitive cornerPrimitive() 
    {
        if (cornerPrimitive == null)
        {
            // Wall type 2 runs along z, so its corner sits at x -0.57 with its own model. Every
            // other type runs along x, with the corner at z -0.57.
            if (wall.getWallType() == 2)
            {
                cornerPrimitive = new ModelPrimitive("corner.obj");
         
                cornerPrimitive.setOwner(this);
                
                Vertex pos = Vertex.make(position);
                pos.x = -0.57f;
                pos.z = 0f;
                cornerPrimitive.setPosition(pos);                
            }
            else
            {
                cornerPrimitive = new ModelPrimitive("cornerx.obj");
                
                cornerPrimitive.setOwner(this);

                Vertex pos = Vertex.make(position);
                pos.x = 0;
                pos.z = -0.57f;
                cornerPrimitive.setPosition(pos);                                        
            }
            
            // The corner uses the first texture of the item on tile 0. If that item, its itemView
            // or its textures are missing, no texture file is set.
            Item item = ItemBase.loadById(wall.getItemId(0));
            StormHashMap itemView = (item != null) ? item.itemView : null;
            List textures = (itemView != null) ? itemView.getArray("textures") : null;
            if (textures != null && !textures.isEmpty())
            {
                String textureFile = textures.get(0).toString();
                cornerPrimitive.setTextureFile(textureFile);
            }
        }
        
        return cornerPrimitive;
    }

    @Override
    public void dealloc()
    {
        // Every model primitive is created non-null, so only the decoration slots need a null
        // check.
        cornerPrimitive.ownerRelease();
        cornerPrimitive.dealloc();

        for (ModelPrimitive primitive : modelPrimitives)
        {
            primitive.ownerRelease();
            primitive.dealloc();
        }
        // The arrays are nulled after release, so a later accessor call would build fresh
        // primitives.
        modelPrimitives = null;

        for (BillboardPrimitive primitive : decorationPrimitives)
        {
            if (primitive != null)
            {
                primitive.ownerRelease();
                primitive.dealloc();
            }
        }
        decorationPrimitives = null;

        super.dealloc();
    }
    
    public BillboardPrimitive[] decorationPrimitives()
    {
        if (decorationPrimitives == null)
        {
            decorationPrimitives = new BillboardPrimitive[wall.getWidth()];
            
            for (int ii = 0; ii < wall.getWidth(); ii++)
            {
                int decorationItemId = wall.getDecorationItemId(ii);
                if (decorationItemId > 0) // 0 means nothing to draw into this tile
                {
                    BillboardPrimitive primitive = null;
                    Item item = ItemBase.loadById(decorationItemId);
                    if (item != null)
                    {
                        primitive = new BillboardPrimitive(this);
                        
                        if (item.isDoor())
                        {
                            // Layer 100 marks door billboards. The toggle branch below finds doors
                            // by this layer.
                            primitive.setLayer(100); // door layer
                        }
                        
                        String textureFile = null;
                        float widthOffset = 0;
                        float depthOffset = 0;
                        
                        float itemX = item.itemView.getFloat("offsetX");
                        float itemZ = item.itemView.getFloat("offsetZ");
                        // Tall items (height 2 or more) get a larger base shift. Example: offsetX
                        // 0.5, offsetZ 1.0 and height 2.5 give widthOffset -0.18 and depthOffset
                        // 0.2. With height 1, the same offsets give 0.15 and 0.65.
                        if (item.itemView.getFloat("height") >= 2.0f)
                        {
                            widthOffset = itemX - 0.68f;
                            depthOffset = itemZ - 0.8f;
                        }
                        else
                        {
                            widthOffset = itemX - 0.35f;
                            depthOffset = itemZ - 0.35f;
                        }
                        
                        // Type 1 places tiles along x, with the width offset on x. Other types
                        // place tiles along z and swap the two offsets.
                        if (wall.getWallType() == 1)
                        {
                            primitive.setPosition(Vertex.make((float)ii, 0, 0));
                            primitive.setOffset(Vertex.make(widthOffset, 0, depthOffset));
                            
                            if (item.isDoor())
                            {
                                List itemTextures = item.itemView.getArray("textures");
                                // Door textures come as a pair, chosen by the tile's current door
                                // state: index 0 when closed, 1 when open. Walls that run along z
                                // take the pair from zTextures instead.
                                int index = (wall.getWallTile(ii).isOpenDoor() ? 1 : 0);
                                textureFile = itemTextures.get(index).toString();
                            }
                            else
                            {
                                List itemTextures = item.itemView.getArray("textures");
                                textureFile = itemTextures.get(0).toString();
                            }
                        }
                        else
                        {
                            primitive.setPosition(Vertex.make(0, 0, (float)ii));
                            primitive.setOffset(Vertex.make(depthOffset, 0, widthOffset));
                            
                            if (item.isDoor())
                            {
                                List itemTextures = item.itemView.getArray("zTextures");
                                int index = (wall.getWallTile(ii).isOpenDoor() ? 1 : 0);
                                textureFile = itemTextures.get(index).toString();
                            }
                            else
                            {
                                List itemTextures = item.itemView.getArray("textures");
                                // Non-door decorations on walls that run along z use the second
                                // texture. With only one texture, textureFile stays null.
                                if (itemTextures.size() > 1)
                                {
                                    textureFile = itemTextures.get(1).toString();
                                }
                            }
                        }
                        
                        primitive.width = item.itemView.getFloat("width");
                        primitive.height = item.itemView.getFloat("height");
                        primitive.setTextureFile(textureFile);
                    }
                    decorationPrimitives[ii] = primitive;
                }
                else
                {
                    decorationPrimitives[ii] = null;
                }
            }
        }
        else if (wall.doorsToggled())// doors were toggled: rebuild the door primitives with the updated texture
        {

            // Old door primitives are released here and replaced in the loop below. Non-door slots
            // keep their existing primitives.
            for (BillboardPrimitive prim : decorationPrimitives){
                if (prim == null || prim.getLayer() != 100)
                    continue;
                prim.dealloc();
            }
            for (int ii = 0; ii < wall.getWidth(); ii++)
            {
                int decorationItemId = wall.getDecorationItemId(ii);
                if (decorationItemId > 0) // 0 means nothing to draw into this tile
                {
                    BillboardPrimitive primitive = null;
                    Item item = ItemBase.loadById(decorationItemId);
                    // Only doors are rebuilt. Position, offset and texture choice repeat the first
                    // build, so the new primitive sits where the old one did.
                    if (item != null && item.isDoor())
                    {
                        primitive = new BillboardPrimitive(this);
                        
                        primitive.setLayer(100); // door layer
                        
                        String textureFile = null;
                        float widthOffset = 0;
                        float depthOffset = 0;
                        
                        float itemX = item.itemView.getFloat("offsetX");
                        float itemZ = item.itemView.getFloat("offsetZ");
                        if (item.itemView.getFloat("height") >= 2.0f)
                        {
                            widthOffset = itemX - 0.68f;
                            depthOffset = itemZ - 0.8f;
                        }
                        else
                        {
                            widthOffset = itemX - 0.35f;
                            depthOffset = itemZ - 0.35f;
                        }
                        
                        if (wall.getWallType() == 1)
                        {
                            primitive.setPosition(Vertex.make((float)ii, 0, 0));
                            primitive.setOffset(Vertex.make(widthOffset, 0, depthOffset));
                            
                            List itemTextures = item.itemView.getArray("textures");
                            int index = (wall.getWallTile(ii).isOpenDoor() ? 1 : 0);
                            textureFile = itemTextures.get(index).toString();
                        }
                        else
                        {
                            primitive.setPosition(Vertex.make(0, 0, (float)ii));
                            primitive.setOffset(Vertex.make(depthOffset, 0, widthOffset));
                            
                            List itemTextures = item.itemView.getArray("zTextures");
                            int index = (wall.getWallTile(ii).isOpenDoor() ? 1 : 0);
                            textureFile = itemTextures.get(index).toString();
                        }
                        
                        primitive.width = item.itemView.getFloat("width");
                        primitive.height = item.itemView.getFloat("height");
                        primitive.setTextureFile(textureFile);
                        decorationPrimitives[ii] = primitive;
                    }
                }
            }
        }
        return decorationPrimitives;
    }

    public ModelPrimitive[] modelPrimitives()
    {
        if (modelPrimitives == null)
        {
            modelPrimitives = new ModelPrimitive[wall.getWidth()];
            
            // Declared outside the loop, so a tile without its own item reuses the texture of the
            // last item loaded. Tiles before the first item get no texture file.
            Item item = null;
            
            for (int ii = 0; ii < wall.getWidth(); ii++)
            {
            	ModelPrimitive primitive = null;
            	
                if (wall.getWallType() == 2)
                {                               
                    // The last tile gets the end model and the others get the inner model. Which
                    // pair of models is used depends on the wall's direction.
                    if (ii == wall.getWidth() - 1)
                        primitive = new ModelPrimitive("wall.obj");
                    else
                        primitive = new ModelPrimitive("walli.obj");
                    
                    primitive.setOwner(this);
                    
                    // Copies the star's position and overrides x and z, so y follows the star
                    // while each tile steps one unit per index along z.
                    Vertex offsetPos = Vertex.make(position);
                    offsetPos.x = -0.57f;
                    offsetPos.z = ii;
                    primitive.setPosition(offsetPos);
                }
                else
                {
                    if (ii == wall.getWidth() - 1)
                        primitive = new ModelPrimitive("wallx.obj");
                    else
                        primitive = new ModelPrimitive("wallix.obj");

                    primitive.setOwner(this);

                    // Same layout for walls that run along x: the tile index becomes x, and z is
                    // fixed at -0.57.
                    Vertex offsetPos = Vertex.make(position);
                    offsetPos.x = ii;
                    offsetPos.z = -0.57f;
                    primitive.setPosition(offsetPos);                        
                }
                
                if (wall.hasItemAt(ii))
                {
                    item = ItemBase.loadById(wall.getItemId(ii));
                }
                
                if (item != null)
                {
                    StormHashMap itemView = item.itemView;
                    if (itemView != null)
                    {
                        List textures = itemView.getArray("textures");
                        if (textures != null && !textures.isEmpty())
                        {
                            primitive.setTextureFile(textures.get(0).toString());
                        }
                    }
                }
                
                modelPrimitives[ii] = primitive;
            }
        }
        
        return modelPrimitives;
    }

    @Override 
    public void refresh()
    {
    	// Runs before the base refresh, so any door rebuild after a toggle is already in place
    	// when super.refresh runs.
    	decorationPrimitives();
        super.refresh();
    }

    public Wall wall()
    {
    	return wall;
    }
    
    /**
     * Casts a camera ray through the screen point and tests each tile model in order. Returns the
     * index of the first tile hit, or -1 if no tile is hit.
     */
    public int wallIntersectionAt(CGPoint location) 
    {
        Point point = new Point((int)(location.x * 1), (int)(location.y * 1));
        Line ray = DriveEngine.currentScene.getCameraRay(point);
        for (int ii = 0; ii < wall.getWidth(); ii++)
        {
            ModelPrimitive primitive = modelPrimitives[ii];
            
            Vertex br = primitive.getPosition();
            
            // Each model is tested at its own tile position, so a hit maps to the tile drawn
            // there.
            boolean intersected = primitive.model3D().intersectedLine(ray, br, Vertex.make());
            
            if( intersected )
            {
                return ii;
            }
        }
        
        return -1;        
    }

}

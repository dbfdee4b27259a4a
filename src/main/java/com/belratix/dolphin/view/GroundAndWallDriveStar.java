/*
 * Draws one board cell's item as a ground model, a wall model, or a wall-decoration billboard
 * paired with a wall-shaped selection model. refresh rebuilds only while the cursor is attached to
 * this cell, and it runs the steps in a fixed order: updatePosition, then updateItemBillboard,
 * then updateModelPrimitive. The order matters because both update methods read the position, and
 * the decoration branch of updateModelPrimitive reads the orientation that updateItemBillboard has
 * just cached. The three cached fields are shared by both update methods and decide when a
 * primitive is rebuilt rather than only moved or shown.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.WallFeatureManager;

import java.util.List;

public class GroundAndWallDriveStar extends FarmDriveStar
{	
	/**
	 * Id of the item last used to build the billboard or the model, set by either update method; a
	 * mismatch with the cell's current item forces a rebuild.
	 */
	protected int cachedItemId;
	/**
	 * Billboard orientation, 0 or 1 when computed from the position: it picks the texture index
	 * and which axis the billboard offset runs along.
	 */
	protected int cachedItemOrientation;
	/**
	 * Wall type behind the current model; the value 1 selects the x-style wall models and a z
	 * offset, and any other value selects the plain ones and an x offset.
	 */
	protected int cachedWallType;
	protected ModelPrimitive modelPrimitive;
	protected BillboardPrimitive itemBillboard;

	public GroundAndWallDriveStar(DriveModel m)
	{
		super(m);
	}

	/**
	 * Wraps the billboard field as it stands, so the single entry is null until itemBillboard()
	 * has been called.
	 */
	public BillboardPrimitive[] billboardList()
	{	
		BillboardPrimitive[] a = new BillboardPrimitive[1];
		a[0] = this.itemBillboard;
		return a;
	}

	/**
	 * Nulls each primitive after freeing it so that the lazy accessor and the update methods build
	 * new ones if the star is reused.
	 */
	public void dealloc()
	{
		if (this.modelPrimitive != null)
		{
			this.modelPrimitive.dealloc();
			this.modelPrimitive = null;
		}
		if (this.itemBillboard != null)
		{
			this.itemBillboard.dealloc();
			this.itemBillboard = null;
		}
		super.dealloc();
	}

	/**
	 * For a wall tile, turns the stored wall type into an orientation by subtracting one, so type
	 * 1 gives 0 and type 2 gives 1; every other item returns the billboard orientation.
	 */
	public int getItemOrientation()
	{
		CellBase cell = this.cell();
		if (cell != null && cell.getItem().isWallTile())
		{
			return (this.cachedWallType - 1);
		}
		else
		{
			return this.cachedItemOrientation;
		}
	}

	/**
	 * Only ground tiles get a halo, taken from the first entry of their "haloTextures"; an empty
	 * cell or any other item gets "empty".
	 */
	public String haloTexture()
	{
		CellBase cell = this.cell();
		if (cell == null)
		{
			return "empty";
		}

		Item item = cell.getItem();
		if (item.isGroundTile())
		{
			return item.itemView.getArray("haloTextures").get(0).toString();
		}
		return "empty";
	}

	/**
	 * Creates the billboard on layer 2 with the "empty" texture, which stays until
	 * updateItemBillboard finds a real texture.
	 */
	public BillboardPrimitive itemBillboard()
	{		
		if (this.itemBillboard == null)
		{
			this.itemBillboard = new BillboardPrimitive(this);
			this.itemBillboard.setLayer(2);			
			this.itemBillboard.setTextureFile("empty");			
		}
		return this.itemBillboard;
	}

	public void refresh()
	{
		// Cells the cursor is not attached to skip all three updates and only run the parent
		// refresh.
		if (Cursor.instance().getAttachedCell() == this.cell())
		{
			this.updatePosition();
			this.updateItemBillboard();
			this.updateModelPrimitive();
		}
		super.refresh();
	}

	public void updateItemBillboard()
	{
		CellBase cell = cell();
		if (cell == null)
		{	
			return;
		}
		Item item = cell.getItem();

		// Only wall decorations show the billboard; for other items the final branch hides any
		// billboard that already exists, and none is created.
		if (item.isWallDecoration())
		{
			this.itemBillboard().setHidden(false);
			Vertex $this = this.position;
			int type = 1;

			// At the origin the position gives no direction, so the wall under the current touch
			// point is looked up and turned into an item rotation.
			if ($this.x == 0.0f && $this.z == 0.0f)
	        {
				GameInputHandler  gameInputHandler = GameInputHandler.instance();
				CGPoint touchPoint = gameInputHandler.currentlyProcessingScreenTouchPoint;
				type = BoardManager.instance().getItemRotationForWallType(WallFeatureManager.instance().wallTypeForWallIntersection(touchPoint));
	        }
			else
			{
				// Orientation 1 when z exceeds x, or when x is 0 and the previous orientation was
				// nonzero; for example, position (2,0,5) gives 1, while (5,0,2) and (4,0,4) give
				// 0.
				type = (($this.z > $this.x) || ((this.cachedItemOrientation != 0) && ($this.x == 0.0f))) ? 1 : 0;
			}

			// The texture, offset and size are recomputed only when the item or the orientation
			// changes; otherwise the billboard keeps what it had.
			if (cachedItemId != item.id || this.cachedItemOrientation != type)
	        {
				cachedItemId = item.id;
				this.cachedItemOrientation = type;

				String textureName = null;
				// Doors keep separate "textures" and "zTextures" lists for the two orientations;
				// other items index "textures" by orientation, so a list shorter than orientation
				// + 1 leaves textureName null.
				if (item.isDoor())
				{
					if (this.cachedItemOrientation == 0)
					{
						List textures = item.itemView.getArray("textures");
						if (textures != null && textures.size() > 0)
						{
							textureName = textures.get(0).toString();
						}
					}
					else
					{
						List zTextures = item.itemView.getArray("zTextures");
						if (zTextures != null && zTextures.size() > 0)
						{
							textureName = zTextures.get(0).toString();
						}
					}					
				}
				else
				{
					List textures = item.itemView.getArray("textures");
					if (textures != null && textures.size() > this.cachedItemOrientation)
					{
						textureName = textures.get(this.cachedItemOrientation).toString();
					}
				}				

				float x = item.itemView.getFloat("offsetX");
				float z = item.itemView.getFloat("offsetZ");
				float a;
		        float b;

				// Items 2 or more high are pulled back by 0.80 on z and 0.68 on x, and lower items
				// by 0.35 on both; for example, offsetX 1.0, offsetZ 0.5 and height 2 give x 0.32
				// and z -0.30.
				if (item.itemView.getFloat("height") >= 2)
		        {
		            a = 0.80f;
		            b = 0.68f;
		        }
		        else
		        {
		            a = 0.35f;
		            b = 0.35f;
		        }

		        z = z - a;
		        x = x - b;

		        // Orientation 1 swaps the two axes. Continuing the example, orientation 0 gives
		        // the offset (0.32, 0, -0.29) and orientation 1 gives (-0.29, 0, 0.32); the 0.01
		        // always goes on the value that comes from offsetZ.
		        if (this.cachedItemOrientation != 0)
		        {
		            this.itemBillboard().setOffset(Vertex.make(z + 0.01f, 0.0f, x));
		        }
		        else
		        {
		            this.itemBillboard().setOffset(Vertex.make(x, 0.0f, z + 0.01f));
		        }

		        // With no texture found, the old texture and size stay in place, although the
		        // offset and both caches have already been updated.
		        if (textureName != null)
		        {
		        	this.itemBillboard().setTextureFile(textureName);
		        	this.itemBillboard.width = item.itemView.getFloat("width");
		        	this.itemBillboard.height = item.itemView.getFloat("height");
		        }
		    }
		}
		else if (this.itemBillboard != null)
		{
			this.itemBillboard.setHidden(true);
		}
	}

	public void updateModelPrimitive()
	{
		CellBase cell = cell();
		if (cell == null)
		{
			if (this.modelPrimitive != null)
			{
				this.modelPrimitive.setHidden(true);
			}
			return;
		}
		Item item = cell.getItem();
		int wallType;

		// The ground model is rebuilt only when it is missing or the item changed; in every case
		// it is moved to the cell and lifted 0.01 on y.
		if (item.isGroundTile())
		{
			if (this.modelPrimitive == null || cachedItemId != item.id)
			{
				cachedItemId = item.id;
				if (this.modelPrimitive != null)
				{
					this.modelPrimitive.dealloc();
				}

				this.modelPrimitive = new ModelPrimitive("ground.obj");
				this.modelPrimitive.setOwner(this);
				List textures = item.itemView.getArray("textures");
				if (textures != null && textures.size() > 0)
				{
					this.modelPrimitive.setTextureFile(textures.get(0).toString());
				}
			}
			this.modelPrimitive.setPosition(Vertex.make(this.position.x, 0.01f, this.position.z));
			this.modelPrimitive.setHidden(false);
		}
		else if (RootAppBase.HAS_WALLS_AND_GROUND() && item.isWallTile())
		{
			Vertex $this = this.position;

			int type;
	        // As in the billboard, the origin case takes the wall type from the touch point's wall
	        // intersection.
	        if ($this.x == 0.0f && $this.z == 0.0f)
	        {
	        	CGPoint touchPoint = GameInputHandler.instance().currentlyProcessingScreenTouchPoint;
	        	type = WallFeatureManager.instance().wallTypeForWallIntersection(touchPoint);
	        }
	        else
	        {
	            // The rule mirrors the billboard's: type 1 when z is less than x, or when z is 0
	            // and the type was already 1; otherwise 2. For example, (5,0,2) gives 1 and
	            // (2,0,5) gives 2.
	            type = (($this.z < $this.x) || ((cachedWallType == 1) && ($this.z == 0.0f))) ? 1 : 2;
	        }

	        if (this.modelPrimitive == null || type != cachedWallType || cachedItemId != item.id)
	        {
				if (this.modelPrimitive != null)
				{
					this.modelPrimitive.dealloc();
				}

	            cachedWallType = type;
	            cachedItemId = item.id;

	    		// Board width and height divided by 120 give the wall extent, and a cell sitting
	    		// exactly on that far edge gets the variant named with "i". For example, width
	    		// 1200 gives 10, so a type-2 wall at x 10 loads walli.obj.
	    		BoardBase board = Board.currentBoard();

	    		int wallsWidth = (int)(board.width / 120.0f);
	    		int wallsDepth = (int)(board.height / 120.0f);

	    		if (cachedWallType == 1)
	            {
	    			if (this.position.z == wallsDepth)
	                {
	    				this.modelPrimitive = new ModelPrimitive("wallix.obj");
	                }
	                else
	                {
	                	this.modelPrimitive = new ModelPrimitive("wallx.obj");
	                }
	            }
	            else
	            {
	        		if (this.position.x == wallsWidth)
	                {
	        			this.modelPrimitive = new ModelPrimitive("walli.obj");
	                }
	        		else
	                {
	        			this.modelPrimitive = new ModelPrimitive("wall.obj");
	                }
	            }

	    		this.modelPrimitive.setOwner(this);
	    		List textures = item.itemView.getArray("textures");
	    		if (textures != null && textures.size() > 0)
	    		{
	    			this.modelPrimitive.setTextureFile(textures.get(0).toString());
	    		}
	        }

	        // The model is shifted 0.56 back along z for type 1 and along x otherwise, and it sits
	        // at y 0.
	        if (cachedWallType == 1)
	        {
	        	this.modelPrimitive.setPosition(Vertex.make($this.x, 0.000000f, $this.z - 0.56f));
	        }
	        else
	        {
	        	this.modelPrimitive.setPosition(Vertex.make($this.x - 0.56f, 0.000000f, $this.z));
	        }
	        this.modelPrimitive.setHidden(false);
		}
		else if (item.isWallDecoration() && !CallCenter.getGameActivity().isPlacingWallItems())
		{
			wallType = BoardManager.instance().wallTypeForItemRotation(this.cachedItemOrientation);

			// Unlike the wall-tile branch, this rebuild ignores the item id and reacts only to a
			// change of wall type or a missing model.
			if (this.modelPrimitive == null || wallType != cachedWallType)
			{
				if (this.modelPrimitive != null)
				{
					this.modelPrimitive.dealloc();
				}

	            cachedWallType = wallType;

	    		BoardBase board = Board.currentBoard();

	    		int wallsWidth = (int)(board.width / 120.0f);
	    		int wallsDepth = (int)(board.height / 120.0f);

	    		if (cachedWallType == 1)
	            {
	    			if (this.position.z == wallsDepth)
	                {
	    				this.modelPrimitive = new ModelPrimitive("wallix.obj");
	                }
	                else
	                {
	                	this.modelPrimitive = new ModelPrimitive("wallx.obj");
	                }
	            }
	            else
	            {
	        		if (this.position.x == wallsWidth)
	                {
	        			this.modelPrimitive = new ModelPrimitive("walli.obj");
	                }
	        		else
	                {
	        			this.modelPrimitive = new ModelPrimitive("wall.obj");
	                }
	            }

	    		this.modelPrimitive.setOwner(this);
	    		// The model uses the item's "wallDecorationSelectionTextures" and is scaled to
	    		// 1.05 only when that list has an entry.
	    		List textures = item.itemView.getArray("wallDecorationSelectionTextures");
	    		if (textures != null && textures.size() > 0)
	    		{
	    			this.modelPrimitive.setTextureFile(textures.get(0).toString());
	    			this.modelPrimitive.setScale(1.05f);
	    		}
	        }

			// Set 0.01 below the floor, where the wall-tile model sits at 0; the 0.56 shift
			// follows the same rule as for wall tiles.
			if (cachedWallType == 1)
	        {
	        	this.modelPrimitive.setPosition(Vertex.make(this.position.x, -0.01f, this.position.z - 0.56f));
	        }
	        else
	        {
	        	this.modelPrimitive.setPosition(Vertex.make(this.position.x - 0.56f, -0.01f, this.position.z));
	        }
			this.modelPrimitive.setHidden(false);
		}
		else if (this.modelPrimitive != null)
		{
			this.modelPrimitive.setHidden(true);
		}
	}

	public void updatePosition()
	{
		CellBase cell = cell();
		if (cell != null)
		{
			Vertex point = cell.getPoint();

			// Calls setPosition only when the cell's point differs from the current position.
			if (!this.position.equals(point))
			{
				this.setPosition(point);
			}
		}
	}
}

/*
 * Base for drawable primitives: keeps an optional owner that dealloc clears, and requires
 * subclasses to supply a deep copy and position access.
 */
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

public abstract class Primitive
{
	public Primitive()
	{
		owner = null;
	}
	public DriveStar owner;
	   public void dealloc()
	    {
	        ownerRelease();
	    }
	    public void ownerClear()
	    {
	        owner = null;
	    }
	    public void ownerRelease()
	    {
	        ownerClear();
	    }
	    public void setOwner(final DriveStar obj)
	    {
	        owner = obj;
	    }
		public Primitive(final DriveStar obj)
	    {
	        setOwner(obj);
	    }
		public abstract Primitive deepCopy();
		
		public abstract Vertex getPosition();
		public abstract void setPosition(float x, float y, float z);

		public abstract void setPosition(Vertex v);

}

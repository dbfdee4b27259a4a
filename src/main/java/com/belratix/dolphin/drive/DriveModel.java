/*
 * Lazily owns at most one DriveStar view, built by driveStarInstanceForThisModel. Setting
 * associatedViewDirty makes the next associatedView() call dealloc the old view and build and
 * refresh a new one.
 */
package com.belratix.dolphin.drive;

public class DriveModel 
{
	public boolean associatedViewDirty;
	protected DriveStar associatedView;

	public DriveModel()
	{
		associatedViewDirty = true;
		associatedView = null;
	}

	public DriveStar driveStarInstanceForThisModel()
	{
		return new DriveStar(this);
	}

	/**
	 * Clears and deallocs the view, then nulls it so the next lookup builds a fresh one.
	 */
	public void clearAssociatedView()
	{
		if (associatedView != null)
		{
			associatedView.clear();
			associatedView.dealloc();

			associatedView = null;
		}
	}
	
	public void dealloc()
	{
		clearAssociatedView();
	}
	
	public DriveStar associatedView()
	{
		if (associatedView == null || associatedViewDirty)
		{
			if (associatedView != null)
			{
				associatedView.dealloc();
			}

			associatedView = driveStarInstanceForThisModel();
			associatedViewDirty = false;
		
			if (associatedView != null)
			{
				associatedView.refresh();
			}
		}
		return associatedView;
	}

	/**
	 * A view rebuilt inside associatedView() is refreshed there and again here; the else branch is
	 * reached only when the factory returns null, and it retries the build.
	 */
	public void refreshView()
	{
		if (associatedView()!=null)
		{
			associatedView.refresh();
		}
		else
		{
			associatedView();
		}
	}
}

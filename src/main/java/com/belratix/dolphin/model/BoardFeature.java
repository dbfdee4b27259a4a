package com.belratix.dolphin.model;

/**
 * A part of the board drawn and prepared apart from its cells (walls, ground); a board holds at
 * most one feature per type.
 */
public interface BoardFeature {

	public enum FeatureType {
		WALL_FEATURE_TYPE,
		GROUND_FEATURE_TYPE
	}

	public void clearAssociatedView();

	public void prepare();

	public void refreshView();
}

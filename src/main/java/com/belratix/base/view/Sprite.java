package com.belratix.base.view;

class Sprite {
	private Point position;
	
	Sprite(Point p) {
		position = p;
	}
    
	public Point getPosition() {
		return position;
	}
	
	/**
	 * Grid coordinates become screen space by a 45 degree rotation, then halving the height.
	 */
	Sprite(int xx, int yy) {
		position = new Point(xx, yy).rotate(45.0f)
				.scale(1.0f, 0.5f);
	}	
}

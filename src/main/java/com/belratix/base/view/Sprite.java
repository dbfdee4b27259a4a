/*
 * Holds a sprite's position as a point; the integer constructor maps the given coordinates by
 * rotating them 45 degrees counterclockwise about the origin and then halving the vertical axis.
 */
package com.belratix.base.view;

class Sprite {
	private Point position;
	
	Sprite(Point p) {
		position = p;
	}
    
	public Point getPosition() {
		return position;
	}
	
	Sprite(int xx, int yy) {
		// The order matters: (1, 0) rotates to about (0.707, 0.707), then scales to (0.707,
		// 0.354).
		position = new Point(xx, yy).rotate(45.0f)
				.scale(1.0f, 0.5f);
	}	

	static class Point {
		float x;
		float y;

		Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * Rotates about the origin, counterclockwise by the given degrees.
		 */
		Point rotate(float degrees) {
			double r = Math.toRadians(degrees);
			float cos = (float) Math.cos(r);
			float sin = (float) Math.sin(r);
			return new Point(x * cos - y * sin, x * sin + y * cos);
		}

		Point scale(float sx, float sy) {
			return new Point(x * sx, y * sy);
		}
	}
}

/*
 * Stores one triangle with its corner positions, per-corner normals, colors and texture
 * coordinates, and answers geometry questions about it. calculateNormal writes the face normal
 * from the corners. Each of the three barycentric lookups calls it first and then reads it to
 * choose which two axes to project onto, so those calls overwrite normal. The lookups share the
 * same weighting, with gamma for corner 0, alpha for corner 1 and beta for corner 2, and differ
 * only in what they blend. Only calculateRadius and copy write radius.
 */
package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.images.Color;

public class Triangle {
	public final Vertex[] vertex;
	public final Vertex normal;
	public final Vertex[] vnormal;
	public final Color[] color;
	/**
	 * Texture coordinates per corner, index-aligned with vertex; all zero until set.
	 */
	float[] u,v;
	/**
	 * Largest distance from the centroid to a corner; 0 until calculateRadius or copy sets it.
	 */
	float radius;
	public void calculateNormal() {
		final float[] vector1 = new float[ 3 ];
		final float[] vector2 = new float[ 3 ];
		// Edges run from corner 1 to 0 and from corner 2 to 1, and their cross product gives the
		// normal, so swapping two corners flips its sign. Example: corners (0,0,0), (1,0,0),
		// (0,1,0) give edges (-1,0,0) and (1,-1,0) and the normal (0,0,1).
		vector1[0] = vertex[0].x-vertex[1].x;
		vector1[1] = vertex[0].y-vertex[1].y;
		vector1[2] = vertex[0].z-vertex[1].z;
		vector2[0] = vertex[1].x-vertex[2].x;
		vector2[1] = vertex[1].y-vertex[2].y;
		vector2[2] = vertex[1].z-vertex[2].z;
		normal.x = vector1[1] * vector2[2] - vector1[2] * vector2[1];
		normal.y = vector1[2] * vector2[0] - vector1[0] * vector2[2];
		normal.z = vector1[0] * vector2[1] - vector1[1] * vector2[0];
		normal.normalize();
	}
	public void calculateRadius() {
		radius = 0;
		Vertex mid = Vertex.make();
		// Centroid, then the farthest corner from it: corners (0,0,0), (3,0,0), (0,3,0) give
		// centroid (1,1,0) and radius √5 ≈ 2.236.
		mid.x = ( vertex[0].x + vertex[1].x + vertex[2].x ) / 3;
		mid.y = ( vertex[0].y + vertex[1].y + vertex[2].y ) / 3;
		mid.z = ( vertex[0].z + vertex[1].z + vertex[2].z ) / 3;
		for ( int i = 0; i < 3; i++ ) {
			float d = mid.distance( vertex[i] );
			if ( d > radius ) {
				radius = d;
			}
		}
	}
	public Triangle() {
		vertex = new Vertex[3];
		vnormal = new Vertex[3];
		color = new Color[3];
		u = new float[ 3 ]; v = new float[ 3 ];
		normal = Vertex.make();
		int i;
		for ( i = 0; i < 3; i++ ) {
			vertex[i] = Vertex.make();
			vnormal[i] = Vertex.make();
			// Every corner starts white.
			color[i] = new Color( 255, 255, 255 );
		}
	}
	public void copy( Triangle t ) {
		for( int j = 0; j < 3; j++ ) {
			// Corner, normal and color objects are shared by reference, so changing one through
			// either triangle shows in both; only the face normal is copied into this triangle's
			// own object.
			vertex[ j ] = t.vertex[ j ];
			vnormal[ j ] = t.vnormal[ j ];
			u[ j ] = t.u[ j ];
			v[ j ] = t.v[ j ];
			color[ j ] = t.color[ j ];
		}
		normal.set( t.normal );
		radius = t.radius;
	}
	public Vertex getUVFromVertex( Vertex vertex ) {
		//Input Point
		float[] gridpoint = new float[ 3 ];

		//Grid Points
		float[] P0 = new float[ 3 ];
		float[] P1 = new float[ 3 ];
		float[] P2 = new float[ 3 ];

		//Create input point
		gridpoint[ 0 ] = vertex.x; gridpoint[ 1 ] = vertex.y; gridpoint[ 2 ] = vertex.z;

		//Create gridpoints (triangle)
		P0[ 0 ] = this.vertex[ 0 ].x;
		P0[ 1 ] = this.vertex[ 0 ].y;
		P0[ 2 ] = this.vertex[ 0 ].z;
		P1[ 0 ] = this.vertex[ 1 ].x;
		P1[ 1 ] = this.vertex[ 1 ].y;
		P1[ 2 ] = this.vertex[ 1 ].z;
		P2[ 0 ] = this.vertex[ 2 ].x;
		P2[ 1 ] = this.vertex[ 2 ].y;
		P2[ 2 ] = this.vertex[ 2 ].z;

		int[] grid_penum = new int[ 2 ];

		//Calculate Normal
		calculateNormal();

		//Find largest dimension in triangle
		float x_abs = Math.abs( normal.x ),
		y_abs = Math.abs( normal.y ),
		z_abs = Math.abs( normal.z );
		// The axis with the largest normal component is dropped and the other two are kept, which
		// keeps the projected triangle from collapsing; ties favour x, then y.
		if ( x_abs >= y_abs && x_abs >= z_abs ) {
			grid_penum[0] = 1;
			grid_penum[1] = 2;
		} else if ( y_abs >= x_abs && y_abs >= z_abs ) {
			grid_penum[ 0 ] = 0;
			grid_penum[ 1 ] = 2;
		} else {
			grid_penum[0] = 0;
			grid_penum[1] = 1;
		}

		//Project grid points from NUV space to XY space, ignoring largest dimension (make z given point on grid)
		int U = grid_penum[ 0 ];
		int V = grid_penum[ 1 ];

		//Translate to grid
		float u0 = P1[ U ] - P0[ U ],
		u1 = P2[ U ] - P0[ U ],
		v0 = P1[ V ] - P0[ V ],
		v1 = P2[ V ] - P0[ V ],
		u  = gridpoint[ U ] - P0[ U ],
		v  = gridpoint[ V ] - P0[ V ],
		denom = v1 * u0 - u1 * v0,
		alpha = ( u * v1 - v * u1 ) / denom,
		beta = ( v * u0 - u * v0 ) / denom,
		gamma = 1.0f - ( beta + alpha );

		//Map to u,v coords
		Vertex pointuv = Vertex.make();
		// With the triangle above and point (0.25,0.25,0), z is dropped, denom = 1, alpha = beta =
		// 0.25 and gamma = 0.5, so the corners' u and v are blended by those weights.
		pointuv.x = gamma * this.u[ 0 ] + alpha * this.u[ 1 ] + beta * this.u[ 2 ];
		// The blended v is flipped to 1 - v.
		pointuv.y = 1.0f - ( gamma * this.v[ 0 ] + alpha * this.v[ 1 ] + beta * this.v[ 2 ] );
		return pointuv;
	}
	/**
	 * The input is a 3D position, not UV values: weights taken from the two kept axes rebuild all
	 * three coordinates from the corners, so the dropped coordinate is replaced by the plane's
	 * value there; (0.25,0.25,5) on the triangle above returns (0.25,0.25,0).
	 */
	public Vertex getPointFromUV(Vertex vertex) {
		//Input Point
		float[] gridpoint = new float[ 3 ];
		
		//Grid Points
		float[] P0 = new float[ 3 ];
		float[] P1 = new float[ 3 ];
		float[] P2 = new float[ 3 ];
		
		//Create input point
		gridpoint[ 0 ] = vertex.x; gridpoint[ 1 ] = vertex.y; gridpoint[ 2 ] = vertex.z;
		
		//Create gridpoints (triangle)
		P0[ 0 ] = this.vertex[ 0 ].x;
		P0[ 1 ] = this.vertex[ 0 ].y;
		P0[ 2 ] = this.vertex[ 0 ].z;
		P1[ 0 ] = this.vertex[ 1 ].x;
		P1[ 1 ] = this.vertex[ 1 ].y;
		P1[ 2 ] = this.vertex[ 1 ].z;
		P2[ 0 ] = this.vertex[ 2 ].x;
		P2[ 1 ] = this.vertex[ 2 ].y;
		P2[ 2 ] = this.vertex[ 2 ].z;
		
		int[] grid_penum = new int[ 2 ];
		
		//Calculate Normal
		calculateNormal();
		
		//Find largest dimension in triangle
		float x_abs = Math.abs( normal.x ),
				y_abs = Math.abs( normal.y ),
				z_abs = Math.abs( normal.z );
		if ( x_abs >= y_abs && x_abs >= z_abs ) {
			grid_penum[0] = 1;
			grid_penum[1] = 2;
		} else if ( y_abs >= x_abs && y_abs >= z_abs ) {
			grid_penum[ 0 ] = 0;
			grid_penum[ 1 ] = 2;
		} else {
			grid_penum[0] = 0;
			grid_penum[1] = 1;
		}
		
		//Project grid points from NUV space to XY space, ignoring largest dimension (make z given point on grid)
		int U = grid_penum[ 0 ];
		int V = grid_penum[ 1 ];
		
		//Translate to grid
		float u0 = P1[ U ] - P0[ U ],
				u1 = P2[ U ] - P0[ U ],
				v0 = P1[ V ] - P0[ V ],
				v1 = P2[ V ] - P0[ V ],
				u  = gridpoint[ U ] - P0[ U ],
				v  = gridpoint[ V ] - P0[ V ],
				denom = v1 * u0 - u1 * v0,
				alpha = ( u * v1 - v * u1 ) / denom,
				beta = ( v * u0 - u * v0 ) / denom,
				gamma = 1.0f - ( beta + alpha );
		
		//Map point to near given 3D space
		Vertex coordinate = Vertex.make();
		coordinate.x = gamma * P0[ 0 ] + alpha * P1[ 0 ] + beta * P2[ 0 ];
		coordinate.y = gamma * P0[ 1 ] + alpha * P1[ 1 ] + beta * P2[ 1 ];
		coordinate.z = gamma * P0[ 2 ] + alpha * P1[ 2 ] + beta * P2[ 2 ];
		return coordinate;
	}
	public Vertex getNormalFromVertex( Vertex vertex ) {
		//Input Point
		float[] gridpoint = new float[ 3 ];

		//Grid Points
		float[] P0 = new float[ 3 ];
		float[] P1 = new float[ 3 ];
		float[] P2 = new float[ 3 ];

		//Create input point
		gridpoint[ 0 ] = vertex.x; gridpoint[ 1 ] = vertex.y; gridpoint[ 2 ] = vertex.z;

		//Create gridpoints (triangle)
		P0[ 0 ] = this.vertex[ 0 ].x;
		P0[ 1 ] = this.vertex[ 0 ].y;
		P0[ 2 ] = this.vertex[ 0 ].z;
		P1[ 0 ] = this.vertex[ 1 ].x;
		P1[ 1 ] = this.vertex[ 1 ].y;
		P1[ 2 ] = this.vertex[ 1 ].z;
		P2[ 0 ] = this.vertex[ 2 ].x;
		P2[ 1 ] = this.vertex[ 2 ].y;
		P2[ 2 ] = this.vertex[ 2 ].z;

		int[] grid_penum = new int[ 2 ];

		//Calculate Normal
		calculateNormal();

		//Find largest dimension in triangle
		float x_abs = Math.abs( normal.x ),
		y_abs = Math.abs( normal.y ),
		z_abs = Math.abs( normal.z );
		if ( x_abs >= y_abs && x_abs >= z_abs ) {
			grid_penum[0] = 1;
			grid_penum[1] = 2;
		} else if ( y_abs >= x_abs && y_abs >= z_abs ) {
			grid_penum[ 0 ] = 0;
			grid_penum[ 1 ] = 2;
		} else {
			grid_penum[0] = 0;
			grid_penum[1] = 1;
		}

		//Project grid points from NUV space to XY space, ignoring largest dimension (make z given point on grid)
		int U = grid_penum[ 0 ];
		int V = grid_penum[ 1 ];

		//Translate to grid
		float u0 = P1[ U ] - P0[ U ],
		u1 = P2[ U ] - P0[ U ],
		v0 = P1[ V ] - P0[ V ],
		v1 = P2[ V ] - P0[ V ],
		u  = gridpoint[ U ] - P0[ U ],
		v  = gridpoint[ V ] - P0[ V ],
		denom = v1 * u0 - u1 * v0,
		alpha = ( u * v1 - v * u1 ) / denom,
		beta = ( v * u0 - u * v0 ) / denom,
		gamma = 1.0f - ( beta + alpha );

		//Find interpolated normal near given point.
		Vertex interpolated_normal = Vertex.make();
		// Corner normals are blended by the same weights and returned without normalizing, so the
		// length can fall below 1 between corners.
		interpolated_normal.x = gamma * vnormal[ 0 ].x + alpha * vnormal[ 1 ].x + beta * vnormal[ 2 ].x;
		interpolated_normal.y = gamma * vnormal[ 0 ].y + alpha * vnormal[ 1 ].y + beta * vnormal[ 2 ].y;
		interpolated_normal.z = gamma * vnormal[ 0 ].z + alpha * vnormal[ 1 ].z + beta * vnormal[ 2 ].z;
		return interpolated_normal;
	}
	public boolean pointInside( Vertex v ) {
		Vertex m1,m2,m3;
		m1 = Vertex.make();
		m2 = Vertex.make();
		m3 = Vertex.make();
		// m1, m2 and m3 point from v to each corner; the angles between consecutive pairs are
		// summed below.
		m1.x = vertex[0].x-v.x;
		m1.y = vertex[0].y-v.y;
		m1.z = vertex[0].z-v.z;
		m2.x = vertex[1].x-v.x;
		m2.y = vertex[1].y-v.y;
		m2.z = vertex[1].z-v.z;
		m3.x = vertex[2].x-v.x;
		m3.y = vertex[2].y-v.y;
		m3.z = vertex[2].z-v.z;
		double a1 = m1.angle3DBetweenUsAnd( m2 );
		double a2 = m2.angle3DBetweenUsAnd( m3 );
		double a3 = m3.angle3DBetweenUsAnd( m1 );
		// The angles seen from an inside point add up to nearly a full turn
		if( a1+a2+a3 >= 6.220353627204895 ) {
			return true;
		}
		return false;
	}
}

/*
 * Holds a rotation as four floats built from an axis and an angle in degrees, and turns it into a
 * 4x4 matrix that applyToWorld multiplies onto the current OpenGL matrix. multiply, conjugate and
 * normalize change the instance in place.
 */
package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.GLWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Quaternion {
	public float x;
	public float y;
	public float z;
	public float w;
	public Quaternion() { x = 0; y = 0; z = 0; w = 1; }
	/**
	 * Reads a[0..2] as the axis and a[3] as the angle in degrees.
	 */
	public Quaternion(float[] a) { create( a ); }
	public Matrix4x4 createMatrix() {
		Matrix4x4 r = new Matrix4x4();
		float xx,xy,xz,xw,yy,yz,yw,zz,zw;
		xx = x * ( x + x );
		xy = x * ( y + y );
		xz = x * ( z + z );
		
		yy = y * ( y + y );
		yz = y * ( z + z );
		zz = z * ( z + z );
		
		xw = ( x + x ) * w;
		yw = ( y + y ) * w;
		zw = w * ( z + z );
		r.data[0] = 1-(yy+zz);
		r.data[1] = xy-zw;
		r.data[2] = xz+yw;
		r.data[3] = 0;
		r.data[4] = xy+zw;
		r.data[5] = 1-(zz+xx);
		r.data[6] = yz-xw;
		r.data[7] = 0;
		r.data[8] = xz-yw;
		r.data[9] = yz+xw;
		r.data[10] = 1-(xx+yy);
		r.data[11] = 0;
		r.data[12] = 0;
		r.data[13] = 0;
		r.data[14] = 0;
		r.data[15] = 1;
		return r;
	}
	public void applyToWorld() {
		Matrix4x4 m = createMatrix();
		// OpenGL reads the floats from native memory, hence a direct native-order buffer; flip
		// sets position 0 and limit 16 so all entries are read.
		ByteBuffer buffer = ByteBuffer.allocateDirect( m.data.length * 4 );
		buffer.order( ByteOrder.nativeOrder() );
		FloatBuffer mx = buffer.asFloatBuffer();
		mx.put( m.data );
		mx.flip();
		GLWrapper.gl.glMultMatrixf( mx );
	}
	public float getLength() {
		return (float)Math.sqrt( x*x+y*y+z*z+w*w);
	}
	public void normalize() {
		float L = getLength();
		// A zero length leaves the components as they are rather than dividing by zero.
		if( L != 0 ) { x/=L; y/=L; z/=L; w/=L; }
	}
	public void conjugate() { x=-x; y=-y; z=-z; }
	public void multiply( Quaternion first, Quaternion second  ) {
		Quaternion d = new Quaternion();
		// Results go into a temporary because first or second may be this object.
		d.x = (first.w*second.x+first.x*second.w+first.y*second.z)-first.z*second.y;
		d.y = (first.w*second.y-first.x*second.z+first.y*second.w)+first.z*second.x;
		d.z = (first.w*second.z+first.x*second.y-first.y*second.x)+first.z*second.w;
		d.w = (first.w*second.w-first.x*second.x-first.y*second.y)-first.z*second.z;
		x = d.x; y = d.y; z = d.z; w = d.w;
	}
	public void create( float[] a ) {
		create( a[0],a[1],a[2],a[3]);
	}
	public void create(float x,float y,float z,float angle) {
		double radian = ( angle/180.0 ) * Math.PI;
		// Half angle: 180 degrees about (0,0,1) gives w = cos 90° ≈ 0 and z = sin 90° = 1.
		radian/=2;
		double sinusRadian= Math.sin( radian );
		double cosRadian = Math.cos( radian );
		w = (float) cosRadian;
		this.x = (float) ( x * sinusRadian );
		this.y = (float) ( y * sinusRadian );
		this.z = (float) ( z * sinusRadian );
		normalize();
	}
}

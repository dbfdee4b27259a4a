/*
 * Builds a flat ribbon mesh along a polyline of control vertices, rounding each interior corner
 * with a quadratic Bezier curve in the x-z plane. refreshVertices expands lineVertices into a
 * dense point list, measures its length and emits one quad per point pair through the inherited
 * addQuad, stopping once lengthPercentage of that length is covered. The two setters rebuild the
 * mesh when their value changes; the constructor only copies the control vertices, so no quads
 * exist until a rebuild runs.
 */
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.BezierCurve;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

public class LineModel3D extends Model3D {

	/**
	 * Each rounded corner is sampled as this many segments, giving five points per corner.
	 */
	public final static int BEZIER_CURVE_SEGMENTS = 4;
	
	private Vertex position = Vertex.make(0, 0, 0);
	private float lengthPercentage = 1;
	private float width = 0.1f;
	private List<Vertex> lineVertices;
	
	/**
	 * Caps how far from a corner its curve starts: width 0.1 gives 0.2, or less when a
	 * neighbouring segment is shorter.
	 */
	public float BEZIER_CONTROL_POINT_OFFSET()
	{
		return width * 2;
	}
	
	public LineModel3D(Vertex[] controls, int controlCount)
	{
		// Thirty vertices per control gap: 3 controls give 60 slots, above the 36 vertices of the
		// six quads the full line needs.
		super((controlCount - 1) * 5 * 6);
		lineVertices = new ArrayList<Vertex>();
		for(int i = 0 ; i < controlCount; ++i)
		{
			lineVertices.add(controls[i]);
		}
	}
	
	public void refreshVertices()
	{
		vertexCount = 0;
		
		CGPoint curvePoints[] = new CGPoint[BEZIER_CURVE_SEGMENTS + 1];		
		CGPoint controlPoints[] = new CGPoint[3];
		
		Vertex sourceVertex = null;
		Vertex controlVertex = null;
		Vertex destVertex = null;
		
		Vertex newSourceVertex = null;
		Vertex newDestVertex = null;
		
		// generate bezier curve positions		
		List<Vertex> positions = new ArrayList<Vertex>();;
		positions.add(lineVertices.get(0));		
		float offset;		
		
		// Only interior vertices are rounded; each is replaced by its five curve samples, while
		// the endpoints stay as given.
		for(int i = 1 ; i < lineVertices.size() - 1; ++i)
		{
			sourceVertex = lineVertices.get(i - 1);
			controlVertex = lineVertices.get(i);
			destVertex = lineVertices.get(i + 1);
			
			// find how much can the nearby line segments sustain the bezier control points
			offset = Math.min(BEZIER_CONTROL_POINT_OFFSET(), Math.min(sourceVertex.distance(controlVertex), controlVertex.distance(destVertex)));
			
			// in order to help specify the control point and end point of the bezier curve, 
			// we make another line segment from the center point 
			newSourceVertex = sourceVertex.subtract(controlVertex);
			// Both vectors point from the corner toward its neighbours, cut to offset, so the
			// curve starts and ends on the adjacent segments.
			newSourceVertex.setLength(offset);			
			newDestVertex = destVertex.subtract(controlVertex);
			newDestVertex.setLength(offset);			
			
			// the new source and destination become the curve end points, the center point is the control point
			controlPoints[0] = new CGPoint(controlVertex.x + newSourceVertex.x, controlVertex.z + newSourceVertex.z);
			controlPoints[1] = new CGPoint(controlVertex.x, controlVertex.z);
			controlPoints[2] = new CGPoint(controlVertex.x + newDestVertex.x, controlVertex.z + newDestVertex.z);
			
			BezierCurve curve = new BezierCurve(controlPoints, 3);
			curve.curveVertices(curvePoints, BEZIER_CURVE_SEGMENTS);			
			
			for(int j = 0; j <= BEZIER_CURVE_SEGMENTS; ++j)
			{
				positions.add(Vertex.make(curvePoints[j].x, 0, curvePoints[j].y));
			}
		}
		positions.add(lineVertices.get(lineVertices.size() - 1));
		
		// total length of the curve
		
		float length =0;
		
		float maxLength=  0;
		
		for(int i = 1 ; i < positions.size(); ++i)
		{
			Vertex first = positions.get(i - 1);
			Vertex second = positions.get(i);
			length += first.distance(second);
		}
			
		// A path 4 long at lengthPercentage 0.5 draws 2 units.
		maxLength = length * lengthPercentage;
		
		int index = 1;
		float curLength = 0;
		
		while(index < positions.size())
		{
			if (curLength > maxLength)
				break;
			
			Vertex first = position.add(positions.get(index - 1));
			Vertex second = position.add(positions.get(index));
			
			float segmentLength = first.distance(second);
			curLength += segmentLength;
			
			if (curLength > maxLength)
			{
				Vertex tempVector = second.subtract(first);
				// Cuts the crossing segment at maxLength: with 2 drawn, a segment 1 long and
				// maxLength 2.5, curLength is 3 and the kept length is 1 - 3 + 2.5 = 0.5; the next
				// pass then breaks.
				tempVector.setLength(segmentLength - curLength + maxLength);
				second = first.add(tempVector);
			}
			
			// Perpendicular to the segment in the x-z plane: direction (dx, dz) becomes (-dz, dx).
			Vertex line = Vertex.make(first.z - second.z, 0, second.x - first.x);
			Vertex firstControlVertex = Vertex.make(first);
			Vertex secondControlVertex = Vertex.make(line);
			int pre = index - 2;
			if (pre >= 0)
			{
				Vertex vertexPre = position.add(positions.get(pre));
				secondControlVertex.set(vertexPre.z - first.z, 0, first.x - vertexPre.x);
			}
			
			Vertex firstControlVertexNext = Vertex.make(second);
			Vertex secondControlVertexNext = Vertex.make(line);

			int next = index + 1;
			// A truncated segment is not joined to the next one, so a cut line ends square.
			if (next < positions.size() && curLength <= maxLength)
			{
				Vertex vertexNext = position.add(positions.get(next));
				secondControlVertexNext.set(second.z - vertexNext.z, 0, vertexNext.x - second.x);
			}		
		
			line.setLength(width / 2);
			secondControlVertex.setLength(width / 2);
			secondControlVertexNext.setLength(width / 2);

			// Averaging neighbouring half-width perpendiculars gives each joint one shared edge,
			// so adjacent quads meet at the same corner points.
			Vertex normalPre = secondControlVertex.add(line).divide(2);			
			Vertex normalNext = line.add(secondControlVertexNext).divide(2);
			
			InterleavedVertex newVertices[] = new InterleavedVertex[4];
			for(int i = 0 ; i < newVertices.length; ++i)
			{
				newVertices[i] = new InterleavedVertex();
			}
			
			// Corners run start-minus, start-plus, end-plus, end-minus to match addQuad's
			// triangles 0-1-2 and 0-2-3; u runs 1 to 0 along the segment, v across it.
			newVertices[0].x = first.x - normalPre.x;
			newVertices[0].y = first.y - normalPre.y;
			newVertices[0].z = first.z - normalPre.z;
			newVertices[0].u = 1;
			newVertices[0].v = 0;
			
			newVertices[1].x = first.x + normalPre.x;
			newVertices[1].y = first.y + normalPre.y;
			newVertices[1].z = first.z + normalPre.z;
			newVertices[1].u = 1;
			newVertices[1].v = 1;
			
			newVertices[2].x = second.x + normalNext.x;
			newVertices[2].y = second.y + normalNext.y;
			newVertices[2].z = second.z + normalNext.z;
			newVertices[2].u = 0;
			newVertices[2].v = 1;
			
			newVertices[3].x = second.x - normalNext.x;
			newVertices[3].y = second.y - normalNext.y;
			newVertices[3].z = second.z - normalNext.z;
			newVertices[3].u = 0;
			newVertices[3].v = 0;
			
			for(int i = 0 ; i < newVertices.length; ++i)
			{
				newVertices[i].r = 255;
				newVertices[i].a = 255;
			}
			
			addQuad(newVertices);
			index += 1;			
		}		
	}
	
	// the drawn length is a percentage of the entire line length, clamped to [0, 1]
	public void setLengthPercentage(float percentage)
	{
		if (percentage < 0)
		{
			percentage = 0;
		}
		else if (percentage > 1)
		{
			percentage = 1;
		}
		
		if (percentage != lengthPercentage)
		{
			lengthPercentage = percentage;
			refreshVertices();
		}
	}
	
	// the width of the line strip, never negative
	public void setWidth(float newWidth)
	{
		if (newWidth < 0)
			newWidth = 0;
		
		if (newWidth != width)
		{
			width = newWidth;
			refreshVertices();
		}
	}
}

/*
 * Holds a triangle mesh as InterleavedVertex entries, three per triangle, and packs it into a
 * direct FloatBuffer of nine floats per vertex for drawing as GL_TRIANGLES. Geometry arrives
 * through addQuad, addTriangle or parseWithFileContent, which reads v, vt and f lines of OBJ-style
 * text and orders faces farthest-first from the scene camera. Adding, rotating and regrowing set
 * verticesChanged, and draw re-packs the buffer only while that flag is set. Storage at least
 * doubles on demand, and each growth reallocates the buffer.
 */
package com.belratix.dolphin.drive;

import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Triangle;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

public class Model3D {

	static int counter = 0;
	
	private static final int DEFAULT_CAPACITY = 10000;

	public static final float DEFAULT_MODEL_SCALE = 0.01f; 

	/**
	 * Dirty flag: set when vertices or the buffer change, cleared by populateBuffers, which skips
	 * re-packing while it is false.
	 */
	private boolean verticesChanged;

	private Vertex currentVertex = Vertex.make();
	private Vertex cachedResult = Vertex.make();

	/**
	 * Filled from index 0 up to vertexCount; every three consecutive entries form one triangle,
	 * and entries may be shared objects.
	 */
	public InterleavedVertex[] vertices;
	public FloatBuffer vertexBuffer;
	public int vertexCount;

	/**
	 * The reversed comparator makes iteration run from the largest centroid distance to the
	 * smallest; faces at an equal distance share one list in arrival order.
	 */
	private TreeMap<Float, List<Integer>> sortedMap = new TreeMap<Float, List<Integer>>(Collections.reverseOrder());
	
	private int capacity;

	public Model3D() {
		this(100);
	}

	private void allocBuffers() {
		// Nine floats per vertex (3 position, 2 texture, 4 colour) at 4 bytes each: 100 vertices
		// take 3600 bytes. Native byte order matches what OpenGL reads from a direct buffer.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(capacity * (3 + 2 + 4) * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		verticesChanged = true;
	}

	private void growCapacityToAtLeast(int minCapacity) {
		// Capacity 60 needing 66 grows to 120, while a need of 200 grows straight to 200.
		growCapacityToSize(Math.max(capacity * 2, minCapacity));
	}

	private void growCapacityToSize(int size) {
		
		counter = counter + 1;
		
		if (size <= capacity) {
			return;
		}

		InterleavedVertex[] verticesTemp = new InterleavedVertex[size];
		// Only the first vertexCount references are carried over; the buffer is then replaced, not
		// copied, and starts empty.
		for (int i = 0; i < vertexCount; i++) {
			verticesTemp[i] = vertices[i];
		}
		vertices = verticesTemp;
		capacity = size;

		allocBuffers();
	}

	/**
	 * Drops null and empty tokens, such as those String.split leaves for repeated spaces; a null
	 * or empty input yields an empty list.
	 */
	public static List<String> nonemptyStringArray(String[] data) {
		List<String> stringList = new ArrayList<String>();
		if (data != null && data.length > 0) {
			for (String str : data) {
				if (str != null && str.length() > 0) {
					stringList.add(str);
				}
			}
		}
		return stringList;
	}
	
	public Model3D(int capacity) {
		this.capacity = capacity;
		vertices = new InterleavedVertex[capacity];

		vertexCount = 0;

		allocBuffers();
	}

	/**
	 * Copies vertex references, not the vertices themselves, so both models share the same
	 * InterleavedVertex objects and in-place edits to one show in the other.
	 */
	public Model3D(Model3D otherModel) {
		this(otherModel.vertexCount);

		vertexCount = otherModel.vertexCount;
		for (int i = 0; i < vertexCount; i++) {
			vertices[i] = otherModel.vertices[i];
		}
	}

	/**
	 * Appends parsed faces farthest-first starting at the current vertexCount; needs tmpVertices
	 * from parseWithFileContent and capacity already grown to fit.
	 */
	private void sortVertices() {
		for (Map.Entry<Float, List<Integer>> entry : sortedMap.entrySet()) {
			List<Integer> list = entry.getValue();

			for (int i = 0; i < list.size(); ++i) {
				int index = list.get(i);				
				// each face has 3 vertices
				index = index * 3;
				vertices[vertexCount++] = tmpVertices[index];
				vertices[vertexCount++] = tmpVertices[index + 1];
				vertices[vertexCount++] = tmpVertices[index + 2];
			}			
		}		
	}

	/**
	 * Null is ignored; otherwise quadVerts needs at least four entries, and entries 0 and 2 are
	 * each stored twice as the same objects.
	 */
	public void addQuad(InterleavedVertex[] quadVerts) {
		if (quadVerts == null) {
			return;
		}

		// 6 points in total, two triangles: 0, 1, 2 and 0, 2, 3

		int newVertexCount = vertexCount + 6;
		if (newVertexCount > capacity) {
			growCapacityToAtLeast(newVertexCount);
		}

		vertices[vertexCount++] = quadVerts[0];
		vertices[vertexCount++] = quadVerts[1];
		vertices[vertexCount++] = quadVerts[2];
		vertices[vertexCount++] = quadVerts[0];
		vertices[vertexCount++] = quadVerts[2];
		vertices[vertexCount++] = quadVerts[3];

		verticesChanged = true;
	}

	/**
	 * Copies position and texture coordinates of the billboard's quad into four new vertices;
	 * colour keeps the InterleavedVertex defaults.
	 */
	public void addQuadFromBillboard(BillboardPrimitive billboard) {
		Quad quad = billboard.billboardQuad();
		InterleavedVertex v[] = new InterleavedVertex[4];
		for (int i = 0; i < v.length; ++i) {
			v[i] = new InterleavedVertex();
		}
		v[0].x = quad.vertex[0].x;
		v[0].y = quad.vertex[0].y;
		v[0].z = quad.vertex[0].z;
		v[0].u = quad.u[0];
		v[0].v = quad.v[0];

		v[1].x = quad.vertex[1].x;
		v[1].y = quad.vertex[1].y;
		v[1].z = quad.vertex[1].z;
		v[1].u = quad.u[1];
		v[1].v = quad.v[1];

		v[2].x = quad.vertex[2].x;
		v[2].y = quad.vertex[2].y;
		v[2].z = quad.vertex[2].z;
		v[2].u = quad.u[2];
		v[2].v = quad.v[2];

		v[3].x = quad.vertex[3].x;
		v[3].y = quad.vertex[3].y;
		v[3].z = quad.vertex[3].z;
		v[3].u = quad.u[3];
		v[3].v = quad.v[3];

		addQuad(v);
	}

	public void addTriangle(InterleavedVertex[] triVerts) {
		if (triVerts == null) {
			return;
		}
		int newVertexCount = vertexCount + 3;
		if (newVertexCount > capacity) {
			growCapacityToAtLeast(newVertexCount);
		}

		for (int i = 0; i < 3; i++) {
			vertices[vertexCount++] = triVerts[i];
		}

		verticesChanged = true;
	}

	/**
	 * Drops all storage; afterwards draw returns without drawing because vertexBuffer is null, and
	 * adding vertices needs the arrays this clears.
	 */
	public void dealloc() {
		vertices = null;
		if (sortedMap != null)
		{
			sortedMap.clear();
			sortedMap = null;
		}

		if (vertexBuffer != null) {
			vertexBuffer.clear();
			vertexBuffer = null;
		}
		
		tmpVertices = null;
	}

	public void draw(boolean isClient) {

		populateBuffers();
		
		if (vertexBuffer == null)
		{
			return;
		}
		
		GLWrapper.glDrawArraysWithVertexArray(vertexBuffer, GL10.GL_TRIANGLES, 0, vertexCount, isClient);
	}

	/**
	 * Returns true at the first triangle, shifted by position and in array order, that
	 * intersectsTriangle reports; interpoint holds what that call wrote.
	 */
	public boolean intersectedLine(Line line, Vertex position, Vertex interpoint) {
		if (line == null)
			return false;
		
		Triangle t;
		// 3 vertices
		for (int i = 0; i < vertexCount; i = i + 3) {
			
			t = new Triangle();
			t.vertex[0].set(vertices[i].x + position.x, vertices[i].y + position.y, vertices[i].z + position.z);
			t.vertex[1].set(vertices[i + 1].x + position.x, vertices[i + 1].y + position.y, vertices[i + 1].z + position.z);
			t.vertex[2].set(vertices[i + 2].x + position.x, vertices[i + 2].y + position.y, vertices[i + 2].z + position.z);
			
			if (line.intersectsTriangle(t, interpoint)) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Reads the named resource as text through the game activity; false for a null name, otherwise
	 * whatever parseWithFileContent returns.
	 */
	public boolean loadWithFileName(String fileName) {
		if (fileName == null) {
			return false;
		}

		JFile jFile = new JFile();
		jFile.openFromResource(fileName, CallCenter.getGameActivity());
		return parseWithFileContent(jFile.readObj());
	}

	public boolean parseWithFileContent(String fileContent) {
		if (fileContent == null) {
			System.out.println("crap");
			return false;
		}
		
		String[] arrTmp = fileContent.split("\n");
		// Each line adds at most one v, one vt or one three-vertex face, so lines * 3 + 1 bounds
		// every index; 5000 lines give 15001 slots.
		int inputCapacity = Math.max(DEFAULT_CAPACITY, arrTmp.length * 3 + 1);
		Vertex inputVertices[] = new Vertex[inputCapacity];
		float inputTexVertices_u[] = new float[inputCapacity];
		float inputTexVertices_v[] = new float[inputCapacity];
		int inputVertCount = 0;
		int inputTexVertCount = 0;
		
		// a temp array to store all final OpenGL vertices
		tmpVertices = new InterleavedVertex[inputCapacity];
		sortedMap.clear();
		
		// +1 because vertex sets start with 1
		inputTexVertCount++;
		// Each counter is now one past the last stored entry, which getPos relies on to resolve
		// negative indices.
		inputVertCount++;
		
		int curFaceIndex = 0;

		// Get vertex and texture coordinates set.
		// Get triangular faces and sort them by distance to the camera.

		Vertex vector = Vertex.make(0, 0, 0);

		// The camera is read once here, so the face order is fixed at load time and not updated
		// when the camera moves.
		Vertex cameraPos = DriveEngine.currentScene.cameraPosition();
				
		for (String aArrTmp : arrTmp) {
			if (aArrTmp.startsWith("vt")) {
				List<String> texCoords = nonemptyStringArray(aArrTmp.split(" "));
				int elemsNum = texCoords.size();

				if (elemsNum >= 3) {
				float tx = Float.parseFloat(texCoords.get(1));
				float ty = Float.parseFloat(texCoords.get(2));
				inputTexVertices_u[inputTexVertCount] = tx;
				inputTexVertices_v[inputTexVertCount] = ty;
				inputTexVertCount++;
				}

			} else if (aArrTmp.startsWith("v ")) {

				// only read out vertices other than vt
				List<String> vertCoords = nonemptyStringArray(aArrTmp.split(" "));
				int vertElemsNum = vertCoords.size();

				if (vertElemsNum >= 4) {
					float vx = Float.parseFloat(vertCoords.get(1));
					float vy = Float.parseFloat(vertCoords.get(2));
					float vz = Float.parseFloat(vertCoords.get(3));

					Vertex temp = Vertex.make();
					// scale model units by 0.01f
					temp.x = vx * DEFAULT_MODEL_SCALE;
					temp.y = vy * DEFAULT_MODEL_SCALE;
					temp.z = vz * DEFAULT_MODEL_SCALE;
					inputVertices[inputVertCount] = temp;

					inputVertCount++;
				}

			} else if (aArrTmp.startsWith("f")) {

				// Splitting on spaces and slashes turns f 1/1 2/2 3/3 into seven tokens; only the
				// first three corners are read, so larger polygons lose the rest.
				List<String> faceIndices = nonemptyStringArray(aArrTmp.split("[ /]"));
				int faceIndicesNumber = faceIndices.size();

				if (faceIndicesNumber >= 7) {

					int v0 = Integer.parseInt(faceIndices.get(1));

					v0 = getPos(v0, inputVertCount);

					int vt0 = Integer.parseInt(faceIndices.get(2));
					vt0 = getPos(vt0, inputTexVertCount);

					int v1 = Integer.parseInt(faceIndices.get(3));
					v1 = getPos(v1, inputVertCount);

					int vt1 = Integer.parseInt(faceIndices.get(4));
					vt1 = getPos(vt1, inputTexVertCount);

					int v2 = Integer.parseInt(faceIndices.get(5));
					v2 = getPos(v2, inputVertCount);

					int vt2 = Integer.parseInt(faceIndices.get(6));
					vt2 = getPos(vt2, inputTexVertCount);

					int r, g, b, a;
					r = g = b = a = 0;
					// Make triangles from polygon

					// cal centroid coordinates for each triangle, in order to
					// sort later on
					vector.set(0, 0, 0);
					InterleavedVertex interleavedVert = new InterleavedVertex();
					interleavedVert.x = inputVertices[v0].x;
					interleavedVert.y = inputVertices[v0].y;
					interleavedVert.z = inputVertices[v0].z;
					interleavedVert.u = inputTexVertices_u[vt0];
					interleavedVert.v = inputTexVertices_v[vt0];
					interleavedVert.r = r;
					interleavedVert.g = g;
					interleavedVert.b = b;
					interleavedVert.a = a;
					tmpVertices[curFaceIndex * 3] = interleavedVert;
					vector.add(inputVertices[v0], vector);
					
					interleavedVert = new InterleavedVertex();
					interleavedVert.x = inputVertices[v1].x;
					interleavedVert.y = inputVertices[v1].y;
					interleavedVert.z = inputVertices[v1].z;
					interleavedVert.u = inputTexVertices_u[vt1];
					interleavedVert.v = inputTexVertices_v[vt1];
					interleavedVert.r = r;
					interleavedVert.g = g;
					interleavedVert.b = b;
					interleavedVert.a = a;
					tmpVertices[curFaceIndex * 3 + 1] = interleavedVert;
					vector.add(inputVertices[v1], vector);
					
					interleavedVert = new InterleavedVertex();
					interleavedVert.x = inputVertices[v2].x;
					interleavedVert.y = inputVertices[v2].y;
					interleavedVert.z = inputVertices[v2].z;
					interleavedVert.u = inputTexVertices_u[vt2];
					interleavedVert.v = inputTexVertices_v[vt2];
					interleavedVert.r = r;
					interleavedVert.g = g;
					interleavedVert.b = b;
					interleavedVert.a = a;
					tmpVertices[curFaceIndex * 3 + 2] = interleavedVert;
				
					vector.add(inputVertices[v2], vector);
					vector.multiply(0.33333334f, vector);

					// distance from the centroid to the camera
					Float length = vector.distance(cameraPos);

					List<Integer> list = sortedMap.get(length);
					if (list == null) {
						list = new ArrayList<Integer>();
						sortedMap.put(length, list);
					}

					list.add(curFaceIndex);

					curFaceIndex++;
				}
			}
		}

		int newVertexCount = vertexCount + curFaceIndex * 3;
		if (newVertexCount > capacity) {
			growCapacityToAtLeast(newVertexCount);
		}
		
		sortVertices();
		
		return true;
	}

	public void populateBuffers() {
		
		if (verticesChanged == false) {
			return;
		}

		// Cleared before the empty checks, so an empty model is not re-checked until something
		// changes again.
		verticesChanged = false;
		
		if (vertexBuffer == null || vertexCount == 0)
		{
			return;
		}
		
		// vertexCount never exceeds capacity, so these vertexCount * 9 floats fit in the buffer
		// allocated for capacity * 9.
		float buffer []= new float[vertexCount * 9];
		
		int index = 0;
		
		for (int i = 0; i < vertexCount; i++) {
			InterleavedVertex vertex = vertices[i];
			// Null slots are skipped, and later vertices move up to fill the gap in the packed
			// data.
			if (vertex == null)
				continue;
			buffer[index++] = vertex.x;
			buffer[index++] = vertex.y;
			buffer[index++] = vertex.z;
			buffer[index++] = vertex.u;
			buffer[index++] = vertex.v;
			buffer[index++] = (float) vertex.r / 255.0f;
			buffer[index++] = (float) vertex.g / 255.0f;
			buffer[index++] = (float) vertex.b / 255.0f;
			buffer[index++] = (float) vertex.a / 255.0f;
		}
		
		vertexBuffer.position(0);
		vertexBuffer.put(buffer).position(0);
	}

	public void resetVertexCount() {
		vertexCount = 0;
	}

	public void rotateX(float degree) {
		for (int i = 0; i < vertexCount; ++i) {
			Vertex v = Vertex.make(vertices[i].x, vertices[i].y, vertices[i].z);
			v.rotateX(degree);
			vertices[i].x = v.x;
			vertices[i].y = v.y;
			vertices[i].z = v.z;
		}
		verticesChanged = true;
	}

	public void rotateY(float degree) {
		for (int i = 0; i < vertexCount; ++i) {
			Vertex v = Vertex.make(vertices[i].x, vertices[i].y, vertices[i].z);
			v.rotateY(degree);
			vertices[i].x = v.x;
			vertices[i].y = v.y;
			vertices[i].z = v.z;
		}
		verticesChanged = true;
	}

	public void rotateZ(float degree) {
		for (int i = 0; i < vertexCount; ++i) {
			Vertex v = Vertex.make(vertices[i].x, vertices[i].y, vertices[i].z);
			v.rotateZ(degree);
			vertices[i].x = v.x;
			vertices[i].y = v.y;
			vertices[i].z = v.z;
		}
		verticesChanged = true;
	}

	/**
	 * Moves each vertex relative to base as base + (v - base) * scale: base (1,0,0), vertex
	 * (3,0,0) and scale 0.5 give (2,0,0).
	 */
	public void scaleFromVertex(Vertex base, float scale) {
		for (int i = 0; i < vertexCount; ++i) {
			currentVertex.set(vertices[i].x, vertices[i].y, vertices[i].z);
			currentVertex.subtract(base, cachedResult);
			cachedResult.multiply(scale, cachedResult);
			base.add(cachedResult, currentVertex);

			vertices[i].x = currentVertex.x;
			vertices[i].y = currentVertex.y;
			vertices[i].z = currentVertex.z;
		}
	}

	/**
	 * Resolves negative OBJ indices from the end: with three vertices stored the counter is 4, so
	 * -1 becomes 3, the last one; non-negative indices pass through.
	 */
	private int getPos(int index, int nSize) {
		return index >= 0 ? index : (nSize + index);
	}
	
	/**
	 * Parsed face vertices, three per face in file order, waiting for sortVertices to copy them in
	 * distance order.
	 */
	private InterleavedVertex[] tmpVertices;
	
}

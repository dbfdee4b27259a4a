/*
 * Keeps many models' vertices in one growable array and draws them all with a single glDrawArrays
 * call. A caller reserves a range with requestVertexKeyWithNumberOfVertices, fills it through
 * setVertexArrayForKey and frees it with deleteVertexKey, which leaves null gaps; resize and
 * compact repack the live ranges to the front. Each change sets cacheIsDirty, so the next draw
 * rebuilds the direct position, texture and colour buffers from the non-null slots, after
 * optionally sorting triangles back to front against the static camera plane.
 */
package com.belratix.dolphin.drive;

import android.util.Log;

import com.belratix.dolphin.drive.geometry.Plane;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureModelGroup {

	FloatBuffer vertBuff = null;


    /**
     * Shared by every group; sortVerticesByCamera sets it from the current camera before sorting,
     * and the comparator reads it.
     */
    protected static Plane cameraPlane = new Plane();
    public static final Comparator<TriangleVertices> triangleVerticesComparator = new Comparator<TriangleVertices>(){
        // Scratch centroids reused on each compare instead of allocating; every sort that uses
        // this comparator shares them.
        private final Vertex center0 = Vertex.make();
        private final Vertex center1 = Vertex.make();

        public int compare(TriangleVertices o1, TriangleVertices o2) {
            // Each triangle is ranked by its centroid, the mean of its three corners, e.g. x
            // values 0, 3 and 6 give 3.
            center0.x = (o1.vertices[0].x + o1.vertices[1].x + o1.vertices[2].x)/3.0f;
            center0.y = (o1.vertices[0].y + o1.vertices[1].y + o1.vertices[2].y)/3.0f;
            center0.z = (o1.vertices[0].z + o1.vertices[1].z + o1.vertices[2].z)/3.0f;
            
            center1.x = (o2.vertices[0].x + o2.vertices[1].x + o2.vertices[2].x)/3.0f;
            center1.y = (o2.vertices[0].y + o2.vertices[1].y + o2.vertices[2].y)/3.0f;
            center1.z = (o2.vertices[0].z + o2.vertices[1].z + o2.vertices[2].z)/3.0f;
            
            
            // Farther triangles sort first, giving back-to-front order for blending. Equal
            // distances compare as equal.
            return Double.compare(cameraPlane.distanceFromPoint(center1), cameraPlane.distanceFromPoint(center0));
        }
    };

    private void printVertices()
    {
        // Logs slots 0 to pointCount-1 in array order, for debugging.
        for(int ii = 0; ii < pointCount; ++ii)
        {
            Log.d("Q_TAG", String.format(Locale.ENGLISH,"x:%f y:%f z:%f",interleavedVertexArray[ii].x,interleavedVertexArray[ii].y,interleavedVertexArray[ii].z));
        }

    }
    
    /**
     * Groups the live (non-null) vertices, in array order, into consecutive triangles. Leftover
     * vertices past a multiple of three are left in place.
     */
    private void sortVerticesByCamera(){
        // Distances are measured from the camera position along its forward vector, so a larger
        // distance is farther in front of the camera.
        cameraPlane.normal = DriveEngine.currentScene.camera.forwardVector;
        cameraPlane.origin = DriveEngine.currentScene.camera.position;
        
        // A count that is not a multiple of three is only reported; the sort still runs on the
        // whole triangles.
        if(pointCount % 3 != 0) System.err.println("Wrong number of vertices");
        List<TriangleVertices> triangles = new ArrayList<TriangleVertices>(pointCount / 3);
        // slots records the array index of each live vertex, so sorted triangles go back into the
        // same slots and null gaps stay put; e.g. live slots 0-2 and 6-8 with 3-5 deleted give
        // {0,1,2,6,7,8}.
        int slots[] = new int[pointCount];
        int live = 0;
        // Stops once pointCount live vertices are found, so trailing slots are not scanned.
        for(int ii = 0; ii < interleavedVertexArray.length && live < pointCount; ++ii){
            if(interleavedVertexArray[ii] != null) slots[live++] = ii;
        }
        for(int ii = 0; ii < live / 3; ++ii){
            TriangleVertices t = new TriangleVertices();
            t.vertices[0] = interleavedVertexArray[slots[ii * 3]];
            t.vertices[1] = interleavedVertexArray[slots[ii * 3 + 1]];
            t.vertices[2] = interleavedVertexArray[slots[ii * 3 + 2]];
            triangles.add(ii, t);
        }
        // A failing sort is logged rather than thrown, and the write-back below still runs with
        // whatever order the list holds.
        try {
            Collections.sort(triangles, triangleVerticesComparator);
        } catch (Throwable e) {
            Log.d("Q_TAG", e.toString(),e);
        }

        // Triangle i of the sorted list fills the i-th group of three live slots.
        for(int ii = 0; ii < live / 3; ++ii){
            interleavedVertexArray[slots[ii * 3]] = triangles.get(ii).vertices[0];
            interleavedVertexArray[slots[ii * 3 + 1]] = triangles.get(ii).vertices[1];
            interleavedVertexArray[slots[ii * 3 + 2]] = triangles.get(ii).vertices[2];
            
        }
        Log.d("Q_TAG","Sorted result:");
    }

    public void compact()
    {   
    	int requiredLength = 0;
    	
    	Iterator<Map.Entry<Integer, MetaModelInfo>> iter = vertexKeyToMetaInfo.entrySet().iterator();
    
        while(iter.hasNext()){
            MetaModelInfo metaInfo = iter.next().getValue();
            requiredLength += metaInfo.numPoints;
        }

        // nextStartIndex differs from the summed range sizes when deletions or cleared entries
        // left gaps; e.g. ranges of 300 and 200 with a deleted 100 between give 500 against 600,
        // so the ranges are repacked into at least 1000 slots.
        if (requiredLength != nextStartIndex)
    	{
        	if(requiredLength < 1000 )
        		this.resize(1000);
        	else	
        		this.resize(requiredLength);
    	}
    }

	/**
	 * Maps each vertex key to the slot range it owns; resize moves ranges by rewriting these
	 * entries.
	 */
	protected Map<Integer, MetaModelInfo> vertexKeyToMetaInfo = new HashMap<Integer, MetaModelInfo>();
    /**
     * Keys are handed out from 100 upward and never reused.
     */
    protected int nextVertexKey = 100;
    /**
     * Next free slot; ranges are only appended here, so it sits past every live range and any
     * gaps.
     */
    protected int nextStartIndex = 0;
    /**
     * Capacity last set by resize; the initial 1000 matches the array's initial length.
     */
    protected int maxIndex = 1000;
    /**
     * Number of live vertices; draw sizes its buffers from it and draws that many.
     */
    protected int pointCount = 0;
    protected boolean cacheIsDirty = true;

    /**
     * Null slots are unused or deleted and are skipped when the draw buffers are built.
     */
    protected InterleavedVertex interleavedVertexArray[] = new InterleavedVertex[1000];//will grow to accomodate the number of points stored

    public boolean shouldSort = false;
    public boolean ztest = true;
    public boolean zwrite = true;
    public boolean alphaBlend = false;

    public int layer = 0;

    public void deleteVertexKey(int vertexKey)
    {
        // mark all vertexes for this key as null
        MetaModelInfo metaInfo = vertexKeyToMetaInfo.get(vertexKey);
        if(metaInfo != null) {
            for(int ii = metaInfo.startIndex; ii < metaInfo.startIndex + metaInfo.numPoints; ++ii){
                interleavedVertexArray[ii] = null;
            }

            // Slots become gaps until the next resize or compact; nextStartIndex is not moved
            // back, so freed space is not reused before then.
            pointCount -= metaInfo.numPoints;
            vertexKeyToMetaInfo.remove(vertexKey);
            cacheIsDirty = true;
        }
        else {
            Log.d("Storm8", "TextureModelGroup.deleteVertexKey("+ vertexKey +") was passed an invalid key");
        }
    }

    public void draw() {
        if(cacheIsDirty) {
            // Each buffer holds pointCount vertices at 4 bytes per float: 3 floats for position, 2
            // for texture coordinates, 4 for colour; e.g. 300 vertices need 3600, 2400 and 4800
            // bytes.
            vertexBuffer = ByteBuffer.allocateDirect(pointCount * 3 * 4);
            vertexBuffer.order(ByteOrder.nativeOrder());

            textureBuffer = ByteBuffer.allocateDirect(pointCount * 2 * 4);
            textureBuffer.order(ByteOrder.nativeOrder());

            colorBuffer = ByteBuffer.allocateDirect(pointCount * 4 * 4);
            colorBuffer.order(ByteOrder.nativeOrder());
            
            
            vertBuff = vertexBuffer.asFloatBuffer(); 
            texBuff = textureBuffer.asFloatBuffer();
            colorBuff = colorBuffer.asFloatBuffer();

            // Sorting happens only on a rebuild, before the copy, so a moved camera alone does not
            // reorder triangles.
            if(shouldSort){
                sortVerticesByCamera();
            }
            int vertexPut = 0;
            int textPut = 0;
            int colorPut = 0;
            // Copies live slots in array order and skips gaps, so the buffers are packed even when
            // the array is not.
            for(int ii = 0; ii < interleavedVertexArray.length; ++ii)
            {
                if (interleavedVertexArray[ii] == null) continue;

                vertBuff.put(vertexPut++, interleavedVertexArray[ii].x);
                vertBuff.put(vertexPut++, interleavedVertexArray[ii].y);
                vertBuff.put(vertexPut++, interleavedVertexArray[ii].z);

                texBuff.put(textPut++, interleavedVertexArray[ii].u);
                texBuff.put(textPut++, interleavedVertexArray[ii].v);

                // Colour channels are stored as 0-255 and scaled to 0-1, e.g. 128 becomes about
                // 0.502; alpha is fixed at 1.
                colorBuff.put(colorPut++, interleavedVertexArray[ii].r / 255.0f);
                colorBuff.put(colorPut++, interleavedVertexArray[ii].g / 255.0f);
                colorBuff.put(colorPut++, interleavedVertexArray[ii].b / 255.0f);
                colorBuff.put(colorPut++,  1f);
            }

            cacheIsDirty = false;
        }

        // 20: z test, 21: z write
        GLWrapper.SetState(20, this.ztest);
        GLWrapper.SetState(21, this.zwrite);

        // 0: blend, 1: blend for edges
        if (alphaBlend)
        {
            GLWrapper.SetState(0, true);
            GLWrapper.SetState(1, true);
        }
        else
        {
             GLWrapper.SetState(0, false);
             GLWrapper.SetState(1, false);
        }

        GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertBuff);
        GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texBuff);
        GLWrapper.gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.colorBuff);
        // Draws pointCount vertices as consecutive triangles, three vertices each.
        GLWrapper.gl.glDrawArrays(GL10.GL_TRIANGLES, 0, this.pointCount);
        // Only the colour array is turned off here; the vertex and texture-coordinate arrays stay
        // enabled after the call.
        GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }
    
    /**
     * Zeros and drops every range entry; the vertex slots stay in the array until a resize.
     */
    public void metaInfoRemoveAllObjects() {
        for(MetaModelInfo meta : vertexKeyToMetaInfo.values()){
            meta.release();
        }
        vertexKeyToMetaInfo.clear();
        cacheIsDirty = true;
    }

    /**
     * return the stored vertices for the given key
     * @param vertexKey the vertex key
     * @return interleaved vertex list
     */
    public List<InterleavedVertex> rawDataForVertexKey(int vertexKey) {

        // Returns null for an unknown key; otherwise a new list holding the same vertex objects as
        // the array, cut short if the range runs past the array end.
        MetaModelInfo metaInfo = (MetaModelInfo)vertexKeyToMetaInfo.get(new Integer(vertexKey));

        if (metaInfo != null) {
            List<InterleavedVertex> resultArray = new ArrayList<InterleavedVertex>(metaInfo.numPoints);
            for( int ii = 0; ii < metaInfo.numPoints; ++ii){
                if(metaInfo.startIndex + ii < interleavedVertexArray.length) {
                    resultArray.add(interleavedVertexArray[metaInfo.startIndex + ii]);
                } else {
                    break;
                }
            }
            return resultArray;
        }

        return null;
    }
    
    public int requestVertexKeyWithNumberOfVertices(int numVerts) {
        // Grows when the range would reach capacity, to at least double; e.g. nextStartIndex 990,
        // 20 vertices and capacity 1000 give resize(2000). resize repacks first, so the new range
        // starts right after the live vertices.
        if (this.nextStartIndex + numVerts >= this.maxIndex) {
            // copy over old items and re-calculate the meta data
            this.resize(Math.max(this.nextStartIndex+numVerts, this.maxIndex*2));
        }

        int key = this.nextVertexKey++;

        MetaModelInfo metaInfo = new MetaModelInfo();
        metaInfo.startIndex = this.nextStartIndex;
        metaInfo.numPoints = numVerts;
        this.vertexKeyToMetaInfo.put(key, metaInfo);

        this.nextStartIndex += numVerts;
        this.pointCount += numVerts;

        return key;
    }

    /**
     * Copies each live range into a fresh array packed from slot 0, in the map's iteration order,
     * so ranges can change relative order and deletion gaps disappear.
     */
    protected void resize(int newSize) {
        InterleavedVertex newArray[] = new InterleavedVertex[newSize];
        int offSet = 0;
        for(Map.Entry<Integer, MetaModelInfo> metaInfoEntry : vertexKeyToMetaInfo.entrySet()){
            MetaModelInfo metaInfo = metaInfoEntry.getValue();
            int oldStart = metaInfo.startIndex;
            metaInfo.startIndex = offSet;
            for (int ii = oldStart; ii < oldStart + metaInfo.numPoints; ++ii) {
                newArray[offSet++] = this.interleavedVertexArray[ii];
            }
        }
        this.interleavedVertexArray = newArray;
        this.maxIndex = newSize;
        // Both become the packed total, since nothing is left between or after the ranges.
        this.pointCount = offSet;
        this.nextStartIndex = offSet;
        this.cacheIsDirty = true;
    }

    /**
     * Copies the list into the key's range from startIndex, stopping at the array end; an unknown
     * key changes nothing but still marks the cache dirty.
     */
    public void setVertexArrayForKey(int vertexKey, List<InterleavedVertex> vertexArray) {
        MetaModelInfo metaInfo = this.vertexKeyToMetaInfo.get(vertexKey);

        if (metaInfo != null) {
            for (int ii = 0; ii < vertexArray.size(); ++ii) {
                if(metaInfo.startIndex + ii < this.interleavedVertexArray.length) {
                    this.interleavedVertexArray[metaInfo.startIndex + ii] =  vertexArray.get(ii);
                } else {
                    break;
                }
            }
        }
        this.cacheIsDirty = true;
    }

    public String toString() {
        return "TextureModelGroup["+
                "vertextToMetaInfo="+this.vertexKeyToMetaInfo.size()+","+
                "pointCount="+pointCount+","+
                "nextVertexKey="+nextVertexKey+","+
                "nextStartIndex="+nextStartIndex+","+
                "maxIndex="+maxIndex+"]";
    }


    
    /**
     * Direct buffers backing the float views; replaced on every rebuild.
     */
    ByteBuffer vertexBuffer;
    ByteBuffer textureBuffer;
    ByteBuffer colorBuffer;
    
    FloatBuffer texBuff;
    FloatBuffer colorBuff;

    /**
     * The range of interleavedVertexArray that one vertex key owns.
     */
    static class MetaModelInfo
    {
        /**
         * First slot of the range in interleavedVertexArray; rewritten by resize.
         */
        int startIndex;
        int numPoints;

        /**
         * Releases the entry's hold on its range; the slots themselves are reclaimed by resize or
         * compact.
         */
        void release() {
            startIndex = 0;
            numPoints = 0;
        }
    }

    /**
     * Three vertex references sorted as a unit, so a triangle's corners stay together.
     */
    class TriangleVertices
    {
    	InterleavedVertex vertices[];
        public TriangleVertices() { vertices = new InterleavedVertex[3];}
    }
}

/*
 * Holds a mutable 3D point or direction with float coordinates and provides vector arithmetic,
 * angles, rotations, grid snapping and conversion from integer server coordinates. Every
 * constructor is private, so instances come from the static make factories. Most operations come
 * in two forms: one returns a fresh Vertex and leaves this one alone, the other writes into a
 * caller-supplied output Vertex to avoid allocation. move, normalize, the rotate methods,
 * setLength and snapToGrid change this instance in place.
 */
package com.belratix.dolphin.drive.geometry;

public class Vertex {
    /**
     * Divisor that setWithServerPoint applies to x and z; y is passed through unscaled.
     */
    public static final int kServerPointToGamePointRatio = 120;
    public static final int kGamePointDenominator = 2;
    /**
     * Scratch storage for rotateQ, which rebuilds all three entries on each call.
     */
    private Quaternion[] quatern;
    public float x;
    public float y;
    public float z;

    private Vertex() {
        this.quatern = new Quaternion[3];
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }

    private Vertex(float x, float y, float z) {
        this.quatern = new Quaternion[3];
        this.x = x;
        this.y = y;
        this.z = z;
    }

    private Vertex(final Vertex vertex) {
        this.quatern = new Quaternion[3];
        if (vertex == null) {
            return;
        }
        this.x = vertex.x;
        this.y = vertex.y;
        this.z = vertex.z;
    }

    /**
     * Returns a new vector perpendicular to both operands, e.g. (1,0,0) x (0,1,0) gives (0,0,1);
     * swapping the operands flips the sign.
     */
    private final Vertex crossProduct(final Vertex vertex) {
        final Vertex crossProductVertex = make();
        crossProductVertex.x = this.y * vertex.z - this.z * vertex.y;
        crossProductVertex.y = this.z * vertex.x - this.x * vertex.z;
        crossProductVertex.z = this.x * vertex.y - this.y * vertex.x;
        return crossProductVertex;
    }

    public static Vertex make() {
        return new Vertex();
    }

    public static Vertex make(final float n, final float n2, final float n3) {
        final Vertex vertex = make();
        vertex.set(n, n2, n3);
        return vertex;
    }

    public static Vertex make(final Vertex vertex) {
        final Vertex vertex2 = make();
        vertex2.set(vertex);
        return vertex2;
    }

    /**
     * Maps a 2D server point onto the ground plane: the first value becomes x and the second
     * becomes z, both divided by 120, and y is 0. For example, (240, -60) becomes (2.0, 0.0,
     * -0.5).
     */
    public static Vertex serverPointToVertex(final int n, final int n2) {
        final Vertex vertex = make();
        vertex.setWithServerPoint(n, 0.0f, n2);
        return vertex;
    }

    public static void serverPointToVertex(final int n, final int n2, final Vertex vertex) {
        vertex.setWithServerPoint(n, 0.0f, n2);
    }

    public final Vertex add(final float n) {
        return make(this.x + n, this.y + n, this.z + n);
    }

    public final Vertex add(final Vertex vertex) {
        if (vertex == null) {
            return make(this.x, this.y, this.z);
        }
        return make(this.x + vertex.x, this.y + vertex.y, this.z + vertex.z);
    }

    /**
     * Angle in radians from acos(dot / (|a| |b|)); a zero-length operand makes the division 0/0
     * and the result NaN.
     */
    final float angle2DBetweenUsAnd(final Vertex vertex) {
        return (float)Math.acos(this.dotProduct(vertex) / (this.getLength() * vertex.getLength()));
    }

    /**
     * Same formula, but a NaN result is reported as 0. NaN comes from a zero-length operand or
     * from a cosine pushed past ±1 by float rounding.
     */
    final float angle3DBetweenUsAnd(final Vertex vertex) {
        final float n = (float)Math.acos(this.dotProduct(vertex) / (this.getLength() * vertex.getLength()));
        if (Float.isNaN(n)) {
            return 0.0f;
        }
        return n;
    }

    /**
     * With a null argument this measures the distance from the origin, which is the vector's
     * length.
     */
    public final float distance(final Vertex vertex) {
        if (vertex == null) {
            return (float)Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        }
        return (float)Math.sqrt((this.x - vertex.x) * (this.x - vertex.x) + (this.y - vertex.y) * (this.y - vertex.y) + (this.z - vertex.z) * (this.z - vertex.z));
    }

    /**
     * Division by zero is skipped, and an unchanged copy is returned instead of infinities.
     */
    public final Vertex divide(final float n) {
        if (0.0f == n) {
            return make(this.x, this.y, this.z);
        }
        return make(this.x / n, this.y / n, this.z / n);
    }

    public final float dotProduct(final Vertex vertex) {
        return this.x * vertex.x + this.y * vertex.y + this.z * vertex.z;
    }

    /**
     * Components use exact float equality, so values that differ only by rounding are unequal.
     */
    public final boolean equals(final Vertex vertex) {
        return vertex == this || (vertex != null && vertex.x == this.x && vertex.y == this.y && vertex.z == this.z);
    }

    public final float getLength() {
        return (float)Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }

    public final void move(final float n, final float n2, final float n3) {
        this.x += n;
        this.y += n2;
        this.z += n3;
    }

    public final Vertex multiply(final float n) {
        return make(this.x * n, this.y * n, this.z * n);
    }

    public final Vertex multiply(final Vertex vertex) {
        if (vertex == null) {
            return make(this.x, this.y, this.z);
        }
        return make(this.x * vertex.x, this.y * vertex.y, this.z * vertex.z);
    }

    /**
     * A zero vector is left as it is, so the result is not guaranteed to have length 1.
     */
    public final void normalize() {
        final float length = this.getLength();
        if (length != 0.0f) {
            this.x /= length;
            this.y /= length;
            this.z /= length;
        }
    }

    public final void reset() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }

    /**
     * Builds a quaternion from this vector's normalized direction with w = 0. It multiplies that
     * quaternion in turn by quaternions built from three rows, each holding a unit axis and the
     * negated n, n2 or n3, then normalizes the product and converts it to a matrix. The
     * unnormalized components are then transformed by the matrix's upper-left 3x3, with data[0],
     * data[4] and data[8] weighting x, y and z for the new x.
     */
    public final void rotateQ(final float n, final float n2, final float n3) {
        final Vertex copy = make(this);
        copy.normalize();
        final Quaternion quaternion = new Quaternion();
        quaternion.create(copy.x, copy.y, copy.z, 0.0f);
        final float[][] array = { { 1.0f, 0.0f, 0.0f, -n }, { 0.0f, 1.0f, 0.0f, -n2 }, { 0.0f, 0.0f, 1.0f, -n3 } };
        for (int i = 0; i < this.quatern.length; ++i) {
            this.quatern[i] = new Quaternion(array[i]);
        }
        final Quaternion quaternion2 = new Quaternion();
        quaternion2.multiply(quaternion, this.quatern[0]);
        quaternion2.multiply(quaternion2, this.quatern[1]);
        quaternion2.multiply(quaternion2, this.quatern[2]);
        quaternion2.normalize();
        final Matrix4x4 matrix = quaternion2.createMatrix();
        final Vertex vertex = make();
        vertex.x = this.x * matrix.data[0] + this.y * matrix.data[4] + this.z * matrix.data[8];
        vertex.y = this.x * matrix.data[1] + this.y * matrix.data[5] + this.z * matrix.data[9];
        vertex.z = this.x * matrix.data[2] + this.y * matrix.data[6] + this.z * matrix.data[10];
        this.x = vertex.x;
        this.y = vertex.y;
        this.z = vertex.z;
    }

    /**
     * Rotates about the x axis by n degrees (0.017453292 is π/180). The new y goes into a local
     * because the z formula must still read the old y.
     */
    public final void rotateX(final float n) {
        final float y = this.y * (float)Math.cos(n * 0.017453292f) - this.z * (float)Math.sin(n * 0.017453292f);
        this.z = this.y * (float)Math.sin(n * 0.017453292f) + this.z * (float)Math.cos(n * 0.017453292f);
        this.y = y;
    }

    public final void rotateY(final float n) {
        final float x = this.x * (float)Math.cos(n * 0.017453292f) + this.z * (float)Math.sin(n * 0.017453292f);
        this.z = this.z * (float)Math.cos(n * 0.017453292f) - this.x * (float)Math.sin(n * 0.017453292f);
        this.x = x;
    }

    /**
     * For example, rotateZ(90) turns (1,0,0) into roughly (0,1,0), up to float rounding.
     */
    public final void rotateZ(final float n) {
        final float x = this.x * (float)Math.cos(n * 0.017453292f) - this.y * (float)Math.sin(n * 0.017453292f);
        this.y = this.x * (float)Math.sin(n * 0.017453292f) + this.y * (float)Math.cos(n * 0.017453292f);
        this.x = x;
    }

    public final void set(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copying from itself or from null leaves the vertex unchanged.
     */
    public final void set(final Vertex vertex) {
        if (this == vertex || vertex == null) {
            return;
        }
        this.x = vertex.x;
        this.y = vertex.y;
        this.z = vertex.z;
    }

    public final Vertex setAndReturn(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * Scales the direction to length n. Because normalize skips a zero vector, a zero vector stays
     * zero whatever n is.
     */
    public final void setLength(final float n) {
        this.normalize();
        this.x *= n;
        this.y *= n;
        this.z *= n;
    }

    /**
     * Only x and z are scaled down by 120; y is kept as given.
     */
    public final void setWithServerPoint(final float x, final float y, final float z) {
        this.x = x / 120.0f;
        this.y = y;
        this.z = z / 120.0f;
    }

    public final void snapToGrid() {
        this.snapToGrid(2, 2);
    }

    /**
     * n and n2 are steps per unit along x and z. y is untouched, and a non-positive count leaves
     * the vertex unchanged. Both branches round toward negative infinity: truncation for
     * non-negative values and floor for negative ones. With n = 2, x = 1.3 gives 2.6 → 2 → 1.0,
     * and x = -1.3 gives -2.6 → -3 → -1.5.
     */
    public final void snapToGrid(final int n, final int n2) {
        if (n > 0 && n2 > 0) {
            if (this.x >= 0.0f) {
                this.x = (float)(int)(this.x * n) / n;
            }
            else {
                this.x = (int)Math.floor(this.x * n) / (float)n;
            }
            if (this.z >= 0.0f) {
                this.z = (float)(int)(this.z * n2) / n2;
            }
            else {
                this.z = (float)Math.floor(this.z * n2) / n2;
            }
        }
    }

    public final Vertex subtract(final float n) {
        return make(this.x - n, this.y - n, this.z - n);
    }

    public final Vertex subtract(final Vertex vertex) {
        if (vertex == null) {
            return make(this.x, this.y, this.z);
        }
        return make(this.x - vertex.x, this.y - vertex.y, this.z - vertex.z);
    }

    @Override
    public String toString() {
        return "(" + this.x + "," + this.y + "," + this.z + ")";
    }

    /**
     * Out-parameter form of the cross product; the result is written into vertex2.
     */
    public void crossProduct(final Vertex vertex, final Vertex vertex2) {
        vertex2.x = this.y * vertex.z - this.z * vertex.y;
        vertex2.y = this.z * vertex.x - this.x * vertex.z;
        vertex2.z = this.x * vertex.y - this.y * vertex.x;
    }

    /**
     * The methods from here on write their result into the last argument, which must be non-null.
     */
    public void add(final float n, final Vertex vertex) {
        vertex.x = this.x + n;
        vertex.y = this.y + n;
        vertex.z = this.z + n;
    }

    /**
     * A null operand leaves vertex2 untouched, whereas add(Vertex) returns a copy of this vertex.
     */
    public final void add(final Vertex vertex, final Vertex vertex2) {
        if (vertex == null) {
            return;
        }
        vertex2.x = this.x + vertex.x;
        vertex2.y = this.y + vertex.y;
        vertex2.z = this.z + vertex.z;
    }

    /**
     * Division by zero leaves the output untouched, whereas divide(float) returns a copy.
     */
    public final void divide(final float n, final Vertex vertex) {
        if (0.0f == n) {
            return;
        }
        vertex.x = this.x / n;
        vertex.y = this.y / n;
        vertex.z = this.z / n;
    }

    public final void multiply(final float n, final float n2, final float n3, final Vertex vertex) {
        vertex.x = this.x * n;
        vertex.y = this.y * n2;
        vertex.z = this.z * n3;
    }

    public final void multiply(final float n, final Vertex vertex) {
        vertex.x = this.x * n;
        vertex.y = this.y * n;
        vertex.z = this.z * n;
    }

    public final void multiply(final Vertex vertex, final Vertex vertex2) {
        if (vertex == null) {
            return;
        }
        vertex2.x = this.x * vertex.x;
        vertex2.y = this.y * vertex.y;
        vertex2.z = this.z * vertex.z;
    }

    public final void subtract(final float n, final Vertex vertex) {
        vertex.x = this.x - n;
        vertex.y = this.y - n;
        vertex.z = this.z - n;
    }

    /**
     * Unlike subtract(Vertex), this has no null check, so a null operand throws
     * NullPointerException.
     */
    public final void subtract(final Vertex vertex, final Vertex vertex2) {
        vertex2.x = this.x - vertex.x;
        vertex2.y = this.y - vertex.y;
        vertex2.z = this.z - vertex.z;
    }
}

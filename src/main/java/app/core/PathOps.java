/*
 * Declares a mutable path API: absolute and relative moves, lines, quadratic and cubic segments,
 * rectangles, appended paths, transforms, fill type, boolean operations between two paths, and
 * emptiness and convexity queries.
 */
package app.core;

public interface PathOps {
    /**
     * Shared constant that points at the single EmptyHolder instance.
     */
    public static final EmptyHolder EMPTY_PATH = EmptyHolder.INSTANCE;

    void addRect(BoundsRect rect);

    void addPath(PathOps path, long j);

    void close();

    void quadTo(float f, float f2, float f3, float f4);

    void rCubicTo(float f, float f2, float f3, float f4, float f5, float f6);

    void transform(TransformMatrix matrix);

    void translate(long j);

    void moveTo(float f, float f2);

    void cubicTo(float f, float f2, float f3, float f4, float f5, float f6);
    void setFillType(int i);

    void rLineTo(float f, float f2);
    int getFillType();

    void rQuadTo(float f, float f2, float f3, float f4);

    boolean op(PathOps path1, PathOps path2, int i);

    void lineTo(float f, float f2);

    void rMoveTo(float f, float f2);

    void rewind();
    void reset();
    boolean isConvex();
    boolean isEmpty();



    /**
     * Stateless holder type whose one INSTANCE backs EMPTY_PATH.
     */
    public static final class EmptyHolder {
        public static final EmptyHolder INSTANCE = new EmptyHolder();
    }
}

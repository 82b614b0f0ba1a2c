/*
 * Draws its children rotated by 90, 180 or 270 degrees and maps touches back into the children's
 * unrotated coordinates. Static transformations are turned on at construction, so during drawing
 * the framework asks getChildStaticTransformation for each child's matrix. That method applies the
 * rotation plus a translation that brings the result back on screen, and stores the inverse in
 * inverseMatrix. dispatchTouchEvent maps each event through that inverse before normal dispatch,
 * and onMeasure swaps width and height for quarter turns so the child is laid out for the rotated
 * space.
 */
package app.pelnerix;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.util.HashMap;

public class RotatedLayout extends FrameLayout {

    public static final int ROTATION_90 = 1;

    public static final int ROTATION_180 = 2;

    public static final int ROTATION_270 = 3;

    public static final int DEFAULT_ROTATION = ROTATION_270;

    /**
     * Inverse of the last applied child transformation; it stays identity until a child has been
     * transformed, so earlier touches pass through unchanged.
     */
    public Matrix inverseMatrix = new Matrix();

    /**
     * Reused buffer for one (x, y) pair so touch dispatch allocates nothing per event.
     */
    public float[] touchPoints = new float[2];

    /**
     * Holds one of the ROTATION_ constants; any other value leaves children unrotated, and only
     * the int constructor changes it from DEFAULT_ROTATION.
     */
    public int rotation = DEFAULT_ROTATION;

    /**
     * Stores a copy of each matrix after rotation, keyed by the matrix object, so a matrix that
     * already holds its rotated value is not rotated a second time.
     */
    public HashMap<Matrix, Matrix> matrixCache;

    public RotatedLayout(Context context) {
        super(context);
        initialize();
    }

    public RotatedLayout(Context context, int rotation) {
        super(context);
        this.rotation = rotation;
        initialize();
    }

    public RotatedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchPoints[0] = ev.getX();
        touchPoints[1] = ev.getY();
        // The event is changed in place before super sees it, so children receive coordinates in
        // their own unrotated frame.
        inverseMatrix.mapPoints(touchPoints);
        ev.setLocation(touchPoints[0], touchPoints[1]);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean getChildStaticTransformation(View child, Transformation t) {
        Matrix matrix = t.getMatrix();

        // When the matrix already equals its stored rotated copy, the method returns at once
        // instead of stacking another rotation on top.
        if (matrixCache.containsKey(matrix)) {
            if (matrix.equals(matrixCache.get(matrix))) {
                return true;
            }
        }

        switch (rotation) {
            case ROTATION_90: {
                int width = getWidth();
                // Rotating 90 degrees about the origin maps (x, y) to (-y, x); adding width gives
                // (width - y, x), so the child's top-left corner lands at (width, 0), this
                // layout's top-right.
                matrix.postRotate(90);
                matrix.postTranslate(width, 0);
            }
            break;

            case ROTATION_180: {
                int width = getWidth();
                int height = getHeight();
                matrix.postRotate(180);
                matrix.postTranslate(width, height);
            }
            break;

            case ROTATION_270: {
                int height = getHeight();
                matrix.postRotate(270);
                // Rotating 270 degrees maps (x, y) to (y, -x); adding height gives (y, height -
                // x), so the child's top-left corner lands at (0, height), this layout's
                // bottom-left.
                matrix.postTranslate(0, height);
            }
            break;
        }

        // The inverse is refreshed each time the rotation is applied, so touch mapping follows the
        // current width and height.
        matrix.invert(inverseMatrix);
        t.setTransformationType(Transformation.TYPE_MATRIX);
        matrixCache.put(matrix, new Matrix(matrix));
        return true;
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // Widens the dirty rectangle to this layout's whole drawing area, since the child reports
        // it in unrotated coordinates that do not match where it is drawn.
        getDrawingRect(dirty);
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidthMeasureSpec = widthMeasureSpec;
        int childHeightMeasureSpec = heightMeasureSpec;

        switch (rotation) {
            case ROTATION_90:
            case ROTATION_270: {
                // For a quarter turn the child gets this layout's height spec as its width and the
                // reverse, e.g. a 1080 x 1920 space is offered to the child as 1920 x 1080.
                childWidthMeasureSpec = heightMeasureSpec;
                childHeightMeasureSpec = widthMeasureSpec;
            }
            break;
        }
        measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);

        int widthSize = 0;
        int heightSize = 0;

        // Takes the largest measured width and the largest measured height over all children,
        // which may come from different children.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (widthSize < childWidth) {
                widthSize = childWidth;
            }
            if (heightSize < childHeight) {
                heightSize = childHeight;
            }
        }

        // From here the spec variables hold plain sizes; without an exact size, a quarter turn
        // makes this layout as wide as the tallest child and as tall as the widest child.
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST: {
                switch (rotation) {
                    case ROTATION_90:
                    case ROTATION_270: {
                        widthMeasureSpec = heightSize;
                    }
                    break;

                    default: {
                        widthMeasureSpec = widthSize;
                    }
                }
            }
            break;

            case MeasureSpec.EXACTLY: {
                widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
            }
            break;
        }

        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST: {
                switch (rotation) {
                    case ROTATION_90:
                    case ROTATION_270: {
                        heightMeasureSpec = widthSize;
                    }
                    break;

                    default: {
                        heightMeasureSpec = heightSize;
                    }
                }
            }
            break;

            case MeasureSpec.EXACTLY: {
                heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
            }
            break;
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    private void initialize() {
        matrixCache = new HashMap<Matrix, Matrix>();

        // Without this the framework never calls getChildStaticTransformation and children draw
        // unrotated.
        setStaticTransformationsEnabled(true);
    }
}

/*
 * An ImageView that lets the user drag a bitmap along one axis behind a fixed trimming rectangle,
 * stopping the image edge at the rectangle edge, and reports the covered area in bitmap pixels.
 * Touch deltas go to checkAndCommitTranslate, which clamps them against the cutting rectangle and
 * post-translates the shared matrix; updateMatrix then hands that matrix to the view. On release
 * after a recent move, a repeating task replays the last delta, decaying it each tick, as inertia.
 * onDraw strokes the border and grays out the image beyond it on the active axis.
 * setTrimmingBorder and setImageBitmap supply the rectangle and bitmap size these steps read.
 */
package jp.co.beltelio.np.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.co.beltelio.np.activity.R;

public class TrimmingImageView extends ImageView implements View.OnTouchListener {
    private static final String TAG = "NPL.TrimmingImageView";
    /**
     * Only these two values pass setMovingDirection; the default is vertical.
     */
    public static final int MOVING_DIRECTION_HORIZONTAL = 2;
    public static final int MOVING_DIRECTION_VERTICAL = 1;

    private static final boolean ENABLE_INERTIAL = true;
    private static final int INERTIAL_UPDATE_INTERVAL_MSEC = 10;
    private static final float INERTIAL_SPEED_DEC_RATIO = 0.9f;

    /**
     * A fling starts only if the finger was last moving less than this many milliseconds before
     * release.
     */
    private static final long INERTIAL_CANCEL_THRESHOLD_MSEC = 50;

    // Width of the trimming border in dp.
    private static final int TRIMMING_BORDER_WIDTH_DP = 9;

    /**
     * Single matrix read by touch handling, inertia, drawing and getTrimmingPosition; after
     * setInitMatrix it changes only by post-translation.
     */
    private Matrix mMatrix = new Matrix();
    private PointF mPreviousPoint = new PointF();
    /**
     * Delta of the last move event, reused as the fling velocity in pixels per tick.
     */
    private PointF mCurrentMovingVector = new PointF();

    private Paint mBorderPaint;
    private float mStrokeWidth;
    /**
     * Cutting rectangle inset by half the stroke width, so the stroke's outer edge falls on the
     * cutting edges.
     */
    private RectF mTrimmingBorderStrokeRect;
    private Paint mShaddowPaint;
    private RectF mTrimmingBorderCuttingRect;
    private int mBitmapWidth;
    private int mBitmapHeight;

    private int mCurrentDirection;

    /**
     * Times of the last two move events; zero means no move since the last release.
     */
    private long mLastMoveEventTime;
    private long mLastMinus1MoveEventTime;

    enum TouchMode {
        NONE,
        MOVE,
    }

    private TouchMode mCurrentTouchMode = TouchMode.NONE;

    private Runnable mInertialTask = new Runnable() {
        @Override
        public void run() {
            drawInertial();
        }
    };

    public TrimmingImageView(Context context) {
        this(context, null);
    }

    public TrimmingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimmingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // MATRIX scale type is required for setImageMatrix to position the image.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);

        mCurrentDirection = MOVING_DIRECTION_VERTICAL;

        int trimmingBorderColor = ContextCompat.getColor(context, R.color.trimmingBorderColor);
        int trimmingGrayOutColor = ContextCompat.getColor(context, R.color.trimmingGrayoutColor);
        float density = getResources().getDisplayMetrics().density;
        // For example, density 2.0 gives an 18 px stroke.
        mStrokeWidth = TRIMMING_BORDER_WIDTH_DP * density;

        mBorderPaint = new Paint();
        mBorderPaint.setColor(trimmingBorderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mStrokeWidth);

        mShaddowPaint = new Paint();
        mShaddowPaint.setColor(trimmingGrayOutColor);
        mShaddowPaint.setStyle(Paint.Style.FILL);

        mTrimmingBorderStrokeRect = null;
        mTrimmingBorderCuttingRect = null ;

        mBitmapWidth = 0;
        mBitmapHeight = 0;

        mLastMoveEventTime = 0;
        mLastMinus1MoveEventTime = 0;
    }

    public void setMovingDirection(int direction) {
        if (MOVING_DIRECTION_HORIZONTAL != direction && MOVING_DIRECTION_VERTICAL != direction) {
            throw new RuntimeException("unknown direction");
        }
        mCurrentDirection = direction;
    }

    private void startInertial() {
        if (!ENABLE_INERTIAL) return;
        // Each tick posts the next one, so inertia is a chain of single delayed posts on the
        // view's handler.
        postDelayed(mInertialTask, INERTIAL_UPDATE_INTERVAL_MSEC);
    }

    private void drawInertial() {
        // A new ACTION_DOWN sets MOVE, so a pending tick does nothing and the chain ends.
        if (mCurrentTouchMode == TouchMode.NONE) {
            mPreviousPoint.set(mPreviousPoint.x + mCurrentMovingVector.x, mPreviousPoint.y + mCurrentMovingVector.y);
            if (MOVING_DIRECTION_VERTICAL == mCurrentDirection) {
                checkAndCommitTranslate(0, mCurrentMovingVector.y);
            } else if (MOVING_DIRECTION_HORIZONTAL == mCurrentDirection) {
                checkAndCommitTranslate(mCurrentMovingVector.x, 0);
            }
            updateMovingVector();
            updateMatrix();
            // Reschedules only while some component is non-zero; checkAndCommitTranslate zeroes
            // the vector when an edge blocks movement.
            if (0.0f != mCurrentMovingVector.x || 0.0f != mCurrentMovingVector.y) {
                startInertial();
            }
        }
    }

    private void updateMovingVector() {
        // Example: y = 10 decays to 10 × 0.9^n; after 21 ticks it is about 1.09 and after 22 about
        // 0.98, which the test below snaps to zero, so the fling lasts about 220 ms.
        mCurrentMovingVector.set(mCurrentMovingVector.x * INERTIAL_SPEED_DEC_RATIO, mCurrentMovingVector.y * INERTIAL_SPEED_DEC_RATIO);

        if (-1.0f < mCurrentMovingVector.x && mCurrentMovingVector.x < 1.0f) {
            mCurrentMovingVector.x = 0.0f;
        }
        if (-1.0f < mCurrentMovingVector.y && mCurrentMovingVector.y < 1.0f) {
            mCurrentMovingVector.y = 0.0f;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Masking strips the pointer index so pointer down and up events match their cases.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // Moves with no preceding down are left unconsumed.
                if (mCurrentTouchMode == TouchMode.NONE) {
                    return false;
                }
                if (mCurrentTouchMode == TouchMode.MOVE) {
                    PointF currentPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                    float translateX = currentPoint.x - mPreviousPoint.x;
                    float translateY = currentPoint.y - mPreviousPoint.y;
                    if (MOVING_DIRECTION_VERTICAL == mCurrentDirection) {
                        checkAndCommitTranslate(0, translateY);
                    } else if (MOVING_DIRECTION_HORIZONTAL == mCurrentDirection) {
                        checkAndCommitTranslate(translateX, 0);
                    }
                    // Stores the raw delta on both axes, before clamping; inertia uses only the
                    // active axis.
                    mCurrentMovingVector = new PointF(currentPoint.x - mPreviousPoint.x, currentPoint.y - mPreviousPoint.y);
                    mPreviousPoint.set(currentPoint.x, currentPoint.y);
                    mLastMinus1MoveEventTime = mLastMoveEventTime;
                    mLastMoveEventTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Clearing the velocity keeps a tap from reusing the previous fling.
                mCurrentMovingVector.set(0, 0);
                mPreviousPoint.set(motionEvent.getX(), motionEvent.getY());
                mCurrentTouchMode = TouchMode.MOVE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // getX() reads pointer index 0, so the next move delta is measured from that
                // pointer's current position.
                mPreviousPoint.set(motionEvent.getX(), motionEvent.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any pointer ends the drag until the next ACTION_DOWN.
                mCurrentTouchMode = TouchMode.NONE;
                // With no move since the last release, as in a tap, no fling is considered.
                if (0 != mLastMoveEventTime) {
                    long stayTime = 0;
                    if (0 == mLastMinus1MoveEventTime) {
                        stayTime = System.currentTimeMillis() - mLastMoveEventTime;
                    } else {
                        // Measures from the midpoint of the last two moves, halving each before
                        // adding; moves at 1000 and 1016 ms released at 1030 give 1030 − 1008 = 22
                        // ms, below 50, so inertia starts.
                        stayTime = System.currentTimeMillis() - (mLastMoveEventTime/2 + mLastMinus1MoveEventTime/2);
                    }
                    Log.i(TAG, "stay time: " + stayTime + " msec");
                    if (stayTime < INERTIAL_CANCEL_THRESHOLD_MSEC) {
                        startInertial();
                    } else {
                        Log.i(TAG, "cancel inertial");
                    }
                }
                // Resetting makes the next gesture need a fresh move before it can fling.
                mLastMoveEventTime = 0;

                break;
        }
        updateMatrix();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != mTrimmingBorderStrokeRect) {
            canvas.drawRect(mTrimmingBorderStrokeRect, mBorderPaint);
        }

        // Mapping the bitmap's top-left and bottom-right corners gives the image's current bounds
        // in view coordinates; before setImageBitmap both corners map from (0, 0).
        Matrix currentMatrix = getCurrentMatrix();
        float[] src = new float[] {0, 0, mBitmapWidth, mBitmapHeight};
        float[] result = new float[src.length];
        currentMatrix.mapPoints(result, src);

        float imageLeft = result[0];
        float imageTop = result[1];
        float imageRight = result[2];
        float imageBottom = result[3];

        if (null != mTrimmingBorderCuttingRect) {
            // draw shadow
            if (MOVING_DIRECTION_VERTICAL == mCurrentDirection) {
                // Shades the part of the image above the cutting rectangle, from x = 0 to the
                // rectangle's right edge.
                if (imageTop < mTrimmingBorderCuttingRect.top) {
                    canvas.drawRect(0, imageTop, mTrimmingBorderCuttingRect.right, mTrimmingBorderCuttingRect.top, mShaddowPaint);
                }

                if (mTrimmingBorderCuttingRect.bottom < imageBottom) {
                    canvas.drawRect(0, mTrimmingBorderCuttingRect.bottom, mTrimmingBorderCuttingRect.right, imageBottom, mShaddowPaint);
                }
            } else {
                // Horizontal mode shades left and right of the cutting rectangle, from y = 0 to
                // its bottom edge.
                if (imageLeft < mTrimmingBorderCuttingRect.left) {
                    canvas.drawRect(imageLeft, 0, mTrimmingBorderCuttingRect.left, mTrimmingBorderCuttingRect.bottom, mShaddowPaint);
                }
                if (mTrimmingBorderCuttingRect.right < imageRight) {
                    canvas.drawRect(mTrimmingBorderCuttingRect.right, 0, imageRight, mTrimmingBorderCuttingRect.bottom, mShaddowPaint);
                }
            }
        }
    }

    /**
     * Sets the trimming area; the border is drawn inside its edges.
     * @param trimmingBorderRect trimming area in view coordinates
     */
    public void setTrimmingBorder(RectF trimmingBorderRect) {
        // Keeps the caller's RectF reference, so later changes to it alter the cutting area but
        // not the stroke rectangle computed below.
        mTrimmingBorderCuttingRect = trimmingBorderRect;
        // Example: stroke 18 px and area (0, 100, 720, 820) give a stroke rectangle (9, 109, 711,
        // 811), so the 18 px line spans 0 to 18 on the left edge.
        float halfStrokeWidth = mStrokeWidth/2;
        mTrimmingBorderStrokeRect = new RectF(
                trimmingBorderRect.left + halfStrokeWidth,
                trimmingBorderRect.top + halfStrokeWidth,
                trimmingBorderRect.right - halfStrokeWidth,
                trimmingBorderRect.bottom - halfStrokeWidth);
    }

    private void updateMatrix() {
        setImageMatrix(getCurrentMatrix());
    }

    public Matrix getCurrentMatrix() {
        return mMatrix;
    }

    public void setInitMatrix(Matrix matrix) {
        // Concatenates onto the current matrix, so repeated calls compose rather than replace.
        mMatrix.postConcat(matrix);
    }

    public void checkAndCommitTranslate(float translateX, float translateY) {
        Matrix currentMatrix = getCurrentMatrix();
        // Exactly one axis must be non-zero; a diagonal or zero delta is ignored without touching
        // the vector.
        if (0.0f != translateX && 0.0f == translateY) {
            if (0.0f < translateX) {
                float[] src = new float[] {0, 0};
                float[] result = new float[src.length];
                currentMatrix.mapPoints(result, src);
                // Moving right is capped so the image's left edge stops at the cutting left edge:
                // image left at −50 and cut left at 0 give diff 50, so a drag of 80 becomes 50.
                float diff = mTrimmingBorderCuttingRect.left - result[0];
                if (translateX > diff) {
                    translateX = diff;
                }
            } else {
                float[] src = new float[] {mBitmapWidth, 0};
                float[] result = new float[src.length];
                currentMatrix.mapPoints(result, src);
                // Moving left is capped so the image's right edge stops at the cutting right edge:
                // image right 800 and cut right 720 give diff −80, so a drag of −100 becomes −80.
                float diff = mTrimmingBorderCuttingRect.right - result[0];
                if (translateX < diff) {
                    translateX = diff;
                }
            }
        } else if (0.0f == translateX && 0.0f != translateY) {
            if (0.0f < translateY) {
                float[] src = new float[] {0, 0};
                float[] result = new float[src.length];
                currentMatrix.mapPoints(result, src);
                // Same rule vertically, using the mapped top edge of the bitmap against the
                // cutting top.
                float diff = mTrimmingBorderCuttingRect.top - result[1];
                if (translateY > diff) {
                    translateY = diff;
                }
            } else {
                float[] src = new float[] {0, mBitmapHeight};
                float[] result = new float[src.length];
                currentMatrix.mapPoints(result, src);
                // Uses the mapped bottom edge of the bitmap against the cutting bottom.
                float diff = mTrimmingBorderCuttingRect.bottom - result[1];
                if (translateY < diff) {
                    translateY = diff;
                }
            }
        } else {
            // no op
            return;
        }

        // A delta clamped to zero means the image sits at an edge, so the velocity is cleared and
        // inertia stops.
        if (0.0f == translateX && 0.0f == translateY) {
            mCurrentMovingVector.x = 0.0f;
            mCurrentMovingVector.y = 0.0f;
        } else {
            mMatrix.postTranslate(translateX, translateY);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // These sizes drive edge clamping and the shading bounds; before this call they stay zero.
        mBitmapWidth = bitmap.getWidth();
        mBitmapHeight = bitmap.getHeight();
    }

    public RectF getTrimmingPosition() {
        RectF result = new RectF();

        Matrix inverseMatrix = new Matrix();
        // A singular matrix, such as one with zero scale, cannot be inverted, so this throws.
        if (!getCurrentMatrix().invert(inverseMatrix)) {
            throw new RuntimeException("can not convert to inverse matrix");
        }

        float[] src = new float[] {mTrimmingBorderCuttingRect.left, mTrimmingBorderCuttingRect.top, mTrimmingBorderCuttingRect.right, mTrimmingBorderCuttingRect.bottom};
        float[] dest = new float[src.length];
        // Maps the cutting corners back into bitmap pixels: with scale 2 and translation (0,
        // −200), area (0, 100, 720, 820) becomes (0, 150, 360, 510).
        inverseMatrix.mapPoints(dest, src);
        result.left = dest[0];
        result.top = dest[1];
        result.right = dest[2];
        result.bottom = dest[3];

        return result;
    }

    private String getEventName(int motionCode) {
        // Maps the five handled action codes to readable labels for logging; any other code gets a
        // generic label.
        switch (motionCode) {
            case MotionEvent.ACTION_DOWN:
                return "MotionEvent.ACTION_DOWN";
            case MotionEvent.ACTION_UP:
                return "MotionEvent.ACTION_UP";
            case MotionEvent.ACTION_MOVE:
                return "MotionEvent.ACTION_MOVE";
            case MotionEvent.ACTION_POINTER_DOWN:
                return "MotionEvent.ACTION_POINTER_DOWN";
            case MotionEvent.ACTION_POINTER_UP:
                return "MotionEvent.ACTION_POINTER_UP";
            default:
                return "unknown event";
        }
    }
}

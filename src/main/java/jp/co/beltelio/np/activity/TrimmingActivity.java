/*
 * Shows a photo named by the intent's "imagePath" extra and lets the user move a crop frame over
 * it, then returns the chosen region in the original image's pixel coordinates as result extras.
 * onCreate reads the path, builds a PhotoImage, sets the frame's moving direction from the image
 * orientation and restores a saved matrix and scale if present. Layout waits for the first window
 * focus, when the area size is known; the bitmap is then decoded on an IO thread and, back on the
 * main thread, the matrix and frame are set and the decide button is enabled. mScaleByOriginal
 * links displayed-bitmap pixels to original pixels, and mRestoredMatrix carries the view matrix
 * across recreation.
 */
package jp.co.beltelio.np.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import jp.co.beltelio.np.dialog.NPProgressDialog;
import jp.co.beltelio.np.util.AbstractNPDisposableObserver;
import jp.co.beltelio.np.util.PhotoImage;
import jp.co.beltelio.np.util.PrintSetting;
import jp.co.beltelio.np.view.TrimmingImageView;

/**
 * Trimming Activity
 * When click text "Yes", return position of trimming to previous Activity by storing it in Intent.
 *
 */
public class TrimmingActivity extends NPActivity {

    private static final String TAG = "NPL.TrimmingActivity";

    /* trimming border long side relative to the ImageView short side */
    public static final float TRIMMING_BORDER_RATIO = 1.4f;

    /* ImageView Landscape 16:9, Portrate 9:16 */
    private static final float INITIAL_IMAGEVIEW_RATIO = 0.5625f;

    /* return parameters in intent, key name */
    public static final String EXTRAS_TRIMMING_X = "extras_crop_x";
    public static final String EXTRAS_TRIMMING_Y = "extras_crop_y";
    public static final String EXTRAS_TRIMMING_WIDTH = "extras_crop_width";
    public static final String EXTRAS_TRIMMING_HEIGHT = "extras_crop_height";
    
    /**
     * Bundle key holding the nine matrix values saved in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String STATE_LAST_MATRIX = "state_last_matrix";
    /**
     * Bundle key for mScaleByOriginal, saved and restored together with the matrix.
     */
    public static final String STATE_SCALE_BY_ORIGINAL = "state_scale_by_original";

    /* views */
    private ViewGroup mImageArea;
    private TrimmingImageView mImageView;
    private Button mButtonDecide;

    /**
     * Guards onWindowFocusChanged so that the layout and image loading run once, on the first
     * focus gain.
     */
    private boolean mIsShowingImage;
    /* image loading, disposed once it has ended */
    private AbstractNPDisposableObserver mImageLoading;

    /* target image and trimming setting */
    private PhotoImage mTargetImage;
    /**
     * Displayed bitmap long side divided by original long side; remains 1.0 until
     * setupTrimmingMatrix runs or a saved value is restored.
     */
    private float mScaleByOriginal = 1.0f;

    /**
     * Null on a fresh start; set from saved state or by setupTrimmingMatrix, and
     * onSaveInstanceState writes state only when it is non-null.
     */
    private Matrix mRestoredMatrix;

    /**
     * Passed back unchanged in the result so the caller can match it to the image.
     */
    private Uri mTargetUri;
    private String mTargetPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which comes next.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.i(TAG, "onCreate()");
        setContentView(R.layout.trimming);
        mIsShowingImage = false;

        mButtonDecide = (Button) findViewById(R.id.button_yes);
        // Kept disabled until a bitmap is shown, so the click handler never runs without a
        // trimming position.
        mButtonDecide.setEnabled(false);
        mButtonDecide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /* get returned content.
                 * - return parameter are relative coordinates of left-top point and right-bottom point
                 */
                // disable button to prevent a second decision
                mButtonDecide.setEnabled(false);

                RectF trimming = mImageView.getTrimmingPosition();
                // Dividing by mScaleByOriginal maps the frame back to original pixels, and adding
                // 0.5 before truncation rounds, e.g. left 100 at scale 0.25 gives x 400.
                int x = (int) ((trimming.left / mScaleByOriginal) + 0.5f);
                int y = (int) ((trimming.top / mScaleByOriginal) + 0.5f);
                int w = (int) (((trimming.right - trimming.left) / mScaleByOriginal) + 0.5f);
                int h = (int) (((trimming.bottom - trimming.top) / mScaleByOriginal) + 0.5f);
                Log.i(TAG, "trimming point x: " + x + ", y: " + y + ", w: "+ w + ", h: " + h);

                /* if too small image, size change to 352*/
                if (mTargetImage.isLandscape()) {
                    // A too-narrow landscape crop is widened to PrintSetting.MIN_LONGSIDE; if x
                    // plus that minimum passes the long side L, x becomes L minus the minimum so
                    // the region ends at the image edge.
                    if (w < PrintSetting.MIN_LONGSIDE) {
                        // if too big size, keep using size, move x to appropriate point
                        if (mTargetImage.getLongSide() < (x + PrintSetting.MIN_LONGSIDE)) {
                            x = mTargetImage.getLongSide() - PrintSetting.MIN_LONGSIDE;
                        }
                        w = PrintSetting.MIN_LONGSIDE;
                    }
                }
                else {
                    // Portrait images apply the same widening and shifting to h and y.
                    if (h < PrintSetting.MIN_LONGSIDE) {
                        if (mTargetImage.getLongSide() < (y + PrintSetting.MIN_LONGSIDE)) {
                            y = mTargetImage.getLongSide() - PrintSetting.MIN_LONGSIDE;
                        }
                        h = PrintSetting.MIN_LONGSIDE;
                    }
                }
                
                /* store result to intent */
                Intent data = new Intent();
                data.setData(mTargetUri);
                data.putExtra("imagePath", mTargetPath);
                data.putExtra(EXTRAS_TRIMMING_X, x);
                data.putExtra(EXTRAS_TRIMMING_Y, y);
                data.putExtra(EXTRAS_TRIMMING_WIDTH, w);
                data.putExtra(EXTRAS_TRIMMING_HEIGHT, h);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mImageArea = (ViewGroup)findViewById(R.id.image_area);
        mImageView = (TrimmingImageView) findViewById(R.id.image_trimming);
        mImageView.setVisibility(View.INVISIBLE);

        mTargetUri = getIntent().getData();
        mTargetPath = getIntent().getStringExtra("imagePath");

        
        // Without a path nothing can be loaded, so the activity fails at once with a
        // RuntimeException.
        if (null == mTargetPath) {
            throw new RuntimeException("must set PATH to intent");
        }
        
        mTargetImage = new PhotoImage(mTargetPath);
        // Landscape images move horizontally under the frame and portrait images vertically,
        // matching the frame placement in setupTrimmingBorder.
        if (mTargetImage.isLandscape()) {
            mImageView.setMovingDirection(TrimmingImageView.MOVING_DIRECTION_HORIZONTAL);
        }
        else {
            mImageView.setMovingDirection(TrimmingImageView.MOVING_DIRECTION_VERTICAL);
        }

        // check saved trimming matrix
        mRestoredMatrix = null;
        // The saved matrix is used instead of a new one in the loading observer, and the saved
        // scale keeps the returned coordinates consistent with it.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_LAST_MATRIX)) {
            Log.i(TAG, "restore matrix and scale from savedInstanceState");
            float [] values = savedInstanceState.getFloatArray(STATE_LAST_MATRIX);
            mRestoredMatrix = new Matrix();
            mRestoredMatrix.setValues(values);
            mScaleByOriginal = savedInstanceState.getFloat(STATE_SCALE_BY_ORIGINAL);
        }
        
        // Closes any progress dialog that is still showing when this screen opens.
        NPProgressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause()");
    }

    @Override
    protected void onDestroy() {
        // Disposes the loading subscription so its callbacks do not touch views after destruction.
        disposeImageLoading(mImageLoading);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i(TAG, "onWindowFocusChanged()");

        // The area's size is only available after layout, so loading waits for focus; the flag
        // stops later focus changes from reloading.
        if (hasFocus && !mIsShowingImage) {
            mIsShowingImage = true;

            /* get ImageViewArea layout size */
            int widthArea = mImageArea.getWidth();
            int heightArea = mImageArea.getHeight();
            
            /* ImageView change to 16:9 (landscape) or 9:16 (portrait) size */
            ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
            // Landscape fills the width and sets height to 0.5625 of it, e.g. 1080 wide gives 607;
            // portrait fills the height, e.g. 1600 high gives 900 wide.
            if (mTargetImage.isLandscape()) {
                lp.width = widthArea;
                lp.height = (int)(INITIAL_IMAGEVIEW_RATIO * widthArea);
            }
            else {
                lp.width = (int)(INITIAL_IMAGEVIEW_RATIO * heightArea);
                lp.height = heightArea;
            }

            /* start image loading task */
            imageLoadingTask(widthArea, heightArea, lp.width, lp.height);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState()");
        
        // The view's current matrix is saved once the image is shown, keeping the user's moves;
        // before that, the restored or created matrix is saved unchanged.
        if (mRestoredMatrix != null) {
            Log.i(TAG, "save matrix and scale to savedInstanceState");
            float [] values = new float[9];
            if (mButtonDecide.isEnabled()) {
                mImageView.getImageMatrix().getValues(values);
            }
            else {
                mRestoredMatrix.getValues(values);
            }
            outState.putFloatArray(STATE_LAST_MATRIX, values);
            outState.putFloat(STATE_SCALE_BY_ORIGINAL, mScaleByOriginal);
        }
    }


    /**
     * image loading task.
     * RxJava2.
     * @param widthArea
     * @param heightArea
     * @param widthImageView
     * @param heightImageView
     */
    private void imageLoadingTask(final int widthArea, final int heightArea, final int widthImageView, final int heightImageView) {

        // Dismissed in both onNext and onError below.
        NPProgressDialog.show(this);

        AbstractNPDisposableObserver observer = new AbstractNPDisposableObserver(){

            @Override
            public void onNext(Object b) 
            {
                // A null item means the image was invalid, since subscribe emits null in that
                // case.
                if (b != null) {
                    Bitmap bitmap = (Bitmap)b;
                    // if just invoked, make new matrix
                    if (mRestoredMatrix == null) {
                        // A fresh start builds a centred matrix; a recreated activity reuses the
                        // restored one as both the initial and current matrix.
                        setupTrimmingMatrix(widthArea, heightArea, widthImageView, heightImageView, bitmap);
                    }
                    else {
                        // if restored , use restored matrix
                        mImageView.setInitMatrix(mRestoredMatrix);
                        mImageView.setImageMatrix(mRestoredMatrix);
                    }
                    // The frame is placed from the view size before the bitmap is set and the view
                    // becomes visible.
                    setupTrimmingBorder(widthImageView, heightImageView);
                    mImageView.setImageBitmap(bitmap);
                    mImageView.setVisibility(View.VISIBLE);
                    
                    mButtonDecide.setEnabled(true);
                }
                else {
                    showErrorMessage(R.string.not_valid_error_message);
                }
                NPProgressDialog.dismiss();
                // The source emits one item and never completes, so the observer disposes itself
                // after handling it.
                dispose();
            }

            @Override
            public void onError(Throwable e) {
                showErrorMessage(R.string.not_valid_error_message);
                NPProgressDialog.dismiss();
                dispose();
            }
        };
        mImageLoading = observer;

        // Decoding runs on the IO scheduler and results are delivered on the main thread, where
        // the views are updated.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            public void subscribe(ObservableEmitter<Bitmap> e) 
            {
                if (mTargetImage != null && mTargetImage.isValid()) {
                    if (mTargetImage.isLandscape()) {
                        // The view's height is passed for landscape images and its width for
                        // portrait images, i.e. the view's short side in both cases.
                        Bitmap bitmap = mTargetImage.getBitmap(heightImageView);
                        e.onNext(bitmap);
                    }
                    else {
                        Bitmap bitmap = mTargetImage.getBitmap(widthImageView);
                        e.onNext(bitmap);
                    }
                }
                else {
                    e.onNext(null);
                }
            }})
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
    }
    

    /**
     * set trimming border
     *  - landscape image: border spans the view height, centered horizontally
     *  - portrait image: border spans the view width, centered vertically
     * 
     * @param viewWidth
     * @param viewHeight
     */
    private void setupTrimmingBorder(int viewWidth, int viewHeight)
    {
        /* trimming border long side is TRIMMING_BORDER_RATIO times the view short side */
        RectF rectBorder = new RectF();
        if (mTargetImage.isLandscape()) {
            // The frame's long side is 1.4 times the view's short side, e.g. a 1080x607 view gives
            // a frame 849.8 wide with left edge (1080 - 849.8) / 2 = 115.1.
            float sizeBorder = (float)viewHeight * TRIMMING_BORDER_RATIO;
            rectBorder.top = 0;
            rectBorder.left = (viewWidth - sizeBorder) / 2.0f;
            rectBorder.right = rectBorder.left + sizeBorder;
            rectBorder.bottom = rectBorder.top + viewHeight;
            mImageView.setTrimmingBorder(rectBorder);
        }
        else {
            float sizeBorder = (float)viewWidth * TRIMMING_BORDER_RATIO;
            rectBorder.top = (viewHeight - sizeBorder) / 2.0f;
            rectBorder.left = 0;
            rectBorder.right = rectBorder.left + viewWidth;
            rectBorder.bottom = rectBorder.top + sizeBorder;
            mImageView.setTrimmingBorder(rectBorder);
        }
    }


    /**
     * initalized matrix and set to imageview
     * 
     * @param widthArea image area width
     * @param heightArea image area height
     * @param widthImageView imageview layout width
     * @param heightImageView imageview layout height
     * @param bitmap image bitmap
     */
    private void setupTrimmingMatrix(int widthArea, int heightArea, int widthImageView, int heightImageView, Bitmap bitmap)
    {
        Matrix m = new Matrix();
        /* center into screen. note: inputimage is must valid and fixed before */
        if (mTargetImage.isLandscape()) {
            int widthBitmap = bitmap.getWidth();
            int heightBitmap = bitmap.getHeight();
            
            // The scale is bitmap width over original long side, e.g. 1024 over 4096 gives 0.25;
            // the bitmap is scaled to the view height and centred horizontally.
            mScaleByOriginal = (float)widthBitmap / (float)mTargetImage.getLongSide();
            float scale = (float)heightImageView / (float)heightBitmap;
            
            m.postScale(scale, scale);
            m.postTranslate(((float)widthImageView - ((float)widthBitmap * scale)) / 2.0f, 0);
        }
        else {
            int widthBitmap = bitmap.getWidth();
            int heightBitmap = bitmap.getHeight();
            
            // Portrait uses the bitmap height over the original long side, scales to the view
            // width and centres vertically.
            mScaleByOriginal = (float)heightBitmap / (float)mTargetImage.getLongSide();
            float scale = (float)widthImageView / (float)widthBitmap;
            
            m.postScale(scale, scale);
            m.postTranslate(0, ((float)heightImageView - ((float)heightBitmap * scale)) / 2.0f);
        }
        
        // Storing the matrix in mRestoredMatrix gives onSaveInstanceState a value to save.
        mImageView.setInitMatrix(m);
        mImageView.setImageMatrix(m);
        mRestoredMatrix = m;        
    }

}

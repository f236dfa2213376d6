/*
 * Shows the caller's image inside a colored margin with a 1-pixel border; on confirm, it returns
 * the same URI and path to the caller with RESULT_OK. The framed bitmap is built on an IO thread
 * at the first window focus, sized from the image area's measured width and height. It reaches the
 * main thread through an RxJava observer that sets the ImageView and enables the decide button.
 * Along the margin axis, the canvas is 1.4 times the photo's fitted side, with the photo centered
 * on it.
 */
package jp.co.beltelio.np.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import jp.co.beltelio.np.dialog.NPProgressDialog;
import jp.co.beltelio.np.util.AbstractNPDisposableObserver;
import jp.co.beltelio.np.util.PhotoImage;

/**
 * 選択した画像にフチがつくイメージの表示画面です
 */
public class PreviewMarginActivity extends NPActivity {
    private static final String TAG = "PreviewMarginActivity";

    /**
     * 写真にフチをつける比率
     */
    public static final float MARGIN_PHOTO_RATIO = 1.4f;

    /** 決定ボタン */
    private Button mButtonDecide;

    private ImageView mImageView;

    private ViewGroup mImageArea;

    /** 選択した画像のファイルパス */
    private String mTargetPath;

    /** 選択した画像 */
    private PhotoImage mTargetImage;

    /** 選択した画像のUri */
    private Uri mTargetUri;

    /** 画像を表示済みかどうか */
    private boolean mIsShowingImage;

    /** 画像の読み込み（終われば破棄済み） */
    private AbstractNPDisposableObserver mImageLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルバーを非表示
        setContentView(R.layout.preview_margin);
        mIsShowingImage = false;

        // 決定ボタン
        mButtonDecide= (Button) findViewById(R.id.button_yes);
        mButtonDecide.setEnabled(false);
        mButtonDecide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once, so a second tap cannot set the result again before finish.
                mButtonDecide.setEnabled(false);
                Intent data = new Intent();
                data.setData(mTargetUri);
                data.putExtra("imagePath", mTargetPath);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mImageArea = (ViewGroup) findViewById(R.id.image_area);
        mImageView = (ImageView) findViewById(R.id.image_padding);

        mTargetUri = getIntent().getData();// 選択した画像URIを取得
        mTargetPath = getIntent().getStringExtra("imagePath");

        // The "imagePath" extra is required, and without it the activity fails at once with a
        // RuntimeException. The URI may be null and is returned as it is.
        if (mTargetPath == null) {
            throw new RuntimeException("must set PATH to intent");
        }
        mTargetImage = new PhotoImage(mTargetPath);
        // NPProgressDialog is used statically: it is dismissed here and shown again when loading
        // starts.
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
        // Hands the last load observer to disposeImageLoading before the activity is destroyed;
        // the observer also disposes itself once it receives a result.
        disposeImageLoading(mImageLoading);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i(TAG, "onWindowFocusChanged()");
        // Picture画面を表示後、もう一回Picture画面をしないように
        if (hasFocus && !mIsShowingImage) {
           mIsShowingImage = true;

           // The image area's size is read here because it has been measured by the time the
           // window first gains focus; the flag stops later focus changes from loading again.
           imageLoadingTask(mImageArea.getWidth(), mImageArea.getHeight());
        }
    }

    private void imageLoadingTask(final int areaWidth, final int areaHeight) {
        NPProgressDialog.show(this);

        // The observer disposes itself after its first item or error and does not rely on
        // onComplete, which the source never sends.
        AbstractNPDisposableObserver observer = new AbstractNPDisposableObserver() {
            @Override
            public void onNext(Object bitmap) {
                if (bitmap != null) {
                    mImageView.setImageBitmap((Bitmap) bitmap);
                    mButtonDecide.setEnabled(true);
                }else{
                    showErrorMessage(R.string.not_valid_error_message);
                }
                NPProgressDialog.dismiss();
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
        Observable
                .create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        Bitmap bitmap = makePreviewBitmap(areaWidth, areaHeight);
                        // RxJava 2 emitters refuse null items, so a null bitmap reaches the
                        // observer as onError. Both paths show the same message.
                        emitter.onNext(bitmap);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private Bitmap makePreviewBitmap(int areaWidth, int areaHeight) {
        try {
            if (mTargetImage != null && mTargetImage.isValid()) {
                Bitmap selectedImage;

                // Landscape images are loaded against the area height and others against the area
                // width; the loaded bitmap's size sets the scale below.
                if (mTargetImage.isLandscape()) {
                    Bitmap margedImage = mTargetImage.getBitmap(areaHeight);
                    int originalWImage = margedImage.getWidth();
                    float originalHImage = margedImage.getHeight();

                    // 余白を付け足すと共に、表示領域に収まるよう縮尺を決める

                    float screenRatioW = areaWidth / (originalHImage * MARGIN_PHOTO_RATIO);
                    // originalHImage is a float, so both ratios use float division. The smaller
                    // ratio keeps both the canvas width (1.4 times the scaled height) and the
                    // scaled height inside the area. Example: an area of 1000x600 and an image of
                    // 600x500 give 1000/700 = 1.43 and 600/500 = 1.2. The scale is therefore 1.2,
                    // the canvas is 840x600, and the 720-wide photo starts at x = 60.
                    float screenRatioH = areaHeight / originalHImage;
                    float screenRatioMin = screenRatioW > screenRatioH ? screenRatioH : screenRatioW;

                    float resizeHImage = originalHImage * screenRatioMin;
                    int canvasW = (int) (resizeHImage * MARGIN_PHOTO_RATIO);
                    // The cast applies to the difference before halving, so an odd gap loses one
                    // pixel to integer division; (840 - 720) / 2 gives 60.
                    int imageX = (int) (canvasW - originalWImage * screenRatioMin) / 2;

                    selectedImage = addMargin(margedImage, canvasW, (int) resizeHImage, imageX, 0, screenRatioMin);
                    // addMargin draws the source into a new bitmap, so the loaded bitmap is
                    // recycled once the framed copy exists.
                    margedImage.recycle();
                } else {
                    Bitmap margedImage = mTargetImage.getBitmap(areaWidth);
                    int originalWImage = margedImage.getWidth();
                    int originalHImage = margedImage.getHeight();

                    // 余白を付け足すと共に、表示領域に収まるよう縮尺を決める
                    float screenRatioW = areaWidth / (float) originalWImage;
                    // Mirrors the landscape case, with the canvas height set to 1.4 times the
                    // scaled width. Example: an area of 600x1000 and an image of 500x600 give
                    // 600/500 = 1.2 and 1000/700 = 1.43. The scale is 1.2, the canvas is 600x840,
                    // and the 720-high photo starts at y = 60.
                    float screenRatioH = areaHeight / (originalWImage * MARGIN_PHOTO_RATIO);
                    float screenRatioMin = screenRatioW > screenRatioH ? screenRatioH : screenRatioW;

                    float resizeWImage = originalWImage * screenRatioMin;
                    int canvasH = (int) (resizeWImage * MARGIN_PHOTO_RATIO);
                    int imageY = (int) (canvasH - originalHImage * screenRatioMin) / 2;

                    selectedImage = addMargin(margedImage, (int) resizeWImage, canvasH, 0, imageY, screenRatioMin);
                    margedImage.recycle();
                }
                return selectedImage;
            } else {
                return null;
            }
        } catch (NullPointerException e) {
            // A null image, an invalid one, or a NullPointerException while loading all give null,
            // which the observer turns into the not_valid_error_message.
            return null;
        }
    }

    /**
     * Builds a canvasW by canvasH bitmap in the source's config and fills it with the margin
     * color. It then draws the source scaled and moved by (x, y), and outlines the edge in the
     * border color.
     */
    private Bitmap addMargin(Bitmap src, int canvasW, int canvasH, int x, int y , float scale) {
        int canvasColor = ContextCompat.getColor(this, R.color.previewMarginColor);
        int lineColor = ContextCompat.getColor(this, R.color.previewMarginBorderColor);

        Bitmap canvas = Bitmap.createBitmap(canvasW, canvasH, src.getConfig());
        Canvas blendCanvas = new Canvas(canvas);
        blendCanvas.drawColor(canvasColor); // 余白の色

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Translating after scaling keeps x and y in canvas pixels instead of scaling them too.
        matrix.postTranslate(x, y); // 表示画像の位置を移動する
        blendCanvas.drawBitmap(src, matrix, new Paint());

        // 外枠の線
        Paint paint = new Paint();
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // The rectangle ends at canvasW - 1 and canvasH - 1, so the right and bottom lines fall on
        // the last column and row inside the bitmap.
        blendCanvas.drawRect(0, 0, canvasW - 1, canvasH - 1, paint);

        return canvas;
    }
}

/*
 * Previews the first page of a PDF inside the upload tab and lets the user confirm it. Its input
 * comes from the static NPActivity.pDataInfo, not from the intent, and the path is taken from the
 * first file in it. The view is sized and the PDF loaded on the first window focus, when the
 * view's height is known. The decide button stays disabled until then and is disabled again on a
 * load error. Decide moves the tab to TextPrintSettingDetailActivity, back returns it to
 * UploadTextActivity, and both finish this activity.
 */
package jp.co.beltelio.np.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.util.MakePdfUtil;

/**
 * PDFプレビュー画面です
 */
public class PdfPreviewActivity extends NPActivity {

    /** 決定ボタン */
    private Button mButtonDecide;

    private static final String TAG = "PdfPreviewActivity";

    /** PDFViewタグ */
    private PDFView pdfView;

    /** PDFViewを1回しか表示しないようにするフラグ */
    private boolean isShowingPdf = false;

    /** PDFファイルのフルパス */
    private String pdfFilePath;

    /** UploadIntentInfoのインスタンス */
    private UploadIntentInfo dataInfo = null;

    /** 印刷アップロードActivity */
    private PrintUploadActivity printUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルバーを非表示
        setContentView(R.layout.pdf_preview);

        // pDataInfo must be set before this activity starts; if it is null, the next line throws.
        dataInfo = NPActivity.pDataInfo;
        printUpload = (PrintUploadActivity) dataInfo.getTabHost();
        pdfView = (PDFView) findViewById(R.id.pdf_view);

        // Only the first file is previewed; an empty file list throws IndexOutOfBoundsException.
        pdfFilePath = dataInfo.getFiles().get(0).getPath();

        // 決定ボタン
        mButtonDecide = (Button) findViewById(R.id.button_yes);
        mButtonDecide.setEnabled(false);
        mButtonDecide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NPIntent npIntent = new NPIntent(printUpload, TextPrintSettingDetailActivity.class);
                // Marks the info as coming from the menu before it is handed to the settings
                // screen.
                dataInfo.setComeFromMenu(true);
                npIntent.setIntentInfo(dataInfo);
                printUpload.setTabHostTabContent(NPConstants.INDEX_UPLOAD, npIntent);
                finish();
            }
        });

        new File(pdfFilePath).exists();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flag makes the sizing and the load run once; later focus gains, for example after a
        // dialog closes, do nothing.
        if (hasFocus && !isShowingPdf) {
            /** pdfViewのlayoutParams保持用 */
            RelativeLayout.LayoutParams layoutParams;

            isShowingPdf = true;
            /**
             * 縦幅を基準にし、A4の縦横比(595:842)で横幅を決める。
             */
            layoutParams = (RelativeLayout.LayoutParams) pdfView.getLayoutParams();
            layoutParams.height = pdfView.getHeight();
            // The multiplication comes before the integer division, so the result is truncated
            // only once. With a height of 1684 and the 595:842 ratio, the width is 1190.
            layoutParams.width = pdfView.getHeight() * MakePdfUtil.A4_WIDTH / MakePdfUtil.A4_HEIGHT;
            pdfView.setLayoutParams(layoutParams);

            // The button is enabled as soon as loading starts; NPOnErrorListener turns it off
            // again if the file cannot be rendered.
            mButtonDecide.setEnabled(true);

            pdfView.fromFile(new File(pdfFilePath))
                    .pages(0) // 1枚目しか表示しない
                    .enableSwipe(false)
                    .swipeHorizontal(false)
                    .enableDoubletap(false)
                    .defaultPage(0)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .scrollHandle(null)
                    .onRender(new NPOnRenderListener())          // イベントリスナー登録
                    .onError(new NPOnErrorListener())
                    .enableAntialiasing(false)
                    .load();
        }
    }

    /** 「戻る」ボタンが押下されたときに呼ばれます。 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // バックキーを押した時の対応
            goBack();
            return true;
        }
        return false;
    }

    /** テキストアップロード画面へ戻る */
    private void goBack() {
        NPIntent intent;

        PrintUploadActivity printUploadActivity = (PrintUploadActivity) dataInfo.getTabHost();
        intent = new NPIntent(printUploadActivity, UploadTextActivity.class);
        intent.setIntentInfo(dataInfo);
        printUploadActivity.setTabHostTabContent(NPConstants.INDEX_UPLOAD, intent);

        // PDFプレビューアクティビティの消去
        finish();
    }

    /** レンダリングイベント */
    class NPOnRenderListener implements OnRenderListener {
        @Override
        public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
            // Scales the only page to the view's width once it is first drawn.
            pdfView.fitToWidth(); // ページサイズを合わせて表示する。
        }
    }

    /** レンダリングエラー時イベント */
    class NPOnErrorListener implements OnErrorListener {
        @Override
        public void onError(Throwable error) {
            mButtonDecide.setEnabled(false);
        }
    }
}

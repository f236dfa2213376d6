/*
 * Shows a grid preview of the page images captured for a web page upload, turns them into PDF
 * files and then opens the print setting tab. onResume builds the item list from the upload info
 * and starts an io-thread job that writes one PDF per image. The preview button starts a second
 * io-thread job. It busy-waits on the volatile flags set by the first job, then checks page
 * selection, sizes and failures, and groups images into upload PDFs that each stay under the
 * one-file size limit. Results come back on the main thread and become an error message, a
 * confirmation dialog that reruns the job with other flags, or navigation. The list of items, the
 * per-image PDF list and the upload info are shared between both jobs and the other tabs.
 */
package jp.co.beltelio.np.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.dialog.CancelTaskDialog;
import jp.co.beltelio.np.entity.PreviewItemData;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;
import jp.co.beltelio.np.listener.TaskCancelListener;
import jp.co.beltelio.np.util.AbstractNPDisposableObserver;
import jp.co.beltelio.np.util.Util;

/**
 * WebPage plugin print upload feature preview activity.
 *
 */
public class WebPagePreviewActivity extends NPActivity {
    /**
     * Margin used three times in the cell width sum: left, middle and right of the two columns. On
     * a 1080 px screen each cell is (1080 - 18) / 2 = 531 px wide.
     */
    private static final int GRIDVIEW_SPACE = 6;
    private GridView previewGrid;
    /**
     * Taken from pDataInfo in onResume. It carries the item list, the PDF lists, the tab host and
     * the page title or URL to the other tabs, so every later method assumes onResume has set it.
     */
    private UploadIntentInfo dataInfo = null;
    /**
     * One item per page image. Index i must match index i of pdfArray, because checkPdf and
     * createPdf read both lists with the same index.
     */
    private ArrayList<PreviewItemData> dataArray = new ArrayList<PreviewItemData>();
    /**
     * Paths of the per-image PDFs. createPdfPerImage hands this same list to dataInfo with
     * setPreviewPdfs, so clearing either list clears both.
     */
    private ArrayList<String> pdfArray = new ArrayList<String>();
    // Written on the main thread and read by the wait loop on the io thread.
    private volatile boolean isEndProcess = false;
    /**
     * Set on the main thread when the per-image PDFs are missing. It also ends the wait loop in
     * makePdfTask, and checkPdf then reports pdfPerImageFailed.
     */
    private volatile boolean isPdfPerImageFailed = false;
    /**
     * Holds only the most recently started background job. The cancel dialog, the back key and
     * onDestroy clear it and set it to null.
     */
    private CompositeDisposable mCDisposableMakePdfTask = null;
    /**
     * Shown while makePdfTask runs and dismissed when its result arrives or the job is cancelled.
     */
    private CancelTaskDialog cancelTaskDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide title bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set layout of this page.
        this.setContentView(R.layout.web_page_preview);


        // Cancel task when tap cancel button on cancelTaskDialog.
        cancelTaskDialog = new CancelTaskDialog(
                this, getString(R.string.prepareUpload),
                new TaskCancelListener() {
                    @Override
                    public void cancelTask() {
                        // Clearing disposes the observer, so a result that arrives later never
                        // reaches onNext. The null check keeps a second cancel from touching a
                        // cleared task.
                        if (mCDisposableMakePdfTask != null) {
                            mCDisposableMakePdfTask.clear();
                            mCDisposableMakePdfTask = null;
                        }
                    }
                });

        // Initialize Grid view.
        previewGrid = (GridView) findViewById(R.id.grid_preview);
        // A drawable of colour 0, which is fully transparent, hides the tap highlight on grid
        // cells.
        previewGrid.setSelector(new ColorDrawable(0));

        // Event is fired when tapping on image in preview Grid.
        previewGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position,
                    long id) {
                // The full list and the tapped position go with the info, so the image preview can
                // open at that page. The comeFromMenu flag is the same one that this screen's own
                // onResume requires before it loads data.
                dataInfo.setPreviewItemDatas(dataArray);
                dataInfo.setSelectedIndex(position);

                PrintUploadActivity printWindow = (PrintUploadActivity) dataInfo.getTabHost();
                NPIntent intent = new NPIntent(printWindow, WebImagePreviewActivity.class);
                dataInfo.setComeFromMenu(true);
                intent.setIntentInfo(dataInfo);
                printWindow.setTabHostTabContent(NPConstants.INDEX_WEB_PREVIEW, intent);
            }
        });

        // Add event for return button.
        Button returnButton = (Button) findViewById(R.id.previewReturn);
        // NPOnClickListener is built with this activity, and the handler may throw NPException.
        returnButton.setOnClickListener(new NPOnClickListener(this) {
            @Override
            public void onClickHandler(View view) throws NPException {
                returnBack();
            }
        });

        // Add event for preview web page button.
        Button webpagePreview = (Button) findViewById(R.id.previewWebPage);
        webpagePreview.setOnClickListener(new NPOnClickListener(this) {
            @Override
            public void onClickHandler(View view) throws NPException {
                // Make pdf before preview upload task.
                makePdfTask(false, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes without the flag, for example after a dialog, keep the current grid. Resetting
        // the flag stops the same info from being loaded twice.
        if (!pDataInfo.isComeFromMenu()) {
            return;
        }
        dataInfo = pDataInfo;
        pDataInfo.setComeFromMenu(false);
        // Saved items are reused so that no-print choices survive a return from another tab.
        // Otherwise one item is made per path with the total and a 1-based index: three paths give
        // items labelled 1/3, 2/3 and 3/3, all set to print.
        if (dataInfo.getPreviewItemDatas() != null && dataInfo.getPreviewItemDatas().size() > 0) {
            dataArray = dataInfo.getPreviewItemDatas();
        } else {
            ArrayList<String> pathArray = dataInfo.getPreviewImages();
            if (pathArray != null) {
                for (int index = 0; index < pathArray.size(); index++) {
                    PreviewItemData data = new PreviewItemData(pathArray.get(index), pathArray.size(), index + 1, false);
                    dataArray.add(data);
                }
                dataInfo.setPreviewItemDatas(dataArray);
            }
        }

        // Show preview images in Grid View.
        GridViewAdapter adapter = new GridViewAdapter(dataArray);
        previewGrid.setAdapter(adapter);

        // Existing per-page PDFs are reused, and isEndProcess is set so the wait loop in
        // makePdfTask passes at once. Otherwise the conversion starts here, before the user can
        // press the preview button.
        if (dataInfo.getPreviewPdfs() == null || dataInfo.getPreviewPdfs().size() == 0) {
            makePdfPerImageTask();
        } else {
            // Init path of pdfArray.
            pdfArray = dataInfo.getPreviewPdfs();
            isEndProcess = true;
        }
    }

    // When push keybord back recall returnBack();
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When no job is showing, Back returns to the web page tab. While the cancel dialog is up,
        // Back cancels the job and closes the dialog. The key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!cancelTaskDialog.isShowing()) {
                returnBack();
            } else {
                if (mCDisposableMakePdfTask != null) {
                    mCDisposableMakePdfTask.clear();
                    mCDisposableMakePdfTask = null;
                    cancelTaskDialog.dismiss();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the preview PDF and item lists in place and resets the flag, so the next visit to
     * this screen rebuilds everything from the images.
     */
    private void returnBack() {
        PrintUploadActivity printWindow = (PrintUploadActivity) dataInfo.getTabHost();
        NPIntent intent = new NPIntent(printWindow,
                WebPageActivity.class);
        dataInfo.setComeFromMenu(false);

        if (dataInfo.getPreviewPdfs() != null) {
            dataInfo.getPreviewPdfs().clear();
        }
        if (dataInfo.getPreviewItemDatas() != null) {
            dataInfo.getPreviewItemDatas().clear();
        }
        intent.setIntentInfo(dataInfo);

        printWindow.setTabHostTabContent(NPConstants.INDEX_WEB, intent);
    }

    /**
     * Keeps a reference to the list it is given rather than a copy, so any change to that list
     * shows on the next redraw.
     */
    public class GridViewAdapter extends BaseAdapter {
        private ArrayList<PreviewItemData> dataArray;
        // Constructor.
        public GridViewAdapter(ArrayList<PreviewItemData> dataArray) {
            this.dataArray = dataArray;
        }

        // Get array data.
        @Override
        public int getCount() {
            return dataArray.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and the click handler uses only the position.
            return 0;
        }

        /**
         * Cached on each inflated cell through setTag, so a recycled cell skips the findViewById
         * lookups.
         */
        private class ViewHolder {
            private ImageView imageItem;
            private TextView textNum;
            private TextView textPrintSet;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means there is no recycled cell, so a new one is inflated and its
            // views are cached. Otherwise the cached holder is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(WebPagePreviewActivity.this)
                        .inflate(R.layout.web_page_preview_item, null);
                viewHolder.imageItem = (ImageView) convertView.findViewById(R.id.image_pic);
                viewHolder.textNum = (TextView) convertView.findViewById(R.id.text_number);
                viewHolder.textPrintSet = (TextView) convertView.findViewById(R.id.text_print_set);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PreviewItemData data = dataArray.get(position);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Two columns share the width left after three margins. The height is 1.414 times that
            // width: a 531 px cell is 750 px tall.
            int widths =
                    (dm.widthPixels - GRIDVIEW_SPACE * 3) / 2;
            viewHolder.imageItem.getLayoutParams().width = widths;
            int length = (int) (widths * 1.414);
            viewHolder.imageItem.getLayoutParams().height = length;

            // The thumbnail is decoded again on every getView call, on the main thread. When no
            // bitmap is returned, a fixed drawable is shown instead.
            Bitmap bitmap = getImageThumbnail(data.getPicName(), widths, length);

            if (bitmap != null) {
                viewHolder.imageItem.setImageBitmap(bitmap);
            } else {
                viewHolder.imageItem.setImageResource(R.drawable.support);
            }

            // Page label such as 2/5, built from the 1-based index and the total.
            String nums = data.getItemIndex() + "/" + data.getTotalPage();
            viewHolder.textNum.setText(nums);

            // INVISIBLE rather than GONE keeps the marker's space, so all cells keep the same
            // layout.
            if (data.isNoPrinting()) {
                viewHolder.textPrintSet.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textPrintSet.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Outcomes of checkPdf, checkPdfFromSomePageSizeOver and createPdf. onNext in makePdfTask
     * turns each one into a message, a confirmation dialog or, for success, navigation.
     */
    enum MakePdfResultCode {
        success, // 1.success.
        allPageNotPrint, // 2.Failed. All page set not print.
        pdfPerImageFailed, // 3.Failed. Create some pdf failed.
        moreThenMaxTotalFileSize, // 4.Failed. Total size more than 50M.
        moreThenMaxOneFileSizeAndNeedAutoSeparation, // 5.Total size over 10M, need auto separation.
        allPageMoreThenMaxOneFileSize, // 6.Failed. All pdf more than 10M.
        somePageMoreThenMaxOneFileSize, // 7.Some pdf more than 10M, need confirmation.
        createPdfFailed, // 8.Failed. Create pdf failed.
        moreThenMaxUploadFileNumber // 9.Failed. More than max upload file number.
    }

    // return code and messages after check pdf.
    class MakePdfResult {
        /**
         * params is set only for the two oversized-page codes. It holds 1-based page numbers
         * joined by commas, such as 1,3, and is used as the format argument of the message.
         */
        MakePdfResultCode code = null;
        String params = null;

        public MakePdfResult(MakePdfResultCode code) {
            this.code = code;
        }

        public MakePdfResult(MakePdfResultCode code, String params) {
            this.code = code;
            this.params = params;
        }

        public MakePdfResultCode getCode() {
            return code;
        }

        public String getParams() {
            return params;
        }
    }

    // Check pdf files for web pages after display preview.
    // must satisfied following conditions
    // 1 : more than one page is set for printing
    // 2 : total size of pdf is less than 50MB
    // 3 : size of pdf is less than 10MB
    private MakePdfResult checkPdf() {
        // 1 : Check page printing.
        boolean isHasPrintingPage = false;

        // getPreviewItemDatas is the list onResume stored, which is the same list as dataArray.
        // One page left to print is enough to pass this step.
        for (PreviewItemData itemInfo : dataInfo.getPreviewItemDatas()) {
            if (!itemInfo.isNoPrinting()) {
                isHasPrintingPage = true;
                break;
            }
        }

        if (!isHasPrintingPage) {
            return new MakePdfResult(MakePdfResultCode.allPageNotPrint);
        }

        // 2 : Check some page created pdf failed.
        if (isPdfPerImageFailed) {
            return new MakePdfResult(MakePdfResultCode.pdfPerImageFailed);
        }

        ArrayList<String> arrPdf = dataInfo.getPreviewPdfs();

        // 3 : Check page total size.
        long fileSize;
        long pdfTotalSize = 0;
        ArrayList<Integer> oversizedPageList = new ArrayList<Integer>();
        int printPageCount = 0;

        // Only pages set to print are counted. The loop runs over the PDF list but reads dataArray
        // by the same index, so both lists must be the same length. A page counts as oversized
        // when it is equal to or above the one-file limit.
        for (int index = 0, size = arrPdf.size(); index < size; index++) {
            if (!dataArray.get(index).isNoPrinting()) {
                printPageCount++;
                String pdf = arrPdf.get(index);
                File file = new File(pdf);
                fileSize = file.length();
                if (fileSize >= NPConstants.MAX_ONE_FILE_SIZE) {
                    oversizedPageList.add(index + 1);
                }
                pdfTotalSize += fileSize;
            }
        }

        // The total check runs before the per-page check, so an upload over the total limit is
        // reported even when single pages are also oversized.
        if (pdfTotalSize >= NPConstants.MAX_TOTAL_FILE_SIZE) {
            return new MakePdfResult(MakePdfResultCode.moreThenMaxTotalFileSize);
        }

        // 4 : Check page size.
        if (oversizedPageList.size() > 0) {
            StringBuilder pageList = new StringBuilder();

            for (Integer index : oversizedPageList) {
                if (pageList.length() > 0) {
                    pageList.append(",");
                }

                pageList.append(index.intValue());
            }

            // Non-printed pages are never added to this list, so "all pages" means every page set
            // to print is oversized.
            if (oversizedPageList.size() == printPageCount) {
                return new MakePdfResult(MakePdfResultCode.allPageMoreThenMaxOneFileSize, pageList.toString());
            } else {
                return new MakePdfResult(MakePdfResultCode.somePageMoreThenMaxOneFileSize, pageList.toString());
            }
        }

        // 4+ : Check if need auto separation.
        if (pdfTotalSize >= NPConstants.MAX_ONE_FILE_SIZE) {
            return new MakePdfResult(MakePdfResultCode.moreThenMaxOneFileSizeAndNeedAutoSeparation);
        }

        return new MakePdfResult(MakePdfResultCode.success);
    }

    // Check pdf file for web page after some page size over.
    // must satisfied following conditions
    // 1 : total size of pdf is less than 10MB
    private MakePdfResult checkPdfFromSomePageSizeOver() {
        // Runs after the user agrees to skip oversized pages. Only printing pages under the
        // one-file limit are summed, so a total that still reaches the limit leads to the auto
        // separation question.
        long fileSize;
        long pdfTotalSize = 0;

        ArrayList<String> arrPdf = dataInfo.getPreviewPdfs();

        for (int index = 0, size = arrPdf.size(); index < size; index++) {
            String pdf = arrPdf.get(index);
            File file = new File(pdf);
            fileSize = file.length();
            if (!dataArray.get(index).isNoPrinting() && fileSize < NPConstants.MAX_ONE_FILE_SIZE) {
                pdfTotalSize += fileSize;
            }
        }

        if (pdfTotalSize >= NPConstants.MAX_ONE_FILE_SIZE) {
            return new MakePdfResult(MakePdfResultCode.moreThenMaxOneFileSizeAndNeedAutoSeparation);
        }

        return new MakePdfResult(MakePdfResultCode.success);
    }

    // Create pdf.
    private MakePdfResult createPdf() {
        // A length mismatch means the per-image conversion did not cover every item.
        if (dataArray.size() != pdfArray.size()) {
            return new MakePdfResult(MakePdfResultCode.createPdfFailed);
        }

        // Groups printing pages, in order, into files that stay within the one-file limit, using
        // each per-image PDF size as that page's cost. With a limit of 10 and sizes 4, 5 and 3,
        // pages 1 and 2 (9) form file 01 and page 3 starts file 02. The upload PDFs are made again
        // from the original images, not by joining the per-image PDFs.
        String preUploadingPdf;
        long preUploadingPdfSize = 1;
        long currentPdfSize;
        int pdfNum = 1;
        int pdfTotalSize = 0;

        ArrayList<String> array = new ArrayList<String>();
        // The upload list is cleared first, so a run after a cancel or a dialog does not keep
        // names from an earlier run.
        dataInfo.getUploadPdfs().clear();

        for (int index = 0; index < dataArray.size(); index++) {
            if (!dataArray.get(index).isNoPrinting()) {
                preUploadingPdf = pdfArray.get(index);
                File file = new File(preUploadingPdf);
                currentPdfSize = file.length();

                // File.length returns 0 for a missing file, so a per-image PDF that was never
                // written stops the build here.
                if (currentPdfSize <= 0) {
                    return new MakePdfResult(MakePdfResultCode.createPdfFailed);
                }

                // Skipped pages still raise the file number, so names can skip numbers. A skipped
                // first page makes the first file 02.
                if (currentPdfSize > NPConstants.MAX_ONE_FILE_SIZE) {
                    // File size more than 10M. no action.
                    pdfNum++;
                    continue;
                }

                preUploadingPdfSize = currentPdfSize;
                long totalSize = pdfTotalSize + preUploadingPdfSize;

                // When the page fits, it joins the current group. Otherwise the current group is
                // written as a file and the page starts a new group with its own size.
                if (totalSize <= NPConstants.MAX_ONE_FILE_SIZE) {
                    pdfTotalSize = (int) totalSize;
                    array.add(dataArray.get(index).getPicName());
                } else {
                    String pdfFileName = getPdfFileName(pdfNum);
                    jpeg2Pdf(array.toArray(new String[array.size()]), pdfFileName);
                    array.clear();
                    dataInfo.getUploadPdfs().add(pdfFileName);
                    array.add(dataArray.get(index).getPicName());
                    pdfNum++;
                    pdfTotalSize = (int) (0 + preUploadingPdfSize);
                }
            }
        }

        // Writes the last group. When every printing page was skipped, nothing is written, the
        // list stays empty and the existence check below reports createPdfFailed.
        if (pdfTotalSize > 0) {
            String pdfFileName = getPdfFileName(pdfNum);
            jpeg2Pdf(array.toArray(new String[array.size()]), pdfFileName);
            dataInfo.getUploadPdfs().add(pdfFileName);
        }


        // If only one pdf is created, rename it to the name without number.
        ArrayList<String> uploadPdfs = dataInfo.getUploadPdfs();
        // The rename happens before the existence check. If it fails, the new path does not exist
        // and the build is reported as failed.
        if (uploadPdfs != null && uploadPdfs.size() == 1) {
            String fileName = uploadPdfs.get(0);
            String pdfFileName = getPdfFileName(-1);
            uploadPdfs.set(0, pdfFileName);
            new File(fileName).renameTo(new File(pdfFileName));
        }

        if (isPdfCreationFailed(dataInfo.getUploadPdfs())) {
            return new MakePdfResult(MakePdfResultCode.createPdfFailed);
        }

        // When uploading file number more than the MAX number write a message.
        if (dataInfo.getUploadPdfs().size() > NPConstants.MAX_UPLOAD_FILE_NUMBER) {
            return new MakePdfResult(MakePdfResultCode.moreThenMaxUploadFileNumber);
        }

        return new MakePdfResult(MakePdfResultCode.success);
    }

    // Go to print window.
    private void gotoPrintSetting() {
        // The flag is set to true so the print setting tab takes this info as a fresh entry.
        PrintUploadActivity printWindow = (PrintUploadActivity) dataInfo.getTabHost();
        NPIntent intent = new NPIntent(printWindow,
                WebPrintSettingDetailActivity.class);
        dataInfo.setComeFromMenu(true);
        intent.setIntentInfo(dataInfo);

        printWindow.setTabHostTabContent(NPConstants.INDEX_UPLOAD, intent);
    }

    // Create pdf per image, then put pdf path to pdfArray.
    private boolean createPdfPerImage() {
        // One array is reused for every image. This works because jpeg2Pdf finishes reading it
        // before the next loop.
        String[] oneArray = new String[1];
        // Clear pdf path.
        pdfArray.clear();

        if (dataInfo.getPreviewPdfs() != null) {
            dataInfo.getPreviewPdfs().clear();
        }

        // Each image becomes WebPagePreview<index>.pdf in the files directory, and the old file
        // with that name is replaced. The method always returns true: failure is found afterwards
        // by checking that the files exist.
        for (int index = 0; index < dataArray.size(); index++) {
            // Get pic name;
            String picName = dataArray.get(index).getPicName();
            oneArray[0] = picName;
            // Create Pdf files.
            String pdfFileName = getPdfFileName("WebPagePreview" + index);
            jpeg2Pdf(oneArray, pdfFileName);
            pdfArray.add(pdfFileName);
        }

        dataInfo.setPreviewPdfs(pdfArray);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Disposing the running job keeps its result from reaching a destroyed activity.
        if (mCDisposableMakePdfTask != null) {
            mCDisposableMakePdfTask.clear();
            mCDisposableMakePdfTask = null;
        }
        super.onDestroy();
    }

    // Make Pdf before preview upload task.
    private void makePdfTask(final boolean calledFromSomePageSizeOver, final boolean calledFromAutoSeparation) {
        // The flags choose which check runs. If both are false, checkPdf runs. The some-pages flag
        // runs the reduced check after the user agrees to skip oversized pages. The auto
        // separation flag skips all checks. A full path can be checkPdf, then a skip confirmation,
        // then makePdfTask(true, false), then an auto separation confirmation, then
        // makePdfTask(false, true), then createPdf.
        if (cancelTaskDialog != null) {
            cancelTaskDialog.show();
        }

        // A new container replaces the field, so from now on cancel and Back act on this job.
        mCDisposableMakePdfTask = new CompositeDisposable();

        AbstractNPDisposableObserver observer = new AbstractNPDisposableObserver() {
            @Override
            public void onNext(Object result) {
                // The dialog is closed before any result is handled, because some results open
                // another dialog.
                cancelTaskDialog.dismiss();
                MakePdfResult makePdfResult = (MakePdfResult) result;
                MakePdfResultCode code = makePdfResult.getCode();
                String msg = "";
                if (code.equals(MakePdfResultCode.allPageNotPrint)) {
                    // Show message that all page is not printing.
                    showErrorMessage(R.string.allPageNotPrint);
                } else if (code.equals(MakePdfResultCode.pdfPerImageFailed)) {
                    // Show message that failed to make pdf.
                    showErrorMessage(getString(R.string.failedToMakePdf));
                } else if (code.equals(MakePdfResultCode.moreThenMaxTotalFileSize)) {
                    // More than max total file size, can not upload.
                    showErrorMessage(R.string.moreThenMaxTotalFileSize);
                } else if (code.equals(MakePdfResultCode.allPageMoreThenMaxOneFileSize)) {
                    // All pages more than max one file size.
                    msg = String.format(getString(R.string.allPageMoreThenMaxOneFileSize), makePdfResult.getParams());
                    showErrorMessage(msg);
                } else if (code.equals(MakePdfResultCode.somePageMoreThenMaxOneFileSize)) {
                    // Some pages more than max one file size.
                    // Need confirm from user if continue make pdf.
                    msg = String.format(getString(R.string.somePageMoreThenMaxOneFileSize), makePdfResult.getParams());
                    NPOnDialogClickListener listener = new NPOnDialogClickListener(getActivityHandler()) {
                        @Override
                        public void onClickHandler(DialogInterface dialog, int which) throws NPException {
                            // If click ok, continue create pdf without the oversized pages.
                            makePdfTask(true, false);
                        }
                    };
                    NPOnDialogClickListener cancelListener = new NPOnDialogClickListener(getActivityHandler()) {
                        @Override
                        public void onClickHandler(DialogInterface dialog, int which) throws NPException {
                            dialog.dismiss();
                        }
                    };
                    NPDialogManager.getConfirmDialog(null, null, msg, WebPagePreviewActivity.this, listener, cancelListener).show();
                } else if (code.equals(MakePdfResultCode.moreThenMaxOneFileSizeAndNeedAutoSeparation)) {
                    // Total size more than max one file size.
                    // Ask user if need auto separation.
                    msg = getString(R.string.moreThenMaxOneFileSizeAndNeedAutoSeparation);
                    NPOnDialogClickListener listener = new NPOnDialogClickListener(getActivityHandler()) {
                        @Override
                        public void onClickHandler(DialogInterface dialog, int which) throws NPException {
                            // If click ok, continue create pdf with auto separation.
                            makePdfTask(false, true);
                        }
                    };
                    NPOnDialogClickListener cancelListener = new NPOnDialogClickListener(getActivityHandler()) {
                        @Override
                        public void onClickHandler(DialogInterface dialog, int which) throws NPException {
                            dialog.dismiss();
                            showErrorMessage(R.string.cancelAutoSeparation);
                        }
                    };
                    NPDialogManager.getConfirmDialog(null, null, msg, WebPagePreviewActivity.this, listener, cancelListener).show();
                } else if (code.equals(MakePdfResultCode.createPdfFailed)) {
                    // Show message that failed to create pdf presets for uploading.
                    msg = getString(R.string.failedToMakePdf);
                    showErrorMessage(msg);
                } else if (code.equals(MakePdfResultCode.moreThenMaxUploadFileNumber)) {
                    // Show message that more than max upload files.
                    msg = getString(R.string.moreThenMaxUploadFileNumber);
                    showErrorMessage(msg);
                } else {
                    // success.Go to print screen.
                    gotoPrintSetting();
                }
            }
        };

        Observable<Object> observable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                // Wait until creating pdf per image ends or fails.
                while (!isEndProcess && !isPdfPerImageFailed) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Check created pdf.
                MakePdfResult result;
                if (calledFromSomePageSizeOver) {
                    result = checkPdfFromSomePageSizeOver();
                } else if (calledFromAutoSeparation) {
                    result = new MakePdfResult(MakePdfResultCode.success);
                } else {
                    result = checkPdf();
                }

                MakePdfResultCode code = result.getCode();
                MakePdfResult createPdfResult;
                // Only a successful check goes on to createPdf, and then the createPdf result is
                // emitted instead of the check result.
                if (code.equals(MakePdfResultCode.success)) {
                    // success, continue create common pdf separated pdf if need.
                    createPdfResult = createPdf();
                    emitter.onNext(createPdfResult);
                } else {
                    // Failed, do not continue.
                    emitter.onNext(result);
                }
            }
        });

        // The checks and file writing run on an io thread. onNext runs on the main thread, where
        // it shows dialogs and changes tabs.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

        // Adding the observer lets cancel, Back and onDestroy dispose this job.
        mCDisposableMakePdfTask.add(observer);
    }

    // Make pdf per image task.
    private void makePdfPerImageTask() {
        // The flags are reset before the job starts, so a makePdfTask that starts early waits for
        // this run and does not see an old result.
        isEndProcess = false;
        isPdfPerImageFailed = false;

        mCDisposableMakePdfTask = new CompositeDisposable();

        AbstractNPDisposableObserver observer = new AbstractNPDisposableObserver() {
            @Override
            public void onNext(Object result) {
                // Completion is set even when files are missing, so the wait loop ends in both
                // cases and checkPdf sees the failure flag.
                isEndProcess = true;
                // Check if created pdf. If failed, mark it as failed.
                if (isPdfCreationFailed(dataInfo.getPreviewPdfs())) {
                    isPdfPerImageFailed = true;
                }
            }
        };

        Observable<Object> observable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                // Create pdf for every image.
                emitter.onNext(createPdfPerImage());
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

        mCDisposableMakePdfTask.add(observer);
    }

    // Get thumbnail Bitmap.
    @TargetApi(Build.VERSION_CODES.FROYO)
    private Bitmap getImageThumbnail(
            String imagePath, int width, int height) {
        // Reads the image in two passes. The first reads only the size. The second decodes with a
        // sample size equal to the smaller of the two ratios, so the bitmap is at least as large
        // as the cell before it is centre-cropped. A 2480x3508 image for a 531x750 cell gives
        // ratios 4 and 4, decodes at 620x877 and is cropped to 531x750.
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int hRatio = options.outHeight / height;
        int wRatio = options.outWidth / width;

        int beRatio = wRatio < hRatio ? wRatio : hRatio;
        if (beRatio <= 0) {
            // An image smaller than the cell is read without subsampling.
            beRatio = 1;
        }
        options.inSampleSize = beRatio;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

    // Get file path of the pdf in the files directory.
    private String getPdfFileName(String fileName) {
        // Per-image PDFs go in the app files directory. The grouped upload files go in a separate
        // directory.
        String path = getFilesDir() + File.separator + fileName + ".pdf";
        return path;
    }

    // Get the file path of the pdf.
    private String getPdfFileName(int pdfNumber) {
        // Number 3 with the title News gives Web_03_News. A negative number gives Web_News, which
        // is the single-file name. After listed characters are replaced and the name is cut, it is
        // placed in the UploadContentActivity app directory with .pdf added.
        String pdfName = "";
        if (pdfNumber >= 0) {
            pdfName = "Web_" + getPdfNumber(pdfNumber) + "_";
        } else {
            pdfName = "Web_";
        }

        pdfName += getPdfTitle();
        pdfName = replaceInvalidCharacter(pdfName);
        pdfName = trunkSize(pdfName);
        pdfName = getDir("UploadContentActivity", MODE_PRIVATE)
                + File.separator + pdfName + ".pdf";
        return pdfName;
    }

    // Get pdf number.
    private String getPdfNumber(int pdfNumber) {
        // Numbers below 10 get one leading zero: 3 becomes 03 and 12 stays 12.
        String ret = String.valueOf(pdfNumber);
        if (pdfNumber < 10) {
            ret = "0" + pdfNumber;
        }
        return ret;
    }

    // Get pdf title.
    private String getPdfTitle() {
        String title = dataInfo.getWebTitle();

        if ("".equals(title) || title == null) {
            // If do not have title, split URL as title.
            try {
                String urlString = dataInfo.getWebUrl();
                if ("".equals(urlString) || urlString == null) {
                    return "";
                }
                URI uri = new URI(urlString);
                String protocol = uri.getScheme() + "://";
                if (urlString.startsWith(protocol)) {
                    urlString = urlString.substring(protocol.length());
                }
                int queIndex = urlString.indexOf("?");
                if (queIndex >= 0) {
                    title = urlString.substring(0, queIndex);
                } else {
                    title = urlString;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                title = dataInfo.getWebUrl();
            }
        }

        return title;
    }

    // Check if fail to create pdf.
    private static boolean isPdfCreationFailed(ArrayList<String> pdfList) {
        // Check array is null or empty.
        if (pdfList == null) {
            return true;
        }

        if (pdfList.size() == 0) {
            return true;
        }

        // Check files exist.
        for (String fileName : pdfList) {
            File file = new File(fileName);
            if (!file.exists()) {
                return true;
            }
        }

        return false;
    }

    //Replace invalid character.
    private String replaceInvalidCharacter(String fileName) {
        String newFileName = fileName;
        // Each listed substring, wherever it appears, becomes an underscore.
        for (String s : NPConstants.PDF_NAME_INVALID_CHARACTERS) {
            newFileName = newFileName.replace(s, "_");
        }
        return newFileName;
    }

    // Cut the file name until its UTF-8 size is within the limit.
    private String trunkSize(String fileName) {
        // Removes one character at a time from the end until the name fits in 176 UTF-8 bytes. A
        // name of 60 three-byte characters (180 bytes) loses two characters and ends at 174 bytes.
        // .pdf is added after this, so the final name can be 4 bytes longer.
        int size = 176;
        String newFileName = fileName;
        while (isOverSizeByUTF8(newFileName, size)) {
            newFileName = newFileName.substring(0, newFileName.length() - 1);
        }

        return newFileName;
    }

    // Judgment of capacity.
    private boolean isOverSizeByUTF8(String fileName, int size) {
        boolean ret = false;
        try {
            // UTF-8 is a standard charset, so this catch is not expected to run. If it did, the
            // name would be treated as short enough.
            byte[] bytes = fileName.getBytes("UTF-8");
            if (bytes.length > size) {
                ret = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    // Make pictures of jpeg as PDF.
    private void jpeg2Pdf(String[] jpegArray, String toFile) {
        // Delete if pdf already exists.
        File file = new File(toFile);
        // The old file is deleted first, so a write that fails leaves no file, and the existence
        // check sees the failure.
        if (file.exists()) {
            file.delete();
        }

        PdfDocument document = new PdfDocument();
        for (int index = 0; index < jpegArray.length; index++) {
            // Create a page description.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(NPConstants.A4_WIDTH_PIX_DPI,
                    NPConstants.A4_HEIGHT_PIX_DPI, index + 1).create();

            // Start a page.
            PdfDocument.Page page = document.startPage(pageInfo);

            // Draw something on the page.
            Canvas canvas = page.getCanvas();
            canvas.translate(0, 0);
            Bitmap bmp = BitmapFactory.decodeFile(jpegArray[index]);

            Matrix matrix = new Matrix();
            // Images are drawn from the top-left corner at half size. An image twice the page
            // width and height fills the page exactly.
            float w = 0.5f;
            float h = 0.5f;
            matrix.postScale(w, h);
            Paint paint = new Paint();
            canvas.drawBitmap(bmp, matrix, paint);

            // Finish the page.
            document.finishPage(page);
        }

        // Write the document content.
        File filePdf = new File(toFile);
        FileOutputStream fos = null;
        try {
            // writeTo writes every finished page to the stream, and the stream is closed once
            // writing succeeds.
            fos = new FileOutputStream(filePdf);
            document.writeTo(fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A pdf that could not be written is closed and removed, so the existence check
            // sees the failure.
            Util.close(fos);
            filePdf.delete();
        }

        // Close the document.
        document.close();
    }
}

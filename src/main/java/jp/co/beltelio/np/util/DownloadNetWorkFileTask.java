/*
 * Runs the copy done by DownloadNetWorkFileCallable off the main thread while a progress dialog
 * that cannot be dismissed is shown. downloadImage builds an RxJava pipeline whose subscribe step
 * calls saveImageFromNetwork on the io scheduler. The observer receives the result on the main
 * thread, dismisses the dialog and passes the result to analyzeSavedImageResult, which calls back
 * into AddSelectFileActivity. saveImageFromNetwork gives each attempt its own thread and a time
 * limit, and it retries only after timeouts.
 */
package jp.co.beltelio.np.util;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.beltelio.np.activity.AddSelectFileActivity;
import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;

/**
 * ネットワーク上のファイルをダウンロードする非同期処理クラスです.
 */
public class DownloadNetWorkFileTask {

    private AddSelectFileActivity activity;
    private static final int TIMEOUT_SECOND_VALUE = 5;
    private static final int MAX_RETRY_COUNT = 3;
    private AlertDialog progressDialog;
    /**
     * Each downloadImage call overwrites this, and the success callback reads it, so it holds the
     * uri of the latest request.
     */
    private Uri uri;

    public DownloadNetWorkFileTask(AddSelectFileActivity activity) {
        this.activity = activity;
    }

    /**
     * Actionを選択する場合、非同期処理は画像ダウンロードを実行する.
     */
    public void downloadImage(Uri uri) {
        this.uri = uri;
        AlertDialog.Builder progressBuilder = new AlertDialog.Builder(activity);
        View progressView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_progressbar, null);
        final TextView messageTextView = progressView.findViewById(R.id.tv_dialog_progressbar);
        messageTextView.setText(activity.getString(R.string.dataprocessing));
        progressBuilder.setView(progressView);
        progressDialog = progressBuilder.create();
        // Neither a touch outside nor the back key closes the dialog; only onNext dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        NPDialogManager.rememberDialog(progressDialog);
        AbstractNPDisposableObserver<DownloadNetworkFileResult> observer = new AbstractNPDisposableObserver<DownloadNetworkFileResult>(){
            @Override
            public void onNext(DownloadNetworkFileResult networkFileResult) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                analyzeSavedImageResult(networkFileResult);
            }
        };
        Observable.create(new ObservableOnSubscribe<DownloadNetworkFileResult>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadNetworkFileResult> emitter) {
                DownloadNetworkFileResult networkFileResult = saveImageFromNetwork(uri);
                // Only onNext is emitted and completion is never signalled, which the base
                // observer would ignore anyway.
                emitter.onNext(networkFileResult);
          }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(observer);
    }

    /**
     * ネットワーク上のファイルをダウンロードするメソッドです.
     * タイムアウト時には最大3回リトライします.
     * @param uri ダウンロード対象のUri
     * @return ダウンロード結果
     */
    protected DownloadNetworkFileResult saveImageFromNetwork(Uri uri) {
        DownloadNetworkFileResult downloadNetworkFileResult;
        // i runs from 0 through 3, giving up to four attempts, each with a fresh callable and
        // thread. The worst case is about 4 × (5 s + 1 s) = 24 s before giving up.
        for (int i = 0; i <= MAX_RETRY_COUNT; i++) {
            // ダウンロードのCallable
            Callable<DownloadNetworkFileResult> callable = new DownloadNetWorkFileCallable(uri, activity);
            FutureTask<DownloadNetworkFileResult> downloadNetWorkFileFutureTask = new FutureTask<>(callable);
            new Thread(downloadNetWorkFileFutureTask).start();
            try {
                // 画像ダウンロードのタイムアウトは5秒です
                downloadNetworkFileResult = downloadNetWorkFileFutureTask.get(TIMEOUT_SECOND_VALUE, TimeUnit.SECONDS);
                return downloadNetworkFileResult;
            } catch (InterruptedException | ExecutionException e) {
                return new DownloadNetworkFileResult(NPConstants.SAVE_STATUS_FAIL,
                       activity.getString(R.string.netNpsDownloadImageGetConnectionFail), null);
            } catch (TimeoutException e) {
                // cancel(true) interrupts the timed-out worker thread before the next attempt
                // starts its own.
                downloadNetWorkFileFutureTask.cancel(true);
                try {
                    // タイムアウト後、1秒休眠してから再接続
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                    return new DownloadNetworkFileResult(NPConstants.SAVE_STATUS_FAIL,
                            activity.getString(R.string.netNpsDownloadImageGetConnectionFail), null);
                }
            }
        }
        // Reached only after every attempt has timed out.
        return new DownloadNetworkFileResult(NPConstants.SAVE_STATUS_FAIL,
                activity.getString(R.string.netNpsDownloadImageGetConnectionFail), null);
    }

    /**
     * 保存したファイルに対して後処理を行うメソッドです.
     * @param downloadNetworkFileResult 非同期処理結果
     */
    private void analyzeSavedImageResult(DownloadNetworkFileResult downloadNetworkFileResult) {
        // A status other than the two known ones shows the generic connection-failure message.
        switch (downloadNetworkFileResult.getStatus()) {
            case NPConstants.SAVE_STATUS_SUCCESS :
                // On success, the activity receives both the original uri and the path of the
                // local copy.
                activity.doAfterFileSelected(uri, downloadNetworkFileResult.getImagePath());
                break;
            case NPConstants.SAVE_STATUS_FAIL :
                activity.showErrorWhenFailure(downloadNetworkFileResult.getResultMessage());
                break;
            default :
                activity.showErrorWhenFailure(activity.getString(R.string.netNpsDownloadImageGetConnectionFail));
        }
    }
}

/*
 * Entry points for the app's API calls; each public request first checks for an active network
 * with a usual transport and then delegates to HttpHelper. When there is none, the handler gets
 * onError with the disconnect code and the netNoneFail message, then onComplete, and nothing is
 * sent. Beyond single requests, it chains deletions one file at a time and checks folder quota
 * before uploading. It also polls the registration status on a timer.
 */
package jp.co.beltelio.np.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.FolderInformation;
import jp.co.beltelio.np.entity.GetFileDetails;
import jp.co.beltelio.np.entity.GetFileList;
import jp.co.beltelio.np.entity.GetFileThumbnail;
import jp.co.beltelio.np.entity.GetInformation;
import jp.co.beltelio.np.entity.LoginData;
import jp.co.beltelio.np.entity.NPFile;
import jp.co.beltelio.np.entity.PrintSettingInfo;
import jp.co.beltelio.np.entity.RegistrationFileTask;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.http.base.DataParserDisposableObserver;
import jp.co.beltelio.np.util.AbstractNPDisposableObserver;

public class WebApi {

    private static final String VERSION = "2";
    private static final String FOLDERSIZE = "1";
    private static final String NEXT_PAGE_COUNT = "2";
    private static final String PRINT_SETTING_VERSION = "1";
    private static final int DISPLAY_COUNT = 50;
    /**
     * Spacing in milliseconds and number of polls for getRegistFileStatus.
     */
    private static final int RETRY_GAP_TIME = 1 * 1000;
    private static final int ALL_TIMES = 4;

    /**
     * Holds the subscription of the latest getRegistFileStatus timer; each call overwrites it.
     */
    public static Disposable mDisposable;

    /**
     * login NPS
     */
    public static void authenticationNpsUser(Context context, HttpResponseHandler<LoginData> handler, String name, String pwd) {
        // This method returns nothing, so a disconnected network shows up only through the
        // handler.
        if (!checkNetworkConnected(context, handler)) {
            return;
        }
        HttpHelper.authenticationNpsUser(context, handler, name, pwd);
    }

    /**
     * get file list
     */
    public static DataParserDisposableObserver<GetFileList> getFileList(Context context, HttpResponseHandler handler, int nextpage, int row) {
        // A null return means no request was made and the handler has already received the
        // disconnect error and onComplete.
        if (!checkNetworkConnected(context, handler)) {
            return null;
        }
        return HttpHelper.getFileList(context, handler, nextpage, row);
    }

    /**
     * get file details
     */
    public static DataParserDisposableObserver<GetFileDetails> getFileDetails(Context context, HttpResponseHandler handler, String accessKey) {
        if (!checkNetworkConnected(context, handler)) {
            return null;
        }
        return HttpHelper.getFileDetails(context, handler, accessKey);
    }

    /**
     * get thumbnail
     */
    public static DataParserDisposableObserver<GetFileThumbnail> getThumbnail(Context context, HttpResponseHandler handler, String accessKey) {
        if (!checkNetworkConnected(context, handler)) {
            return null;
        }
        return HttpHelper.getThumbnail(context, handler, accessKey);
    }

    /**
     * get folder information
     */
    public static DataParserDisposableObserver<FolderInformation> getFolderInformation(Context context, HttpResponseHandler handler) {
        if (!checkNetworkConnected(context, handler)) {
            return null;
        }
        return HttpHelper.getFolderInformation(context, handler);
    }

    /**
     * get information
     */
    public static void getInformation(Context context, HttpResponseHandler<GetInformation> httpResponseHandler) {
        if (!checkNetworkConnected(context, httpResponseHandler)) {
            return;
        }
        HttpHelper.getInformation(context, httpResponseHandler);
    }

    /**
     * update file information
     */
    public static void fileAttributeChange(Context context, HttpResponseHandler handler, String accessKey, String secretNumber) {
        if (!checkNetworkConnected(context, handler)) {
            return;
        }
        HttpHelper.fileAttributeChange(context, handler, accessKey, secretNumber);
    }

    /**
     * get guide function url
     */
    public static void getGuideFunctionUrl(Context context, AbstractNPDisposableObserver observer) {

        // Skipped when the stored guide flag equals today's date in yyyy-MM-dd form; with no
        // handler to notify, a missing network also just returns.
        if (!isCheckGuideFunction()) {
            return;
        }

        if (!isNetworkConnected(context)) {
            return;
        }

        // The URL can be overridden through the np.guide.url system property.
        String guideFunctionUrl = System.getProperty("np.guide.url", "https://www.np-service.example/support/m/ad_AppliStoreURL.txt");

        HttpHelper.guideFunction(context, guideFunctionUrl, observer);
    }

    /**
     * True when the flag is empty or holds any value other than today's date, e.g. yesterday's
     * date or an unrelated string.
     */
    private static boolean isCheckGuideFunction() {
        //check guide function url
        if (NPLocalPreferencesManager.getInstance().getGuideFunctionFlag()
                                     .isEmpty() || !NPLocalPreferencesManager.getInstance()
                                                                             .getGuideFunctionFlag()
                                                                             .equals(new SimpleDateFormat(
                                                                                             "yyyy-MM-dd").format(new Date()))) {
            return true;
        }
        return false;
    }

    /**
     * delete file
     */
    public static void deleteFile(Context context, HttpResponseHandler handler, List<GetFileList.FileListBean> fileList) {
        // Deletion starts at the last index; the wrapper passes every callback straight to the
        // caller's handler.
        if (!checkNetworkConnected(context, handler)) {
            return;
        }
        deleteFile(context, new HttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, BaseResponseData data) {
                handler.onSuccess(responseCode, data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                handler.onError(errorCode, errorMessage);
            }

            @Override
            public void onComplete() {
                handler.onComplete();
            }
        }, fileList, fileList.size() - 1);


    }

    /**
     * Deletes fileList[position] and, on success, recurses to position - 1, so requests run one
     * after another from the end of the list. Only the success for index 0 reaches the handler,
     * followed by onComplete. With three files, indexes 2, 1 and 0 are deleted in that order. The
     * first error stops the chain and is reported without onComplete.
     */
    private static void deleteFile(Context ctx, HttpResponseHandler handler, List<GetFileList.FileListBean> fileList, int position) {
        HttpHelper.deleteFile(ctx, new HttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, BaseResponseData data) {
                if (position == 0) {
                    handler.onSuccess(responseCode, data);
                    handler.onComplete();
                } else {
                    deleteFile(ctx, handler, fileList, position - 1);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                handler.onError(errorCode, errorMessage);
            }

            @Override
            public void onComplete() {
            }
        }, fileList.get(position).getAccessKey());
    }

    /**
     * get error message
     */
    public static void getErrorMessage(Context context, HttpResponseHandler handler, int errorCode) {
        if (!checkNetworkConnected(context, handler)) {
            return;
        }
        HttpHelper.getErrorMessage(context, handler, errorCode);
    }

    /**
     * easy photo upload file
     */
    public static void uploadByEasyPhoto(Context ctx, HttpResponseProgressHandler<RegistrationFileTask> handler, UploadIntentInfo dataInfo) {

        if (!checkNetworkConnected(ctx, handler)) {
            return;
        }

        // The folder information is fetched first, so the upload size can be checked against the
        // remaining space.
        HttpHelper.getFolderInformation(ctx, new HttpResponseHandler<FolderInformation>() {
            @Override
            public void onSuccess(int responseCode, BaseResponseData<FolderInformation> data) {
                // kByteSize holds bytes until the division below; the running sum goes through an
                // int cast.
                int kByteSize = 0;
                try {

                    for (NPFile npFile : dataInfo.getEasyPhotos()) {
                        File file = new File(npFile.getPath());
                        // Entries with an empty path or no file on disk add nothing to the total.
                        if (npFile.getPath().isEmpty() || !file.exists()) {
                            continue;
                        }
                        kByteSize = (int) (kByteSize + file.length());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The quota check and the upload do not run after this onError.
                    handler.onError(NPConstants.HTTP_RESPONSE_OTHER_ERROR, ctx.getString(R.string.OTHER_ERROR));
                    return;
                }

                // Integer division floors to whole kilobytes: 600000 + 500000 = 1100000 bytes
                // gives 1074. The upload runs only if the maximum folder size is at least that
                // plus the used size. With maximum 5000 and used 4000, the sum of 5074 exceeds the
                // maximum, so the handler is passed to an error-message request for
                // NO_OVERFLOW_SPACE instead.
                kByteSize = kByteSize / 1024;
                boolean isUpLoad = false;
                if (data.getResultBody()
                        .getMaxFolderSize().doubleValue() >= kByteSize + data.getResultBody()
                                                   .getUsedFolderSize().doubleValue()) {
                    isUpLoad = true;
                }
                if (isUpLoad) {
                    HttpHelper.uploadByEasyPhoto(ctx, handler, dataInfo);
                } else {
                    HttpHelper.getErrorMessage(ctx, handler, NPConstants.NO_OVERFLOW_SPACE);
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed folder lookup is forwarded without onComplete, unlike in
                // uploadFileAndPrintSetting.
                handler.onError(errorCode, errorMessage);
            }

            // Completion of the folder lookup is not forwarded; the handler is handed on to the
            // next request instead.
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * upload file and upload file and print setting
     */
    public static void uploadFileAndPrintSetting(Context ctx, HttpResponseProgressHandler<RegistrationFileTask> handler, PrintSettingInfo dataInfo, NPFile npFile) {
        if (!checkNetworkConnected(ctx, handler)) {
            return;
        }

        HttpHelper.getFolderInformation(ctx, new HttpResponseHandler<FolderInformation>() {
            @Override
            public void onSuccess(int responseCode, BaseResponseData<FolderInformation> data) {
                int kByteSize = 0;
                try {
                    File file = new File(npFile.getPath());
                    // A missing file or empty path counts as zero bytes, so the check then only
                    // compares the used size against the maximum.
                    if (!npFile.getPath().isEmpty() && file.exists()) {
                        kByteSize = (int) (kByteSize + file.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.onError(NPConstants.HTTP_RESPONSE_OTHER_ERROR, ctx.getString(R.string.OTHER_ERROR));
                    return;
                }

                kByteSize = kByteSize / 1024;
                boolean isUpLoad = false;
                if (data.getResultBody()
                        .getMaxFolderSize().doubleValue() >= kByteSize + data.getResultBody()
                                                   .getUsedFolderSize().doubleValue()) {
                    isUpLoad = true;
                }
                if (isUpLoad) {
                    HttpHelper.uploadFileAndPrintSetting(ctx, handler, dataInfo, npFile);
                } else {
                    HttpHelper.getErrorMessage(ctx, handler, NPConstants.NO_OVERFLOW_SPACE);
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Here a failed folder lookup also completes the handler.
                handler.onError(errorCode, errorMessage);
                handler.onComplete();
            }

            // Completion of a successful folder lookup is not forwarded; the upload call owns the
            // handler from this point.
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * get register file status
     */
    public static void getRegistFileStatus(Context ctx, HttpResponseHandler handler, String registFileUrl) {

        if (!checkNetworkConnected(ctx, handler)) {
            return;
        }

        // Cleared before subscribing; onSubscribe then stores the new timer.
        mDisposable = null;

        // With take(ALL_TIMES), interval emits ticks 0 to 3 at 0, 1, 2 and 3 seconds on the main
        // thread, and each tick sends one status request.
        Observable.interval(0, RETRY_GAP_TIME, TimeUnit.MILLISECONDS).take(ALL_TIMES)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Observer<Long>() {
                      // This poll's own timer, which a failed poll stops.
                      private Disposable timer;

                      @Override
                      public void onSubscribe(Disposable d) {
                          mDisposable = d;
                          timer = d;
                      }

                      @Override
                      public void onNext(final Long tick) {
                          // Each tick gets a new handler that captures its own tick value.
                          HttpHelper.getRegistFileStatus(ctx, new HttpResponseHandler() {
                              @Override
                              public void onSuccess(int responseCode, BaseResponseData data) {
                                  // Only the response to the last tick (3 + 1 == ALL_TIMES)
                                  // reaches the handler; successes for ticks 0 to 2 are dropped.
                                  if (tick + 1 == ALL_TIMES) {
                                      handler.onSuccess(responseCode, data);
                                      handler.onComplete();
                                  }
                              }

                              @Override
                              public void onError(int errorCode, String errorMessage) {
                                  // Disposing the timer stops any further ticks from sending
                                  // requests.
                                  if (timer != null) {
                                      timer.dispose();
                                  }
                                  handler.onError(errorCode, errorMessage);
                                  handler.onComplete();
                              }

                              @Override
                              public void onComplete() {
                              }
                          }, registFileUrl);
                      }

                      // Timer errors are ignored; request failures are reported through the
                      // per-request handler.
                      @Override
                      public void onError(Throwable e) {
                      }

                      @Override
                      public void onComplete() {

                      }
                  });
    }

    public static void disposeAll() {
        HttpHelper.disposeAll();
    }

    private static boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        Network current = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(current);
        // No capabilities for the active network means disconnected; otherwise any of Wi-Fi,
        // Ethernet, Bluetooth, cellular or VPN counts as connected.
        return null != capabilities && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
    }

    /**
     * Returns false after notifying the handler, so callers only need to return.
     */
    private static boolean checkNetworkConnected(Context context, HttpResponseHandler handler) {
        if (!isNetworkConnected(context)) {
            handler.onError(NPConstants.HTTP_RESPONSE_NET_DISCONNECT, context.getString(R.string.netNoneFail));
            handler.onComplete();
            return false;
        }
        return true;
    }

}

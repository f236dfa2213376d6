/*
 * Static entry points for the app's server requests. Each method builds an RxJava observer and
 * registers it in the shared CompositeDisposable so that disposeAll can cancel it. It then gets a
 * DataService from one of the NetworkConfig singleton's Retrofit instances, runs the request on
 * the io scheduler and delivers the result on the Android main thread. Most observers wrap the
 * caller's handler so onSuccessCommon and onErrorCommon run first. A non-success result code, or
 * an error code outside isOntologyErrorCode, becomes a second getErrorMessage request whose text
 * reaches the caller's onError. The two upload methods share the static allContentLength and
 * singleFileAddEnd fields to turn byte counts into percentages.
 */
package jp.co.beltelio.np.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import jp.co.beltelio.np.activity.R;
import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.DeteleFile;
import jp.co.beltelio.np.entity.FileAttributeChange;
import jp.co.beltelio.np.entity.FolderInformation;
import jp.co.beltelio.np.entity.GetErrorMessage;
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
import jp.co.beltelio.np.util.BitConverter;
import jp.co.beltelio.np.util.Util;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * HTTP请求帮助类
 *
 */
public class HttpHelper {

    // 用于统一释放订阅
    public static CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Denominator for upload progress. It is set from the request body's contentLength before the
     * request is posted, and onProgress replaces it with 1 while it is still 0. It is static, so
     * every upload reads and resets the same value.
     */
    public static long allContentLength = 0;// 用于计算总需要上传大小
    /**
     * Bytes of parts already finished. Only uploadFileAndPrintSetting adds to it, in
     * onSingleFileAddEnd, so its percentage counts completed parts plus the current one.
     * uploadByEasyPhoto never adds to it.
     */
    public static long singleFileAddEnd = 0; // 用于计算当前文件已上传大小

    /**
     * 认证Nps用户
     *
     * @param httpResponseHandler
     *            返回值包装类
     * @param userId
     *            USER ID
     * @param password
     *            PASSWORD
     */
    public static void authenticationNpsUser(Context context, HttpResponseHandler<LoginData> httpResponseHandler, String userId, String password) {
        DataParserDisposableObserver<LoginData> observer = new DataParserDisposableObserver<>(context);
        observer.mHttpResponseHandler = getHttpResponseHandler(context, httpResponseHandler);
        // Registering before subscribing means disposeAll also cancels a request that is still in
        // flight.
        mCompositeDisposable.add(observer);
        // buildNetWork runs with these credentials before retrofitAuthorizationGson is read, so
        // this request uses the freshly built configuration. The requests below read that instance
        // without rebuilding it, so they depend on the most recent buildNetWork call.
        NetworkConfig.getInstance().buildNetWork(userId, password);
        // subscribeOn and unsubscribeOn keep the network work and its cancellation on the io
        // scheduler. observeOn delivers the observer's callbacks, and so the handler's, on the
        // Android main thread. The requests below repeat this chain.
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .authenticationNpsUser()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 取得信息
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param httpResponseHandler
     *            返回值包装类
     */
    public static void getInformation(Context context, HttpResponseHandler<GetInformation> httpResponseHandler) {
        DataParserDisposableObserver<GetInformation> observer = new DataParserDisposableObserver<>(context);
        // The handler is wrapped so that a non-success result code leads to the error message
        // lookup instead of onSuccess.
        observer.mHttpResponseHandler = getHttpResponseHandler(context, httpResponseHandler);
        mCompositeDisposable.add(observer);
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .getInformation()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Easy Photo文件上传
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param httpResponseProgressHandler
     *            返回值包装类
     * @return 返回值包装类对象
     */
    public static HttpResponseByteHandler<RegistrationFileTask> uploadByEasyPhoto(final Context context, final HttpResponseProgressHandler<RegistrationFileTask> httpResponseProgressHandler, UploadIntentInfo uploadIntentInfo) {
        // Reset first. It gets the real size only after the body is built, at the end of the try
        // block.
        allContentLength = 0;
        List<NPFile> easyPhotos = uploadIntentInfo.getEasyPhotos();// EP文件
        String secretNumber = "";
        String setSecretNumber = "false";
        String charType = "0";
        // charType and the secret number come from saved preferences only when the settings flag
        // is on, and the secret number also needs the number flag. Otherwise the defaults go out:
        // charType "0", setSecretNumber "false" and an empty secretNumber.
        if (NPLocalPreferencesManager.getInstance().getSettingFlag()) {
            charType = NPLocalPreferencesManager.getInstance()
                    .getCharType();
            if (NPLocalPreferencesManager.getInstance()
                    .getNumberSettingFlag()) {
                secretNumber = NPLocalPreferencesManager.getInstance()
                        .getSettingNumber();
                setSecretNumber = "true";
            }
        }

        // The other print options are fixed for this path. Only fileName and fileBody are added
        // later, once the body has been built.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("mailAddress", "app_report@mail.example");
        builder.addFormDataPart("colorMode", "1");
        builder.addFormDataPart("setSecretNumber", "" + setSecretNumber);
        builder.addFormDataPart("secretNumber", "" + secretNumber);
        builder.addFormDataPart("charType", "" + charType);
        builder.addFormDataPart("paperSize", "4");
        builder.addFormDataPart("margin", "1");
        builder.addFormDataPart("userIdentifer", Util.getUserIdentifer(context));
        builder.addFormDataPart("bothSides", "0");
        // This handler is both the Rx observer for the response and the progress listener passed
        // to UploadFileRequestBody, so byte counts and the server result reach the caller through
        // one object.
        HttpResponseByteHandler<RegistrationFileTask> httpResponseByteHandler = new HttpResponseByteHandler<RegistrationFileTask>(context) {
            @Override
            public void onSuccess(int statusCode, BaseResponseData<RegistrationFileTask> responseRegistrationFileTask) {
                onSuccessCommon(context, responseRegistrationFileTask, httpResponseProgressHandler);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                onErrorCommon(context, statusCode, errorMessage, httpResponseProgressHandler);
            }

            @Override
            public void onSingleFileAddEnd(long singleFileLength) {
                // Only signals completion. singleFileAddEnd is not updated here, so percentages
                // come from currentLength alone.
                httpResponseProgressHandler.onComplete();
            }

            @Override
            public void onProgress(long currentLength) {
                if (allContentLength == 0) {
                    // 避免除以零
                    allContentLength = 1;
                }
                // The multiplication is done in long before the int cast. Example: 1,500,000 bytes
                // sent of 3,000,000 gives 150,000,000 / 3,000,000 = 50.
                httpResponseProgressHandler.onProgress((int) ((currentLength * 100) / allContentLength));
            }
        };
        try {
            int fileSize = easyPhotos.size();
            RequestBody requestBody;
            String fileName = null;
            if (fileSize > 0) {
                // Two or more photos are packed into one in-memory body named PAK.pht. A single
                // photo is streamed straight from its file under its own name.
                if (easyPhotos.size() > 1) { // 超过1个，就打包
                    fileName = "PAK.pht";
                    ByteArrayOutputStream baOut = new ByteArrayOutputStream();

                    DataOutputStream out = new DataOutputStream(baOut);
                    // Pack layout: first one byte of file count, since DataOutputStream.write(int)
                    // writes only the low eight bits. Next comes the BitConverter encoding of each
                    // file's length as int. Last come all file contents in the same list order, so
                    // a reader can split the contents by the lengths.
                    out.write(easyPhotos.size());
                    for (NPFile easyPhotoTemp : easyPhotos) {
                        // 写入各文件长度
                        out.write(BitConverter.getBytes(
                                (int) new File(easyPhotoTemp.getPath()).length()));
                    }
                    byte[] buffer = new byte[1024];

                    // Each file is copied in chunks of up to 1024 bytes. read returns -1 at end of
                    // file, which ends the loop.
                    for (NPFile easyPhotoTemp : easyPhotos) {
                        BufferedInputStream bis = new BufferedInputStream(
                                new FileInputStream(easyPhotoTemp.getPath()));
                        int readLength = 0;
                        while ((readLength = bis.read(buffer)) > 0) {
                            out.write(buffer, 0, readLength); // 写入文件
                        }
                        bis.close();
                    }
                    // Closing flushes the DataOutputStream into baOut before toByteArray copies
                    // out the whole pack.
                    out.close();
                    baOut.close();
                    requestBody = new UploadFileRequestBody(baOut.toByteArray(), httpResponseByteHandler);
                } else {
                    fileName = easyPhotos.get(0).getName();
                    requestBody = new UploadFileRequestBody(new File(easyPhotos.get(0).getPath()), httpResponseByteHandler);
                }
            } else {
                // Nothing to send: the error is reported once and no request is posted.
                httpResponseByteHandler
                        .onError(NPConstants.HTTP_RESPONSE_OTHER_ERROR, context.getString(R.string.OTHER_ERROR));
                return httpResponseByteHandler;
            }
            // Read after the body exists, so onProgress divides by the length of the body that is
            // actually sent.
            allContentLength = requestBody.contentLength();
            builder.addFormDataPart("fileName", fileName);
            builder.addFormDataPart("fileBody", fileName, requestBody);
        } catch (Exception e) {
            e.printStackTrace();
            // Code 5 is in isOntologyErrorCode, so this local message reaches the caller directly
            // instead of triggering a server lookup. A body that could not be built is not posted.
            httpResponseByteHandler
                    .onError(NPConstants.HTTP_RESPONSE_OTHER_ERROR, context.getString(R.string.OTHER_ERROR));
            return httpResponseByteHandler;
        }
        // Registered only when a request is really posted. Both early returns hand back a handler
        // that was never subscribed.
        mCompositeDisposable.add(httpResponseByteHandler);
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .uploadByEasyPhoto(builder.build().parts())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResponseByteHandler);
        // Returning the handler lets the caller dispose this one upload, apart from disposeAll.
        return httpResponseByteHandler;
    }

    /**
     * 文件上传和打印设定
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param httpResponseProgressHandler
     *            返回值包装类
     * @param printSettingInfo
     *            打印设定
     * @return 返回值包装类对象
     */
    public static HttpResponseByteHandler<RegistrationFileTask> uploadFileAndPrintSetting(final Context context, final HttpResponseProgressHandler<RegistrationFileTask> httpResponseProgressHandler, PrintSettingInfo printSettingInfo, NPFile file) {
        // Both shared counters start from zero for this upload.
        allContentLength = 0;
        singleFileAddEnd = 0;
        HttpResponseByteHandler<RegistrationFileTask> httpResponseByteHandler = new HttpResponseByteHandler<RegistrationFileTask>(context) {
            @Override
            public void onSuccess(int statusCode, BaseResponseData<RegistrationFileTask> responseRegistrationFileTask) {
                onSuccessCommon(context, responseRegistrationFileTask, httpResponseProgressHandler);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                onErrorCommon(context, statusCode, errorMessage, httpResponseProgressHandler);
            }

            @Override
            public void onSingleFileAddEnd(long singleFileLength) {
                // Finished lengths accumulate here, so the next part's currentLength is added on
                // top of them in onProgress.
                singleFileAddEnd += singleFileLength;
                httpResponseProgressHandler.onComplete(); // 完成
            }

            @Override
            public void onProgress(long currentLength) {

                if (allContentLength == 0) {
                    // 避免除以零
                    allContentLength = 1;
                }
                // Example: 400 bytes finished earlier and 350 of the current part sent, with a
                // total of 1000, gives (400 + 350) * 100 / 1000 = 75.
                int progress = (int) ((singleFileAddEnd + currentLength) * 100 / allContentLength);
                httpResponseProgressHandler.onProgress(progress);
            }
        };
        // getMargin reads this file's extension, so the margin field depends on the file type and
        // not on printSettingInfo.
        File uploadfile = new File(file.getPath());
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("mailAddress", "app_report@mail.example");
        builder.addFormDataPart("charType", printSettingInfo.getCharType());
        builder.addFormDataPart("paperSize", printSettingInfo.getPaperSize());
        builder.addFormDataPart("colorMode", printSettingInfo.getColorMode());
        builder.addFormDataPart("margin", getMargin(uploadfile));
        builder.addFormDataPart("setSecretNumber", printSettingInfo.getSetSecretNumber());
        builder.addFormDataPart("secretNumber", printSettingInfo.getSecretNumber());
        builder.addFormDataPart("paperForm", printSettingInfo.getPaperForm());
        builder.addFormDataPart("userIdentifer", Util.getUserIdentifer(context));
        builder.addFormDataPart("fileName", file.getName());
        builder.addFormDataPart("bothSides", "0");
        RequestBody requestBody = new UploadFileRequestBody(uploadfile, httpResponseByteHandler);
        // If contentLength throws, the total stays 0 and the upload still goes ahead; onProgress
        // then divides by 1.
        try {
            allContentLength += requestBody.contentLength(); // 累加
        } catch (IOException e) {
            e.printStackTrace();
        }
        builder.addFormDataPart("fileBody", file.getName(), requestBody);
        mCompositeDisposable.add(httpResponseByteHandler);
        // Posts to the same uploadByEasyPhoto endpoint, with the user's print settings in the form
        // fields.
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .uploadByEasyPhoto(builder.build().parts())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResponseByteHandler);
        return httpResponseByteHandler;
    }


    /**
     * 取得注册文件状态
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param httpResponseHandler
     *            返回值包装类
     * @param taskId
     *            注册文件状态ID
     */
    public static void getRegistFileStatus(Context context, HttpResponseHandler httpResponseHandler, String taskId) {
        DataParserDisposableObserver observer = new DataParserDisposableObserver<>(context);
        // The caller's handler is attached directly, without getHttpResponseHandler. That skips
        // the success-code check and error message lookup in onSuccessCommon and onErrorCommon.
        observer.mHttpResponseHandler = httpResponseHandler;
        mCompositeDisposable.add(observer);
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .getRegistFileStatus(taskId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 取得列表
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param httpResponseHandler
     *            返回值包装类
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页行数
     */
    public static DataParserDisposableObserver<GetFileList> getFileList(Context context, HttpResponseHandler httpResponseHandler, int pageNo, int pageSize) {
        DataParserDisposableObserver<GetFileList> observer = new DataParserDisposableObserver<>(context);
        observer.mHttpResponseHandler = getHttpResponseHandler(context, httpResponseHandler);
        mCompositeDisposable.add(observer);
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .getFileList(pageNo, pageSize)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // The observer is returned so the caller can dispose this request alone;
        // mCompositeDisposable also holds it.
        return observer;
    }

    /**
     * 取得文件详情
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param httpResponseHandler
     *            返回值包装类
     * @param fileId
     *            FILE ID
     */
    public static DataParserDisposableObserver<GetFileDetails> getFileDetails(Context context, HttpResponseHandler httpResponseHandler, String fileId) {
        DataParserDisposableObserver<GetFileDetails> observer = new DataParserDisposableObserver<>(context);
        observer.mHttpResponseHandler = getHttpResponseHandler(context, httpResponseHandler);
        mCompositeDisposable.add(observer);
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .getFileDetails(fileId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * 取得缩略图
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param httpResponseHandler
     *            返回值包装类
     * @param fileId
     *            FILE ID
     */
    public static DataParserDisposableObserver<GetFileThumbnail> getThumbnail(Context context, HttpResponseHandler httpResponseHandler, String fileId) {
        DataParserDisposableObserver<GetFileThumbnail> observer = new DataParserDisposableObserver<>(context);
        observer.mHttpResponseHandler = getHttpResponseHandler(context, httpResponseHandler);
        mCompositeDisposable.add(observer);
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .getFilethumbnail(fileId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }


    /**
     * 删除文件
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param httpResponseHandler
     *            返回值包装类
     * @param fileId
     *            FILE ID
     */
    public static DataParserDisposableObserver<DeteleFile> deleteFile(Context context, HttpResponseHandler httpResponseHandler, String fileId) {
        DataParserDisposableObserver<DeteleFile> observer = new DataParserDisposableObserver<>(context);
        observer.mHttpResponseHandler = getHttpResponseHandler(context, httpResponseHandler);
        mCompositeDisposable.add(observer);
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .deleteFile(fileId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }


    /**
     * 获取文件夹信息
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param httpResponseHandler
     *            返回值包装类
     */
    public static DataParserDisposableObserver<FolderInformation> getFolderInformation(Context context, HttpResponseHandler httpResponseHandler) {
        DataParserDisposableObserver<FolderInformation> observer = new DataParserDisposableObserver<>(context);
        observer.mHttpResponseHandler = getHttpResponseHandler(context, httpResponseHandler);
        mCompositeDisposable.add(observer);
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .getFolderInformation()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }

    /**
     * 更改文件秘密数
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param httpResponseHandler
     *            返回值包装类
     * @param fileId
     *            FILE ID
     * @param newSecretNumber
     *            新秘密数
     */
    public static void fileAttributeChange(Context context, HttpResponseHandler<FileAttributeChange> httpResponseHandler, String fileId, String newSecretNumber) { // 构造原始数据
        // The body sent is {"fileAttributeList":[{"key":"secretNumber","value":newSecretNumber}]},
        // posted as UTF-8 JSON together with the file id.
        JsonObject rootObject = new JsonObject();
        JsonObject attribute;
        JsonArray fileAttributeList = new JsonArray();
        attribute = new JsonObject();
        attribute.addProperty("key", "secretNumber");
        attribute.addProperty("value", newSecretNumber);
        fileAttributeList.add(attribute);
        rootObject.add("fileAttributeList", fileAttributeList);
        DataParserDisposableObserver<FileAttributeChange> observer = new DataParserDisposableObserver<>(context);
        observer.mHttpResponseHandler = getHttpResponseHandler(context, httpResponseHandler);
        mCompositeDisposable.add(observer);
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .fileAttributeChange(fileId, RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        new Gson().toJson(rootObject)))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取错误原因
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param httpResponseHandler
     *            返回值包装类
     * @param errorCode
     *            errorCode
     */
    public static void getErrorMessage(Context context, final HttpResponseHandler httpResponseHandler, int errorCode) {
        DataParserDisposableObserver<GetErrorMessage> observer = new DataParserDisposableObserver<>(context);
        // This observer gets its own handler, not getHttpResponseHandler, so a failed lookup never
        // goes through onErrorCommon and cannot start another lookup.
        observer.mHttpResponseHandler = new HttpResponseHandler<GetErrorMessage>() {
            @Override
            public void onSuccess(int statusCode, BaseResponseData<GetErrorMessage> response) {
                // A successful lookup still reaches the caller as an error. Its status code comes
                // from the lookup response, its text is the server's message, and its result code
                // is not checked against RESPONSE_SUCCESS_CODE.
                httpResponseHandler.onError(statusCode, response.getResultBody().getMessage());
                httpResponseHandler.onComplete();
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                httpResponseHandler.onError(statusCode, errorMessage);
                httpResponseHandler.onComplete();
            }

            // Left empty because both branches above already call the caller's onComplete.
            @Override
            public void onComplete() {
            }
        };
        mCompositeDisposable.add(observer);
        NetworkConfig.getInstance().retrofitAuthorizationGson.create(DataService.class)
                .getErrorMessage(errorCode)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     *
     * get the print guide action
     *
     * @param context
     *            APPLICATION CONTEXT
     * @param workflowId
     *            workflow id
     * @param observer
     *            返回回调类
     */
    public static void guideFunction(Context context, String workflowId, AbstractNPDisposableObserver observer) {
        // The observer comes from the caller and is subscribed as it is, so none of the common
        // result handling applies.
        mCompositeDisposable.add(observer);
        // buildNetWork is called without credentials before retrofitStr is read. The request goes
        // through that instance and not retrofitAuthorizationGson, and retryWhen hands failures to
        // RetryWithTime to decide whether to resubscribe.
        NetworkConfig.getInstance().buildNetWork();
        NetworkConfig.getInstance().retrofitStr.create(DataService.class)
                .getGuideFunction(workflowId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWithTime())
                .subscribe(observer);
    }

    /**
     * 生成返回回调类
     *
     * @param httpResponseHandler
     *            httpResponseHandler
     * @return 返回回调类
     */
    private static HttpResponseHandler getHttpResponseHandler(final Context context, final HttpResponseHandler httpResponseHandler) {
        // Wraps the caller's handler so results pass through onSuccessCommon and errors through
        // onErrorCommon. Those methods, or the getErrorMessage request they start, call the
        // caller's onComplete, which is why this onComplete does nothing.
        return new HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, BaseResponseData response) {
                onSuccessCommon(context, response, httpResponseHandler);
            }

            @Override
            public void onError(int resultCode, String errorMessage) {
                onErrorCommon(context, resultCode, errorMessage, httpResponseHandler);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * onSuccess共通方法
     *
     * @param response
     *            服务器返回信息
     */
    public static void onSuccessCommon(Context context, BaseResponseData response, HttpResponseHandler httpResponseHandler) {
        // The numeric result code is compared as a string with RESPONSE_SUCCESS_CODE. On a match
        // the caller gets onSuccess then onComplete. Otherwise a getErrorMessage request for that
        // code is sent, and when it returns the caller gets onError and then onComplete.
        if (NPConstants.RESPONSE_SUCCESS_CODE.equals(String.valueOf(response.getResultHeader()
                .getResultCode()))) {
            httpResponseHandler.onSuccess(response.getResultHeader().getResultCode(), response);
            httpResponseHandler.onComplete();
        } else {
            // 获取错误信息
            HttpHelper.getErrorMessage(context, httpResponseHandler,
                    response.getResultHeader().getResultCode());
        }
    }

    /**
     * onError共通方法
     *
     * @param statusCode
     *            响应码
     * @param errorMessage
     *            错误内容
     */

    public static void onErrorCommon(Context context, int statusCode, String errorMessage, HttpResponseHandler httpResponseHandler) {
        // Codes in isOntologyErrorCode reach the caller with the message passed in. Any other code
        // is looked up on the server through getErrorMessage before the caller hears of it.
        if (isOntologyErrorCode(statusCode)) {
            httpResponseHandler.onError(statusCode, errorMessage);
            httpResponseHandler.onComplete();
        } else {
            // 获取错误信息
            getErrorMessage(context, httpResponseHandler, statusCode);
        }
    }

    /**
     * 清理所有订阅
     */
    public static void disposeAll() {
        // clear disposes every registered observer but leaves the CompositeDisposable usable, so
        // later requests can still be added to it.
        mCompositeDisposable.clear();
    }

    /**
     * 获取是否有边距
     *
     * @param file
     *            FOR CHECK
     * @return 有边距 "1" 无边距 "0"
     */
    private static String getMargin(File file) {
        // A null file gives "0". The extension check is case-insensitive through toLowerCase:
        // "Scan.JPG" gives "1" and "notes.docx" gives "0".
        if (file != null) {
            String path = file.getPath();
            if (path.toLowerCase().endsWith(".jpg")
                    || path.toLowerCase().endsWith(".jpe")
                    || path.toLowerCase().endsWith(".jpeg")
                    || path.toLowerCase().endsWith(".png")
                    || path.toLowerCase().endsWith(".pdf")
                    || path.toLowerCase().endsWith(".tif")
                    || path.toLowerCase().endsWith(".tiff")) {
                return "1";
            }
        }
        return "0";
    }

    /**
     * 校验是否为本体错误码
     *
     * @param statusCode
     *            错误码
     * @return 结果
     */
    private static boolean isOntologyErrorCode(int statusCode) {
        // True only for the seven listed NPConstants codes, whose messages onErrorCommon passes on
        // to the caller unchanged.
        return statusCode == NPConstants.HTTP_RESPONSE_SERVICE_ERROR
                || statusCode == NPConstants.HTTP_RESPONSE_TIMEOUT
                || statusCode == NPConstants.HTTP_RESPONSE_FAILED
                || statusCode == NPConstants.HTTP_RESPONSE_NET_DISCONNECT
                || statusCode == NPConstants.HTTP_RESPONSE_OTHER_ERROR
                || statusCode == NPConstants.HTTP_RESPONSE_503_ERROR
                || statusCode == NPConstants.HTTP_RESPONSE_429_ERROR;
    }
}

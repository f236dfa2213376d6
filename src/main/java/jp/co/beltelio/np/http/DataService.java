package jp.co.beltelio.np.http;

import io.reactivex.Observable;

import java.util.List;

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
import jp.co.beltelio.np.entity.RegistrationFileStatus;
import jp.co.beltelio.np.entity.RegistrationFileTask;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Description: APIの定義 <br/>
 */
public interface DataService {

    /**
     * 用途：認証情報送信
     * API：PUT /core/user
     * @return observable
     */
    @PUT("core/user")
    Observable<Response<BaseResponseData<LoginData>>> authenticationNpsUser();

    /**
     * 用途：ファイルの削除 <br/>
     * APIパス：DELETE /core/file/{accessKey}
     * @param accessKey アクセスキー
     * @return observable
     */
    @DELETE("core/file/{accessKey}")
    Observable<Response<BaseResponseData<DeteleFile>>> deleteFile(@Path("accessKey") String accessKey);

    /**
     * Description: ファイルの属性変更<br/>
     * API：PUT /core/file/{accessKey}
     * @param paramBody リクエストボディ
     * @param accessKey アクセスキー
     * @return observable
     */
    @PUT("core/file/{accessKey}")
    Observable<Response<BaseResponseData<FileAttributeChange>>> fileAttributeChange(@Path("accessKey") String accessKey, @Body RequestBody paramBody);

    /**
     * Description: エラーメッセージを取得する<br/>
     * API：GET core/message/{errorCode}
     * @return observable
     */
    @GET("core/message/{errorCode}")
    Observable<Response<BaseResponseData<GetErrorMessage>>> getErrorMessage(@Path("errorCode") int errCode);

    /**
     * 用途：ファイルの詳細情報を取得する <br/>
     * APIパス：GET /core/file/{accessKey}
     * @param accessKey アクセスキー
     * @return observable
     */
    @GET("core/file/{accessKey}")
    Observable<Response<BaseResponseData<GetFileDetails>>> getFileDetails(@Path("accessKey") String accessKey);

    /**
     * Description: ファイル一覧取得<br/>
     * API：GET /core/file
     * 用途：ファイルをリストを取得する
     * @param startPage 取得ファイルの開始ページ
     * @param pageCount 取得ファイルの数
     * @return observable
     */
    @GET("core/file")
    Observable<Response<BaseResponseData<GetFileList>>> getFileList(@Query("fromCount") int startPage, @Query("showCount") int pageCount);

    /**
     * Description: ファイル一覧取得<br/>
     * API：GET /core/file
     * 用途：ファイルをリストを取得する
     * @param startPage 取得ファイルの開始ページ
     * @param pageCount 取得ファイルの数
     * @return observable
     */
    @GET("core/file")
    Observable<Response<BaseResponseData<GetFileList>>> getFileListData(@Query("fromCount") long startPage, @Query("showCount") long pageCount);

    /**
     * Description: サムネイル取得<br/>
     * API：GET /core/file/{accessKey}/thumbnail
     * 用途：ファイルのサムネイルを取得する
     * @param accessKey アクセスキー
     * @return observable
     */
    @GET("core/file/{accessKey}/thumbnail")
    Observable<Response<BaseResponseData<GetFileThumbnail>>> getFilethumbnail(@Path("accessKey") String accessKey);

    /**
     * Description: フォルダ内情報取得<br/>
     * API：GET /core/folderSize
     * @return observable
     */
    @GET("core/folderSize")
    Observable<Response<BaseResponseData<FolderInformation>>> getFolderInformation();

    /**
     * Description: ガイド機能取得APIを送信する<br/>
     * @param path guideFunctionのURL
     * @return observable
     */
    @GET
    Observable<String> getGuideFunction(@Url String path);

    /**
     * Description: 装置・ユーザ情報取得<br/>
     * API：GET /core/information
     * @return observable
     */
    @GET("core/information")
    Observable<Response<BaseResponseData<GetInformation>>> getInformation();

    /**
     * Description: 登録処理状態取得<br/>
     * @param registrationKey 登録処理状態取得のURL
     * @return observable
     */
    @GET
    Observable<Response<BaseResponseData<RegistrationFileStatus>>> getRegistFileStatus(@Url String registrationKey);

    /**
     * Description: かんたんPC写真転送サービスからの登録依頼<br/>
     * API：POST /core/registrationFileTask
     * @param data データ（参考：イメージファイル）
     * @return observable
     */
    @Multipart
    @POST("core/registrationFileTask")
    Observable<Response<BaseResponseData<RegistrationFileTask>>> uploadByEasyPhoto(@Part List<MultipartBody.Part> data);
}

/*
 * Builds and holds the app's two static Retrofit clients. Both take their base URL from the
 * np.api.url system property or its default, and both use RxJava2 call adapters.
 * retrofitAuthorizationGson converts with Gson and sends an X-NPS-Authorization header built from
 * a user name and password. retrofitStr uses StringConverterFactory and sends no such header.
 * getInstance builds only the Gson client, from the stored credentials, so buildNetWork() with no
 * arguments has to run before retrofitStr is used.
 */
package jp.co.beltelio.np.http;

import android.util.Base64;

import com.ihsanbal.logging.Level;
import com.ihsanbal.logging.LoggingInterceptor;

import jp.co.beltelio.np.common.NPLocalPreferencesManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.platform.Platform;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkConfig {

    public static Retrofit retrofitAuthorizationGson;
    public static Retrofit retrofitStr;

    private static NetworkConfig instance;

    /**
     * The credentials are read only on the first call; later credential changes need an explicit
     * buildNetWork(name, psd).
     */
    public static NetworkConfig getInstance() {
        if (instance == null) {
            instance = new NetworkConfig();
            buildNetWork(NPLocalPreferencesManager.getInstance().getUserName(), NPLocalPreferencesManager.getInstance().getPassword());
        }
        return instance;
    }

    /**
     * Joins the parts with percent signs and a fixed suffix, e.g. "user" and "pw" give
     * "user%pw%13".
     */
    public static String xNpsAuthorization(String userName, String pwd) {
        return userName + "%" + pwd + "%13";
    }

    /**
     * Base64.DEFAULT inserts line breaks into long output, so they are stripped to keep the header
     * value on one line. Each call replaces retrofitAuthorizationGson, and services already
     * created from the old instance keep the old client.
     */
    public static void buildNetWork(String name, String psd) {
        // 添加网络请求拦截器
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor.Builder().loggable(false).setLevel(Level.BASIC).log(Platform.INFO).request("Request").response("Response").addHeader("Content-Type", "application/json; charset=utf-8").addHeader("X-NPS-Authorization", Base64.encodeToString(xNpsAuthorization(name, psd).getBytes(), Base64.DEFAULT).replaceAll("\n", "")).build();

        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor)
                                                              .build();

        // 创建Retrofit
        retrofitAuthorizationGson = new Retrofit.Builder().baseUrl(System.getProperty("np.api.url", "https://api.np-service.example/usr/webservice/api/"))
                                                          .addConverterFactory(GsonConverterFactory.create())
                                                          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                                          .client(okHttpClient)
                                                          .build();
    }

    public static void buildNetWork() {
        // 添加网络请求拦截器
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor.Builder().loggable(false).setLevel(Level.BASIC).log(Platform.INFO).request("Request").response("Response").addHeader("Content-Type", "application/json; charset=utf-8").build();

        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor)
                                                              .build();

        // 创建Retrofit
        retrofitStr = new Retrofit.Builder().baseUrl(System.getProperty("np.api.url", "https://api.np-service.example/usr/webservice/api/"))
                                            .addConverterFactory(StringConverterFactory.create())
                                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                            .client(okHttpClient)
                                            .build();
    }


}

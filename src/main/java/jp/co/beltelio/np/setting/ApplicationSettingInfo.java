/*
 * Holds the web service API base address and the support, news and guide page addresses as
 * constant strings. The interface has no methods, so classes read these values as
 * ApplicationSettingInfo.NAME or inherit them by implementing it.
 */
package jp.co.beltelio.np.setting;

/**
 * アプリケーション設定情報をインターフェースに定義する.
 */
public interface ApplicationSettingInfo {

    // アプリケーション環境（Web環境）
    String BASE_ENVIRONMENT_WEB = "https://api.docs-output.example/usr/webservice/api/";

    // ログインID・パスワードをお忘れの場合
    String FORGET_USERNAME_PASSWORD_URL = "https://www.docs-output.example/support/m/ad_id_pass.html";

    // 電子メールアドレスの登録方法
    String EMAIL_DESCRIPTION_URL = "https://www.docs-output.example/support/m/ad_email_description.html";

    // その他のログイン方法
    String OTHER_LOGIN_METHOD_URL = "https://www.docs-output.example/support/m/ad_doc_flow.html";

    // アプリの利用方法(ログインから印刷まで)
    String USE_METHOD_URL = "https://www.docs-output.example/support/m/ad_application.html";

    // ご登録がお済みでない方
    String LOGIN_METHOD_URL = "https://www.docs-output.example/support/m/ad_register.html";

    // お知らせWeb
    String NEWS_WEB_URL = "https://www.docs-output.example/cgi-bin/m_ad/msg.cgi";

    // サポートWeb
    String SUPPORT_WEB = "https://www.docs-output.example/support/m/ad_support.html";

    /**
     * Unlike the HTML page addresses above, this one points at a plain .txt resource.
     */
    String GUIDE_FUNCTION = "https://www.docs-output.example/support/m/ad_AppliStoreURL.txt";

}

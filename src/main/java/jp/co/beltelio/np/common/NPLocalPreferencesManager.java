/*
 * Keeps the app's local state in one private SharedPreferences file named "AppStatus", through a
 * single shared instance. initLocalFile must create that instance before getInstance or isLogin
 * are used. The user name, password and setting number pass through EncDec on save and load, while
 * dates, the loading URL, flags and the character type are stored as given. Bookmarks are held as
 * one Gson JSON string and fall back to a built-in list while none is stored. Every write goes
 * through a synchronized saveValue overload that opens a fresh editor and commits it
 * synchronously.
 */
package jp.co.beltelio.np.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.entity.NPMarkUrl;
import jp.co.beltelio.np.util.EncDec;

/**
 * 本機内データ、プリファレンスマネージャー
 * PreferencesManager.
 *
 */
public final class NPLocalPreferencesManager {

    private static final String USER_NAME = "userName";

    private static final String PASSWORD = "password";

    private static final String DOWNLOAD_DATE = "downloadDate";

    private static final String BEGIN_DATE = "beginDate";

    private static final String LOADING_URL = "loadingUrl";

    private static final String SETTING = "setting";

    private static final String NUMBER_TYPE = "numberType";

    private static final String NUMBER = "number";

    private static final String NUMBER_SETTING = "numberSetting";

    private static final String GUIDEFUNCTION = "guideFunction";

    private static final String MARK_URLS = "markUrls";

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    /**
     * The single shared instance; it stays null until initLocalFile runs, so getInstance returns
     * null before then.
     */
    private static NPLocalPreferencesManager localFile;

    public static void initLocalFile(ContextWrapper context) {
        // Only the first call builds the instance, so a context passed on later calls is ignored.
        if (localFile == null) {
            localFile = new NPLocalPreferencesManager(context);
        }
    }

    public static NPLocalPreferencesManager getInstance() {
        return localFile;
    }

    /**
     * コンストラクタ
     * constructor.
     */
    private NPLocalPreferencesManager(ContextWrapper context) {
        preferences = context.getSharedPreferences("AppStatus",
                Context.MODE_PRIVATE);
    }

    /**
     * Static check that reads both decrypted credentials through the shared instance, so
     * initLocalFile must have run first; it returns true only when neither value equals the empty
     * string.
     */
    public static boolean isLogin() {
        String userName = localFile.getUserName();
        String password = localFile.getPassword();
        return !"".equals(userName) && !"".equals(password);
    }

    /**
     * ユーザー名取得
     * get user name.
     */
    public String getUserName() {
        String encUserName = preferences.getString(USER_NAME, "");
        String cleartext;
        try {
            cleartext = EncDec.decrypt(encUserName);
        } catch (Exception e) {
            // A stored user name that fails to decrypt removes both the user name and the
            // password, so a following getPassword call also finds nothing stored.
            clearUserInfo();
            cleartext = "";
        }
        return cleartext;
    }

    public void saveUserName(String userName) {
        String encUserName;
        try {
            encUserName = EncDec.encrypt(userName);
        } catch (Exception e) {
            // If encryption throws, the value is stored unencrypted under the same key.
            encUserName = userName;
        }
        saveValue(USER_NAME, encUserName);
    }

    /**
     * Removes both credential keys in one commit; it is synchronized like saveValue because all
     * writers share the editor field.
     */
    private synchronized void clearUserInfo() {
        editor = preferences.edit();
        editor.remove(USER_NAME).remove(PASSWORD);
        editor.commit();
    }

    /**
     * Each write opens a new editor and commits at once, so the value is written to the file
     * before the call returns; synchronized because the editor field is shared by all writers.
     */
    private synchronized void saveValue(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * ユーザーパスワードを取得
     * get user password.
     */
    public String getPassword() {
        String encPassword = preferences.getString(PASSWORD, "");
        String cleartext;
        try {
            cleartext = EncDec.decrypt(encPassword);
        } catch (Exception e) {
            // Same rule as the user name: a decrypt failure wipes both credentials rather than
            // just the password.
            clearUserInfo();
            cleartext = "";
        }
        return cleartext;
    }

    public void savePassword(String password) {
        String encPasswrod;
        try {
            encPasswrod = EncDec.encrypt(password);
        } catch (Exception e) {
            encPasswrod = password;
        }
        saveValue(PASSWORD, encPasswrod);
    }

    public void saveDownloadDate(String downloadDate) {
        saveValue(DOWNLOAD_DATE, downloadDate);
    }

    public String getDownloadDate() {
        return preferences.getString(DOWNLOAD_DATE, "");
    }

    public void saveBeginDate(String beginDate) {
        saveValue(BEGIN_DATE, beginDate);
    }

    public String getBeginDate() {
        return preferences.getString(BEGIN_DATE, "");
    }

    public void saveLoadingUrl(String loadingUrl) {
        saveValue(LOADING_URL, loadingUrl);
    }

    public String getLoadingUrl() {
        return preferences.getString(LOADING_URL, "");
    }

    public boolean getSettingFlag() {
        return preferences.getBoolean(SETTING, false);
    }

    public void saveSettingFlag(boolean setting) {
        saveValue(SETTING, setting);
    }

    public void saveCharType(String numberType) {
        saveValue(NUMBER_TYPE, numberType);
    }

    public String getCharType() {
        // Returns "0" when no character type has been saved yet.
        return preferences.getString(NUMBER_TYPE, "0");
    }

    public void saveSettingNumber(String number) {
        String encNumber;
        try {
            encNumber = EncDec.encrypt(number);
        } catch (Exception e) {
            encNumber = number;
        }
        saveValue(NUMBER, encNumber);
    }

    public String getSettingNumber() {
        String encNumber = preferences.getString(NUMBER, "");
        String cleartext;
        try {
            cleartext = EncDec.decrypt(encNumber);
        } catch (Exception e) {
            // Unlike the credential getters, a failed decrypt here returns the stored text as it
            // is and removes nothing.
            cleartext = encNumber;
        }

        return cleartext;
    }

    /**
     * Returns the stored form of the number without passing it through EncDec.
     */
    public String getSettingNumberCiphertext() {
        return preferences.getString(NUMBER, "");
    }

    public boolean getNumberSettingFlag() {
        return preferences.getBoolean(NUMBER_SETTING, false);
    }

    public void saveNumberSettingFlag(boolean numberSettingFlag) {
        saveValue(NUMBER_SETTING, numberSettingFlag);
    }

    public String getGuideFunctionFlag() {
        return preferences.getString(GUIDEFUNCTION, "");
    }

    public void saveGuideFunctionFlag(String guideFunction) {
        saveValue(GUIDEFUNCTION, guideFunction);
    }

    public void saveMarkUrls(List<NPMarkUrl> markUrls) {
        Gson gson = new Gson();
        saveValue(MARK_URLS, gson.toJson(markUrls));
    }

    public List<NPMarkUrl> getMarkUrls() {
        String markUrlData = preferences.getString(MARK_URLS, "");
        // When no bookmark JSON is stored, or an empty string was saved, the default bookmarks are
        // returned; they are not written back until saveMarkUrls is called.
        if ("".equals(markUrlData)) {
            return getDefaultUrls();
        } else {
            Gson gson = new Gson();
            // The TypeToken carries the ArrayList<NPMarkUrl> element type so Gson builds NPMarkUrl
            // objects; the result is a mutable list that callers can add to.
            Type type = new TypeToken<ArrayList<NPMarkUrl>>(){}.getType();
            return gson.fromJson(markUrlData, type);
        }
    }

    /**
     * Builds a new list of three fixed bookmarks on each call, so changing a returned list never
     * alters later defaults.
     */
    private List<NPMarkUrl> getDefaultUrls() {
        List<NPMarkUrl> markUrls = new ArrayList<>();
        NPMarkUrl markUrlFujiFil = new NPMarkUrl();
        markUrlFujiFil.setUrlTitle("Example Corp");
        markUrlFujiFil.setUrlContent("https://www.company.example/");
        markUrls.add(markUrlFujiFil);

        NPMarkUrl markUrlYahool = new NPMarkUrl();
        markUrlYahool.setUrlTitle("Yahoo!JAPAN");
        markUrlYahool.setUrlContent("https://www.yahoo.co.jp");
        markUrls.add(markUrlYahool);

        NPMarkUrl markUrlGoogle = new NPMarkUrl();
        markUrlGoogle.setUrlTitle("Google");
        markUrlGoogle.setUrlContent("https://www.google.co.jp");
        markUrls.add(markUrlGoogle);

        return markUrls;
    }

    /**
     * Boolean counterpart of the String saveValue, using the same pattern of a fresh editor
     * followed by a synchronous commit.
     */
    private synchronized void saveValue(String key, boolean setting) {
        editor = preferences.edit();
        editor.putBoolean(key, setting);
        editor.commit();
    }
}

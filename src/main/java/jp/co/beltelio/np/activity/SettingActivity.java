/*
 * Edits the continuous-print settings shown inside the support tab of PrintUploadActivity: an
 * on/off flag, whether a setting number is required, an input type and the number itself. onResume
 * loads every value from NPLocalPreferencesManager into the views. setSetting writes the values
 * back on the confirm button or the back key, then replaces this screen in the support tab with
 * OptionContentActivity. The host comes from the IntentInfo of the launching NPIntent; this
 * activity registers with it through addTabView in onCreate and unregisters in onDestroy. The
 * checkbox listener only shows or hides the sections that depend on each box.
 */
package jp.co.beltelio.np.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.entity.IntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.view.NPCheckBox;

/**
 * 説明     : 連続プリント設定画面<br>
 */
public class SettingActivity extends NPActivity {

    /////////////////////////////////////////////////////////////////////////
    // privateメンバ変数の宣言
    /////////////////////////////////////////////////////////////////////////
    /** IntentInfo */
    private IntentInfo dataInfo = null;

    /** PrintUploaddActivity */
    private PrintUploadActivity printUpload;

    /** settingLayout */
    private View settingLayout;

    /** numberInputLayout */
    private View numberInputLayout;

    /**
     * "連続印刷のセット" チェックボックス
     */
    private NPCheckBox settingCheckbox;

    /**
     * "連続印刷する場合、設定番号を要求する" チェックボックス
     */
    private NPCheckBox number_setting_checkbox;

    /** 数字 */
    private TextView setTypeEngNumber;

    /** 記号を含める */
    private TextView setTypeNumber;

    /** 入力エリア*/
    private EditText numberInput;

    /** charType */
    private String charType = "0";

    /////////////////////////////////////////////////////////////////////////
    // publicメソッド
    /////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // タイトル非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.setting);

        // The launching intent must be an NPIntent whose info holds a PrintUploadActivity as tab
        // host; otherwise these casts throw ClassCastException.
        dataInfo = ((NPIntent) getIntent()).getIntentInfo();
        printUpload = (PrintUploadActivity) dataInfo.getTabHost();
        printUpload.addTabView(this);

        settingLayout = findViewById(R.id.setting_layout);
        numberInputLayout = findViewById(R.id.number_input_layout);
        // "連続印刷のセット" チェックボックス
        settingCheckbox = (NPCheckBox) findViewById(R.id.setting_checkbox);
        // Both checkboxes use the same listener class, which tells them apart by view id.
        settingCheckbox.setOnCheckedChangeListener(new SettingCheckChangeListener());

        // "連続印刷する場合、設定番号を要求する" チェックボックス
        number_setting_checkbox = (NPCheckBox) findViewById(R.id.number_setting_checkbox);
        number_setting_checkbox.setOnCheckedChangeListener(new SettingCheckChangeListener());

        // 入力タイプ切替・決定ボタンのリスナー
        SettingOnClickListener tabClickListener = new SettingOnClickListener(this);
        // One click listener serves the two type buttons and the confirm button; any view that is
        // not a type button reaches the default branch and saves.
        setTypeEngNumber = (TextView) findViewById(R.id.set_type_eng_number);
        setTypeEngNumber.setOnClickListener(tabClickListener);

        setTypeNumber = (TextView) findViewById(R.id.set_type_number);
        setTypeNumber.setOnClickListener(tabClickListener);

        // input area
        numberInput = (EditText) findViewById(R.id.number_input);
        // 決定ボタン
        Button confirm = (Button) findViewById(R.id.setting_content_confirm);
        confirm.setOnClickListener(tabClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values are reloaded on every resume, so unsaved edits are replaced by the stored ones.
        setDisplayData();
    }

    @Override
    protected void onDestroy() {
        // This pairs with addTabView in onCreate.
        printUpload.removeTabView(this);
        super.onDestroy();
    }

    /**
     * BackKey押下時は設定を保存する
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves and consumes the key instead of finishing. Other keys return false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setSetting();
            return true;
        }
        return false;
    }
    /////////////////////////////////////////////////////////////////////////
    // protected/privateメソッド
    /////////////////////////////////////////////////////////////////////////

    /**
     * 設定
     */
    private void setSetting() {
        // The char type and number options are written only when the master box is checked;
        // unchecking saves just the false flag and leaves the other stored values in place.
        if (settingCheckbox.isChecked()) {
            NPLocalPreferencesManager.getInstance().saveSettingFlag(true);
            NPLocalPreferencesManager.getInstance().saveCharType(charType);

            if (number_setting_checkbox.isChecked()) {
                String settingNumber = numberInput.getText().toString();
                // A number shorter than 4 characters (for example "123") shows an error and
                // returns, so the screen stays open. The setting flag and char type above are
                // already saved by then, while the number flag and number are not.
                if (settingNumber.length() < 4) {
                    // エラー表示
                    NPDialogManager.getErrorDialog(null, null,
                            getString(R.string.PASSWORD_NOT_RIGHT_ERROR), this, null).show();
                    return;
                } else {
                    NPLocalPreferencesManager.getInstance().saveNumberSettingFlag(true);
                    NPLocalPreferencesManager.getInstance().saveSettingNumber(settingNumber);
                }

            } else {
                NPLocalPreferencesManager.getInstance().saveNumberSettingFlag(false);
                // When no number is required, the stored number is cleared to an empty string.
                NPLocalPreferencesManager.getInstance().saveSettingNumber("");
            }
        } else {
            NPLocalPreferencesManager.getInstance().saveSettingFlag(false);
        }

        // The support tab goes back to OptionContentActivity and reuses this screen's IntentInfo.
        // Passing INDEX_SUPPORT keeps the tab bar visible.
        NPIntent option = new NPIntent(printUpload, OptionContentActivity.class);
        option.setIntentInfo(dataInfo);
        printUpload.setTabHostTabContent(NPConstants.INDEX_SUPPORT, option);
    }

    /**
     * 入力タイプを設定する
     */
    private void setChatType(String type) {
        // Any value other than "0", including an unexpected one read from preferences, highlights
        // the second button, while charType keeps the raw value and is saved as is.
        this.charType = type;
        if ("0".equals(type)) {
            setTypeEngNumber.setBackgroundResource(R.drawable.left_corner_bg_on);
            setTypeEngNumber.setTextColor(ContextCompat.getColor(this, R.color.white));

            setTypeNumber.setBackgroundResource(R.drawable.right_corner_bg_off);
            setTypeNumber.setTextColor(ContextCompat.getColor(this, R.color.controlNegativeHilitedColor));
        } else {
            setTypeEngNumber.setBackgroundResource(R.drawable.left_corner_bg_off);
            setTypeEngNumber.setTextColor(ContextCompat.getColor(this, R.color.controlNegativeHilitedColor));

            setTypeNumber.setBackgroundResource(R.drawable.right_corner_bg_on);
            setTypeNumber.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }
    /**
     * データを表示する
     */
    private void setDisplayData() {
        // setChecked fires SettingCheckChangeListener when the state changes, which shows or hides
        // the dependent layouts to match.
        settingCheckbox.setChecked(NPLocalPreferencesManager.getInstance().getSettingFlag());
        setChatType(NPLocalPreferencesManager.getInstance().getCharType());
        number_setting_checkbox.setChecked(NPLocalPreferencesManager.getInstance().getNumberSettingFlag());
        String settingNumber = NPLocalPreferencesManager.getInstance().getSettingNumber();
        numberInput.setText(settingNumber);
    }

    /////////////////////////////////////////////////////////////////////////
    // 内部クラス
    /////////////////////////////////////////////////////////////////////////
    /**
     * 連続印刷設定画面のボタンをクリックするときの処理.
     * <p>
     * 入力タイプの切替、または設定の保存を行う.
     * </p>
     */
    class SettingOnClickListener extends NPOnClickListener {
        /**
         * Constructor
         *
         * @param handler handler
         */
        public SettingOnClickListener(NPActivityHandler handler) {
            super(handler);
        }

        /**
         * 実処理
         */
        @Override
        public void onClickHandler(View v) throws NPException {
            switch (v.getId()) {
                case R.id.set_type_eng_number:
                    // 英数タイプを選択した場合
                    setChatType("0");
                    break;
                case R.id.set_type_number:
                    // 数字タイプを選択した場合
                    setChatType("1");
                    break;
                default:
                    // 決定ボタン
                    removeKeyboard(v);
                    setSetting();
                    break;
            }
            // The confirm button is re-enabled after every handled click through the initButtons
            // override below.
            initButtons(true);
        }
    }

    /**
     * オプション画面に戻る処理.
     */
    class PrintSettingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // This unregisters from the host first, then performs the same return to
            // OptionContentActivity as the end of setSetting.
            printUpload.removeTabView(SettingActivity.this);
            NPIntent option = new NPIntent(printUpload, OptionContentActivity.class);
            option.setIntentInfo(dataInfo);
            printUpload.setTabHostTabContent(NPConstants.INDEX_SUPPORT, option);

        }
    }

    /**
     * 連続印刷のチェック処理.
     * <p>
     * チェックボックスの状態に応じて、対応する設定エリアを表示/非表示にする.
     * </p>
     */
    class SettingCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * 実処理
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
            case R.id.setting_checkbox:
                // 「連続印刷のセット」を選択された場合
                if (isChecked) {
                    settingLayout.setVisibility(View.VISIBLE);
                } else {
                    settingLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.number_setting_checkbox:
                // 「連続印刷する場合、設定番号を要求する」を選択された場合
                if (isChecked) {
                    numberInputLayout.setVisibility(View.VISIBLE);
                } else {
                    numberInputLayout.setVisibility(View.GONE);
                    // Hiding the number area also hides the keyboard, using the root view as its
                    // anchor.
                    removeKeyboard(numberInputLayout.getRootView());
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 決定ボタンの有効/無効を設定する
     *
     * @param isEnabled  Flag
     */
    @Override
    public void initButtons(boolean isEnabled) {
        // Only the confirm button is toggled.
        findViewById(R.id.setting_content_confirm).setEnabled(isEnabled);
    }
}

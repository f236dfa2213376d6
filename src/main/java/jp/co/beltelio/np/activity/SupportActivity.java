/*
 * Support tab that shows one button opening a support web page in LoadWebPageActivity. onCreate
 * registers the screen with the PrintUploadActivity tab host. The layout is rebuilt on create, on
 * rotation and on resume, and the back key sends the host back to the support tab.
 */
package jp.co.beltelio.np.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.IntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;

public class SupportActivity extends NPActivity {
	
    /** intent */
	private IntentInfo dataInfo = null;
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called again from onConfigurationChanged and onResume because setContentView replaces
		// the views, so the click listener must be bound again each time.
		getScreenOrientation();
		
		NPIntent intent = (NPIntent) getIntent();
		dataInfo = intent.getIntentInfo();
		
		PrintUploadActivity tabHost = (PrintUploadActivity) dataInfo.getTabHost();
		tabHost.addTabView(this);
	}
	
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back removes this view from the host and refreshes the support tab, consuming the key;
        // other keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            PrintUploadActivity tabHost = (PrintUploadActivity)dataInfo.getTabHost();
            tabHost.removeTabView();
            tabHost.setTabHostTabContentForRefresh(NPConstants.INDEX_SUPPORT, false);
            return true;
        }
        return false;
    }
	
	/**
	 * WEBサイトに遷移する
	 * @param url
	 */
	private void skipToWebPage(String url){
		// The target address travels to LoadWebPageActivity under the "skipUrl" extra.
		Intent intent = new Intent(this, LoadWebPageActivity.class); 
		// 遷移先に渡す情報
		Bundle bundle = new Bundle();
		bundle.putString("skipUrl", url);
		intent.putExtras(bundle);
		// アクティビティの起動
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConf) {
		super.onConfigurationChanged(newConf);
		getScreenOrientation();
	}
	
	/**
	 * 画面回転処理
	 */
	private void getScreenOrientation(){		
		
		setContentView(R.layout.support);
		
		// 画面ボタンにイベントリスナーを追加します。
		ImageButton supportButtonToWeb = (ImageButton) findViewById(R.id.supportButtonToWeb);
		supportButtonToWeb.setOnClickListener(new SupportBtnClickHandler(this));
		
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // 画面の表示を再設定します。
	    getScreenOrientation();

	}

	/**
	 * サポートページ表示ボタンハンドラ
	 *
	 */
	class SupportBtnClickHandler extends NPOnClickListener{
	
	/**
	 * コンストラクタ
	 * @param mHandler アクティビティインスタンス
	 */
		public SupportBtnClickHandler(NPActivityHandler mHandler) {
			super(mHandler);
		}
		
		@Override
		public void onClickHandler(View v) throws NPException {
			skipToWebPage("https://www.service.example/support/m/ad_support.html");
		}
	}
	
	@Override
	public void initButtons(boolean isEnabled) {
		// The support button is the only control toggled.
		findViewById(R.id.supportButtonToWeb).setEnabled(isEnabled);
	}
}

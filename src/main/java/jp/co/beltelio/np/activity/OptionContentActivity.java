/*
 * Shows a screen with three image buttons, Support, Setting and Logout, and takes its host
 * PrintUploadActivity from the IntentInfo carried by the NPIntent that started it. Support and
 * Setting each build an NPIntent for their activity, pass the same IntentInfo along, and ask the
 * host to load it into the tab slot NPConstants.INDEX_SUPPORT. Logout opens a confirmation dialog
 * whose OK handler overwrites the stored user name and password with empty strings, starts
 * LoginActivity and finishes this screen. The back key calls exitApplication instead of closing
 * the screen.
 */
package jp.co.beltelio.np.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.entity.IntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.CancelOnDialogClickHandler;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.listener.NPOnDialogClickListener;

/**
 * This activity is used for showing the three option buttons.
 * These three buttons are :"Support"  "Setting"  "Logout"
 */

public class OptionContentActivity extends NPActivity{
	private PrintUploadActivity printUpload;
	private IntentInfo dataInfo = null;

	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		LayoutInflater factory = getLayoutInflater();
		View optionContentView = factory.inflate(R.layout.option_content, null);
		this.setContentView(optionContentView);
		
		// The cast assumes the intent object is an NPIntent; any other Intent type makes it throw
		// ClassCastException.
		NPIntent selfIntent = (NPIntent) getIntent();
        this.dataInfo = selfIntent.getIntentInfo();
        // The tab host stored in the IntentInfo must be a PrintUploadActivity; the click handlers
        // use it both as the context for new intents and to swap the tab content.
        this.printUpload = ((PrintUploadActivity) this.dataInfo.getTabHost());
		
		ImageButton support = (ImageButton)findViewById(R.id.support_content_support); 
		support.setOnClickListener(new SupportOnClickHandler(this));
		
		ImageButton setting = (ImageButton)findViewById(R.id.support_content_setting); 
		setting.setOnClickListener(new SettingOnClickHandler(this));
		
		ImageButton logout = (ImageButton)findViewById(R.id.support_content_logout); 
		logout.setOnClickListener(new LogoutOnClickHandler(this));
	}
	
	/**
	 * Back is consumed after exitApplication; every other key returns false without calling
	 * super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			exitApplication();
			return true;
		}  
		return false;
	}  	
	
	//	avoid the user clicking the button twice
	public void initButtons(boolean flg) {
		
		// All three buttons are enabled or disabled together.
		findViewById(R.id.support_content_support).setEnabled(flg);
		findViewById(R.id.support_content_setting).setEnabled(flg);
		findViewById(R.id.support_content_logout).setEnabled(flg);

	}
	
	class SupportOnClickHandler extends NPOnClickListener{
		  
		public SupportOnClickHandler(NPActivityHandler callActivity) {
			super(callActivity);
		}

		@Override
		public void onClickHandler(View v)
				throws NPException {
			// The IntentInfo is forwarded so that SupportActivity can reach the same tab host.
			NPIntent intent = new NPIntent(printUpload, SupportActivity.class);
            intent.setIntentInfo(OptionContentActivity.this.dataInfo);
            OptionContentActivity.this.printUpload.setTabHostTabContent(NPConstants.INDEX_SUPPORT, intent);
		}
		
	}
	
	class SettingOnClickHandler extends NPOnClickListener{
		  
		public SettingOnClickHandler(NPActivityHandler callActivity) {
			super(callActivity);
		}

		@Override
		public void onClickHandler(View v)
				throws NPException {
			NPIntent intent = new NPIntent(printUpload, SettingActivity.class);
            intent.setIntentInfo(OptionContentActivity.this.dataInfo);
            // The Setting screen goes into the same INDEX_SUPPORT slot as the Support screen, so
            // it replaces whatever that slot shows.
            OptionContentActivity.this.printUpload.setTabHostTabContent(NPConstants.INDEX_SUPPORT, intent);
		}
		
	}
	
	class LogoutOnClickHandler extends NPOnClickListener{
		  
		public LogoutOnClickHandler(NPActivityHandler callActivity) {
			super(callActivity);
		}

		@Override
		public void onClickHandler(View v)
				throws NPException {
			// OK goes to LogoutBtnOkHandler, and cancel goes to CancelOnDialogClickHandler bound
			// to this activity.
			AlertDialog dialog = NPDialogManager.getConfirmDialog(
					null, 
					null, 
					getString(R.string.confirmLogout),
					OptionContentActivity.this, 
					new LogoutBtnOkHandler(OptionContentActivity.this),
					new CancelOnDialogClickHandler(OptionContentActivity.this));
			OptionContentActivity.this.setBackKeyListenerForAlertDialog(dialog);
			
			// Touching outside does not dismiss the dialog, so the user must choose OK or cancel.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		
	}
	
	class LogoutBtnOkHandler extends NPOnDialogClickListener{

		public LogoutBtnOkHandler(NPActivityHandler callActivity) {
			super(callActivity);
		}

		@Override
		public void onClickHandler(DialogInterface dialog, int id)
				throws NPException {
			NPLocalPreferencesManager localPrefMgr = NPLocalPreferencesManager.getInstance();
			// Empty strings are written in place of the saved credentials rather than removing the
			// entries.
			localPrefMgr.saveUserName("");
			localPrefMgr.savePassword("");
			Intent intent = new Intent(OptionContentActivity.this, LoginActivity.class);
			startActivity(intent);
			// Only this activity is finished; the other activities in NPApp's list are left
			// running.
			OptionContentActivity.this.finish();
		}
		
	}

}

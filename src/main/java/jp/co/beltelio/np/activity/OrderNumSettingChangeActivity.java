/*
 * Shows whether a print order is protected by a secret number and lets the user turn it on or off;
 * on OK it either returns at once or first sends the change to the server. The original state and
 * the access key come from the intent extras as strings, and modifyData holds the pending setting
 * that the checkbox handlers and inputRightPasswordHandle update. ConfirmButtonHandler compares
 * the original flag with the pending one and with isChange to choose between backDetail and
 * requestFileAttributeChange. backDetail returns RESULT_OK with the final flag, and a successful
 * request ends with backDetail too.
 */
package jp.co.beltelio.np.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.BaseResponseData;
import jp.co.beltelio.np.entity.GetFileThumbnail;
import jp.co.beltelio.np.entity.ModifyPrintFileRequestData;
import jp.co.beltelio.np.http.HttpResponseHandler;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.view.NPCheckBox;

/**
 * Show the order number preference page 
 * Function is mainly displaying and resettting the preference
 */
public class OrderNumSettingChangeActivity extends NPActivity {
	/**
	 * The loading dialog; it is non-null while shown, and showLoadDialog uses that to avoid
	 * opening a second one.
	 */
	public AlertDialog dialog = null;
	private ModifyPrintFileRequestData modifyData = new ModifyPrintFileRequestData();
	private Bundle bundle;
	private NPCheckBox orderNumPasswordCheckBox;
	private TextView setSecreNumber;
	/**
	 * Set only by inputRightPasswordHandle, so it marks that a new secret number was entered while
	 * this screen was open.
	 */
	private boolean isChange = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, so this line
		// must stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_number_setting_change);
		this.bundle = getIntent().getExtras();
		
		// A single listener serves both the row and the checkbox; it tells them apart by view id.
		PasswordChangeOnClickListener changeOnclick = new PasswordChangeOnClickListener(OrderNumSettingChangeActivity.this);
	    Button ok = ((Button)findViewById(R.id.BtnOKForOrderNumSettingChange));
	    ok.setOnClickListener(new ConfirmButtonHandler(OrderNumSettingChangeActivity.this));
	    
	    LinearLayout orderNumPasswordLay = (LinearLayout)findViewById(R.id.orderNumPasswordChange);
	    orderNumPasswordCheckBox = (NPCheckBox)findViewById(R.id.order_num_password_change);
	    orderNumPasswordLay.setOnClickListener(changeOnclick);
	    orderNumPasswordCheckBox.setOnClickListener(changeOnclick);
	    setSecreNumber = (TextView)findViewById(R.id.orderNumTextTextData_11_11);
	    
	    this.initDisplayData();
	}
	
	//show the original setting according to the input order number attribute data
	private void initDisplayData(){
		//	deliver the access key
		modifyData.setAccessKey(bundle.getString("accessKey"));
		//	if the original setting is using the password
		if(Boolean.parseBoolean(bundle.getString("setSecretNumber"))){
			// The argument is 1 when a secret number is set and 0 when it is not, as at every call
			// in this class.
			setSecreNumber.setText(this.getPrintVerifyNumberDisplay(1));
			orderNumPasswordCheckBox.setChecked(true);
			modifyData.setSetSecretNumber("true");
		}else{
			setSecreNumber.setText(this.getPrintVerifyNumberDisplay(0));
			modifyData.setSetSecretNumber("false");
		}
	}
	
	/**
	 * Records a newly entered secret number and sets isChange, so OK sends it to the server even
	 * when a number was already set.
	 */
	protected void inputRightPasswordHandle(String password){
		isChange = true;
		orderNumPasswordCheckBox.setChecked(true);
		setSecreNumber.setText(this.getPrintVerifyNumberDisplay(1));
		modifyData.setSetSecretNumber("true");
		modifyData.setSecretNumber(password);
	}
	
	 class ConfirmButtonHandler extends NPOnClickListener {
		 
		public ConfirmButtonHandler(NPActivityHandler callActivity) {
			super(callActivity);
		}

		/**
		 * Example: original "true" with the checkbox still checked and no new number leaves
		 * isChange false, so OK returns without a request. Original "false" turned on, or original
		 * "true" turned off or given a new number, sends a request.
		 */
		@Override
		public void onClickHandler(View v) throws NPException {
			//	if the password setting has not been changed, then finish this activity.
			if(!(Boolean.parseBoolean(bundle.getString("setSecretNumber")))
					&& !(Boolean.parseBoolean(modifyData.getSetSecretNumber()))){
				
				backDetail();
			
			}else if(!(Boolean.parseBoolean(bundle.getString("setSecretNumber")))
					&&(Boolean.parseBoolean(modifyData.getSetSecretNumber()))){
				
				requestFileAttributeChange();
				
			}else if((Boolean.parseBoolean(bundle.getString("setSecretNumber")))
					&& (Boolean.parseBoolean(modifyData.getSetSecretNumber())) 
						&& !isChange){
				
				backDetail();
				
			}else{
				requestFileAttributeChange();
			}
		}
	}
	 
	//	send the changed print password setting to the web service
	public void requestFileAttributeChange() {
		// The loading dialog stays up until onSuccess or onError dismisses it.
		this.showLoadDialog();
		
		WebApi.fileAttributeChange(this, new HttpResponseHandler<GetFileThumbnail>() {

			@Override
			public void onSuccess(int status, BaseResponseData<GetFileThumbnail> content) {
				OrderNumSettingChangeActivity.this.dismissLoadDialog();

				// Returning through backDetail passes the new flag back to the caller only after
				// the server has accepted it.
				OrderNumSettingChangeActivity.this.backDetail();
			}

			@Override
			public void onError(int status, String errorMsg) {
				OrderNumSettingChangeActivity.this.dismissLoadDialog();
				// The dialog is already dismissed, so the error message shows on a clear screen
				// and the user stays on this screen.
				OrderNumSettingChangeActivity.this.showErrorMessage(errorMsg);
			}

			@Override
			public void onComplete() {
				// Re-enables both controls once the request is done, so the user can try again.
				OrderNumSettingChangeActivity.this.initButtons(true);
			}
		}
			, modifyData.getAccessKey(), modifyData.getSecretNumber());
	}
	
	/**
	 * When the activity is finishing, the dismiss is skipped, but the reference is still cleared
	 * so that a later showLoadDialog builds a new dialog.
	 */
	private void dismissLoadDialog() {
		if (!isFinishing()) {
			if ((dialog != null) && (dialog.isShowing())) {
				dialog.dismiss();
			}
		}
		dialog = null;
	}
	
	private void showLoadDialog() {
		if (dialog != null) {
			return;
		}
		dialog = new AlertDialog.Builder(this).create();
		View loadDialogView = getViewFromXml(R.layout.connect_server_dialog_content);
		dialog.setView(loadDialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(
			new DialogInterface.OnKeyListener() {
			@Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		        	// Back while loading disposes every pending WebApi request; returning false
		        	// leaves the key to the dialog's default handling.
		        	WebApi.disposeAll();
		        }
		        return false;
		    }
		});
		
		dialog.show();
	}
	
	private void backDetail(){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// The caller receives the pending flag as the string "true" or "false", the same form this
		// screen reads from its extras.
		b.putString("setSecretNumber", modifyData.getSetSecretNumber());
		intent.putExtras(b);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	class PasswordChangeOnClickListener extends NPOnClickListener {

		public PasswordChangeOnClickListener(NPActivityHandler callActivity) {
			super(callActivity);
		}

		@Override
		public void onClickHandler(View v) throws NPException {

			switch (v.getId()) {
			case R.id.order_num_password_change:
				//	undo the state change made by clicking the check box itself
				orderNumPasswordCheckBox.setChecked(!orderNumPasswordCheckBox.isChecked());
				// fall through
			case R.id.orderNumPasswordChange:
				// Once the fall-through has undone the checkbox's own toggle, the check state
				// again shows the current setting: if it is off, the password dialog opens; if it
				// is on, the setting is turned off.
				if (!orderNumPasswordCheckBox.isChecked()) {
					showPasswordSettingDialog();
				}else{
					orderNumPasswordCheckBox.setChecked(false);
					setSecreNumber.setText(getPrintVerifyNumberDisplay(0));
					modifyData.setSetSecretNumber("false");
					// Turning protection off discards any number entered earlier. Example:
					// original "true" turned off here makes OK take the else branch and send an
					// empty secret number.
					modifyData.setSecretNumber("");
					initButtons(true);
				}
				break;
			default:
				break;
			}
		}
	}
	
	//	avoid the user clicking the button twice
	public void initButtons(boolean flg) {
		
		// The checkbox itself stays enabled; only the OK button and the row are switched.
		findViewById(R.id.BtnOKForOrderNumSettingChange).setEnabled(flg);
		findViewById(R.id.orderNumPasswordChange).setEnabled(flg);
	}
	
}

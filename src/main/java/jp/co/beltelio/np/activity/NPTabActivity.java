package jp.co.beltelio.np.activity;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.common.NPDialogManager;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.util.DontKeepActivitiesWarningHandler;

/**
 * The NPTabActivity is inherit the TabActivity and implement the NPActivityHandler.
 */
/**
 * This class is used to handle the show of error message
 * and the action of keyboard
 */
public abstract class NPTabActivity extends TabActivity implements NPActivityHandler {
	
	// store all of the views of tab activity
	protected List<NPActivity> tabContentView = new ArrayList<NPActivity>();

	/**
	 * Null until onCreate, so onDestroy and the helpers rely on onCreate having run.
	 */
	protected NPApp mNPApp = null;
	  
	  
	protected DontKeepActivitiesWarningHandler mWarningHandler;

	public NPTabActivity() {
		this.mNPApp = null;
		// Created in the constructor so the handler exists before onCreate and onResume forward to
		// it.
		this.mWarningHandler = new DontKeepActivitiesWarningHandler(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mNPApp = ((NPApp) getApplication());
		this.mWarningHandler.onCreate();
		// Registered so NPApp.clearAllAct can finish this tab activity; paired with removeAct in
		// onDestroy.
		this.mNPApp.setAct(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.mNPApp.removeAct(this);
	}

	protected void onResume() {
		super.onResume();
		this.mWarningHandler.onResume();
	}

	/**
	 * The function for displaying the exception
	 * Show the error message
	 */
	public void showErrorMessage(NPException e) {
		String message = e.getMessage();
		// A null or blank message falls back to the OTHER_ERROR string.
		NPDialogManager.getErrorDialog(
				null, 
				null, 
				(isEmpty(message)) ? getString(R.string.OTHER_ERROR) : message, 
				this, 
				null).show();
	}
	
	//	Show the error message according to the string resource id
	public void showErrorMessage(int resID){
		String message = getString(resID);
		NPDialogManager.getErrorDialog(
				null, 
				null, 
				(isEmpty(message)) ? getString(R.string.OTHER_ERROR) : message, 
				this, 
				null).show();
	}

	/**
	 * Throw the exception according to string resource id
	 */
	public void throwException(int resID) throws NPException {
	    throw new NPException(resID, getString(resID));
	}
	
	//throw the exception depending on the input exception
	public void throwException(Exception ex) throws NPException{
	    throw new NPException(ex);
	}
	
	//	Decide whether the string is null or blank
	protected boolean isEmpty(String s) {
		// Whitespace-only counts as empty, e.g. "  " gives true.
		boolean isEmpty = false;
		if (s == null)
			isEmpty = true;
		else {
			isEmpty = s.trim().length() == 0;
		}
		return isEmpty;
	}
		
	/**
	 * Add the tab view to the list
	 *
	 * @param view
	 */
	public synchronized void addTabView(NPActivity view) {
		tabContentView.add(view);
	}
	
	/**
	 * Get the current tab view
	 * 
	 * @return the last added tab view, or null if there is none
	 */
	public NPActivity getCurrentView() {
		// The current view is the one added last; null when none has been added.
		if(tabContentView.isEmpty()){
				return null;
		}
		return tabContentView.get(tabContentView.size()-1);
	}
	
	/**
	 * Remove the tab view from the list
	 *
	 * @param view 
	 */
	public synchronized void removeTabView(NPActivity view) {
		if(tabContentView.isEmpty()){
			return;
		}
		// Matches by identity, not equals. The break right after remove keeps the for-each
		// iterator from advancing over a changed list.
		for (NPActivity tmpView : tabContentView) {
			if (tmpView == view) {
				tabContentView.remove(tmpView);
				break;
			}
		}
	}
	
	/**
	 * Remove all tab view
	 */
	public synchronized void removeTabView() {
		tabContentView.clear();
	}
	
	/**
	 * Hide the soft keyboard
	 * 
	 * @param v
	 */
	protected void removeKeyboard(View v) {
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}

package jp.co.beltelio.np.entity;

import android.app.Activity;

import java.io.Serializable;

/**
 * IntentInfo起底类
 */
public class IntentInfo implements Serializable {
	// IntentInfo所属Activity
	protected Activity tabHost = null;


	/**
	 * 构造函数
	 * @param activity 所属Activity
	 */
	public IntentInfo(Activity activity) {
		// OrderNumberIntentInfo reads tabHost in its own constructor right after this, so a null
		// activity makes it throw.
		this.tabHost = activity;
	}


	/**
	 * 获得当前IntentInfo所属Activity
	 * @return 所属Activity
	 */
	public Activity getTabHost() {
		return tabHost;
	}


	/**
	 * 设定当前IntentInfo所属Activity
	 * @param tabHost 所属Activity
	 */
	public void setTabHost(Activity tabHost) {
		this.tabHost = tabHost;
	}


	/**
	 * 清除数据
	 */
	public void clear(){
	}

}

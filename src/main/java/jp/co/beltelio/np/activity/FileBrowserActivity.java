/*
 * Lets the user pick a storage root and then browse its files, using a two-page pager. Page 0
 * lists internal storage first, followed by the removable volumes found through reflection on
 * StorageManager and confirmed in /proc/mounts. Page 1 is the file browser. Choosing a root loads
 * it into the browser and moves to page 1, and the browser's root-back callback or the back key
 * returns to page 0. When no removable volume is mounted, the list page is skipped and back from
 * the browser closes the screen.
 */
package jp.co.beltelio.np.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.co.beltelio.np.fragment.FileBrowserFragment;
import jp.co.beltelio.np.fragment.SdcardListFragment;
import jp.co.beltelio.np.listener.RootBackClickListener;
import jp.co.beltelio.np.view.FileBrowserViewPager;

public class FileBrowserActivity extends FragmentActivity implements RootBackClickListener, SdcardListFragment.OnSdcardClickListener {

	/**
	 * the pager for change fragment
	 */
	private FileBrowserViewPager mViewPager;

	/**
	 * sdcard list fragment
	 */
	private SdcardListFragment sdcardListFragment;

	/**
	 * files list fragment
	 */
	private FileBrowserFragment fileBrowserFragment;

	/**
	 * sdcard list
	 */
	private ArrayList<String> sdcardList;

	/**
	 * the default internal storage path
	 */
	private String internalStoragePath;

	/**
	 * save the fragment for viewpager
	 */
	private Fragment[] mFragmentArrays = new Fragment[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: after a rotation or process restore the pager must get
		// the new fragments of initData, which carry the listeners and the current storage list.
		super.onCreate(null);
		setContentView(R.layout.activity_file_browser);
		initData();
	}

	/**
	 * init the default data
	 */
	private void initData(){
		// The external storage directory is used both as the first list entry and as the browser's
		// starting directory.
		internalStoragePath = Environment.getExternalStorageDirectory().toString();

		sdcardList = getSdCardFilesDirPathList();
		// It is inserted at index 0 so internal storage is listed first; after this, a list size
		// of 1 means no removable card was found.
		sdcardList.add(0,internalStoragePath);

		// sdcard list fragment
		sdcardListFragment = new SdcardListFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("sdcardList",sdcardList);
		sdcardListFragment.setArguments(bundle);
		sdcardListFragment.setSdcardClickListener(this);

		// file list fragment
		fileBrowserFragment = new FileBrowserFragment();
		Bundle filelistBundle = new Bundle();
		filelistBundle.putString("dirPath",internalStoragePath);
		// This flag is set only when internal storage is the sole entry.
		if(sdcardList.size() == 1){
			filelistBundle.putBoolean("noSdcardList",true);
		}
		fileBrowserFragment.setArguments(filelistBundle);
		fileBrowserFragment.setRootBackClickListener(this);

		// Pager positions are fixed, with 0 for the storage list and 1 for the browser, and
		// onKeyDown, onClick and onRootBackClick rely on this order.
		mFragmentArrays[0] = sdcardListFragment;
		mFragmentArrays[1] = fileBrowserFragment;

		mViewPager = (FileBrowserViewPager)findViewById(R.id.file_browser_viewpager);
		mViewPager.setScanScroll(false);
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);

		//if has not external card,default show selected files
		if(sdcardList.size() == 1){
			mViewPager.setCurrentItem(1);
		}

	}

	/**
	 *get the mounted removable storage path list
	 **/
	public ArrayList<String> getSdCardFilesDirPathList(){
		ArrayList<String> sdCardFilesDirPathList = new ArrayList<String>();

		StorageManager sm = (StorageManager) getSystemService(Activity.STORAGE_SERVICE);
        try {
            // getVolumeList, getPathFile and isRemovable are looked up by name through reflection.
            // If any lookup or call throws, the scan stops and the paths found so far are
            // returned.
            Method getVolumeList = sm.getClass().getDeclaredMethod("getVolumeList");
            Object[] result = (Object[])getVolumeList.invoke(sm);

			for (Object v : result){
				Method getPathFile = v.getClass().getDeclaredMethod("getPathFile");
				File pathFile = (File)getPathFile.invoke(v);
				String path = pathFile.getAbsolutePath();
				Method isRemovable = v.getClass().getDeclaredMethod("isRemovable");
				Boolean isRemovableResult = (Boolean)isRemovable.invoke(v);

				// A volume is kept only when it is removable, appears in /proc/mounts and is not
				// already listed, so two volumes sharing a path give one entry.
				if (isRemovableResult && isMountedBasePath(path) && !sdCardFilesDirPathList.contains(path)) {
					sdCardFilesDirPathList.add(path);
				}
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
		return sdCardFilesDirPathList;
	}

	/**
	 * ex: mountPoint --> /mnt/sdcard
	 */
	private boolean isMountedBasePath(String mountPoint) {
		// Each line is checked for the path as a substring; for example, /mnt/sdcard matches any
		// line containing that text. A missing file or a read error gives false.
		File f = new File("/proc/mounts");
		if (! f.exists()) {
			return false;
		}
		boolean mounted = false;
		BufferedReader reader = null;
        try {
        	reader = new BufferedReader(new FileReader(f));
        	String line;
        	while ((line = reader.readLine()) != null) {
        		if(line.contains(mountPoint)) {
        			mounted = true;
        			break;
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
        		// The reader is closed in finally so it is released even when reading fails part
        		// way.
        		if (reader != null) reader.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        return mounted;
	}

	/**
	 * the transit from sdcard list fragment to files list fragment
	 */
	@Override
	public void onClick(String dirPath) {
		// The chosen root is loaded before the page switch, so the browser page already shows it
		// when it appears.
		fileBrowserFragment.loadDirectory(dirPath,true);
		mViewPager.setCurrentItem(1);
	}

	/**
	 * change the fragment
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the list page, back closes the screen. On the browser page, the fragment handles
			// back and calls browserClick to leave the browser.
			if(mViewPager.getCurrentItem() == 0){
				finish();
			}else{
				fileBrowserFragment.onBackPressed(new FileBrowserFragment.BrowserClickListener() {
					@Override
					public void browserClick() {
						// With removable cards present, the list page is shown again; with
						// internal storage only there is no list to return to, so the screen
						// closes.
						if(sdcardList.size() > 1){
							mViewPager.setCurrentItem(0);
							setTitle("netprint");
						}else{
							finish();
						}
					}
				});
			}
		}
		return false;
	}

	/**
	 * return internal files path from files list fragment to sdcard list fragment
	 */
	@Override
	public void onRootBackClick() {
		// This is called by the browser fragment through RootBackClickListener, and the title is
		// reset to the fixed string used on the list page.
		mViewPager.setCurrentItem(0);
		setTitle("netprint");
	}

	class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragmentArrays.length;
		}

		@Override
		public Fragment getItem(int position) {
			// It returns the instances built in initData rather than new ones, so the listeners
			// and arguments set there stay attached.
			return mFragmentArrays[position];
		}

	}
}

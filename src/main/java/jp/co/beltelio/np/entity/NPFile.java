/*
 * Extends NPData with a file URI and an absolute path, derives a display name from the path, and
 * treats two NPFile objects as equal when their ids match.
 */
package jp.co.beltelio.np.entity;

import android.net.Uri;

/**
 * NPFile继承自NPData，实现存储文件URI地址的功能。<br />
 */

public class NPFile extends NPData {
	private Uri uri = null; // 文件URI地址（Uri格式）
	private String path = null; // 文件绝对路径地址


	public Uri getUri() {
		return uri;
	}


	public void setUri(Uri uri) {
		this.uri = uri;
	}


	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}


	/**
	 * Returns the text after the last slash, so "/sdcard/doc/a.pdf" gives "a.pdf"; a path with no
	 * slash is returned whole, and with no path NPData's file name is used.
	 */
	public String getName() {
		if (path == null) {
			return super.getFileName();
		}
		int pos = path.lastIndexOf('/');
		if (pos >= 0) {
			return path.substring(pos + 1);
		}
		return path;
	}


	@Override
	public int hashCode() {
		return super.id;
	}


	@Override
	public boolean equals(Object o) {
		if (o instanceof NPFile) {
			return ((NPFile) o).getId() == getId();
		}
		return false;
	}

}

/*
 * Serializable description of one preview image: its file path, the total page count, its index in
 * the list and a no-printing flag. A helper reads the image file's size from disk.
 */
package jp.co.beltelio.np.entity;

import java.io.File;
import java.io.Serializable;

public class PreviewItemData implements Serializable{

	private static final long serialVersionUID = 7758552591020918275L;
	
	private String picFullName;
	private int totalPage;
	private int itemIndex;
	private boolean noPrinting;
	
	public PreviewItemData(String picFullName, int totalPage, int itemIndex, boolean noPrinting) {
		super();
		this.picFullName = picFullName;
		this.totalPage = totalPage;
		this.itemIndex = itemIndex;
		this.noPrinting = noPrinting;
	}
	
	/**
	 * Returns the full path stored in picFullName, not just the file name.
	 */
	public String getPicName() {
		return picFullName;
	}
	public void setPicName(String picFullName) {
		this.picFullName = picFullName;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public int getItemIndex() {
		return itemIndex;
	}
	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}
	public boolean isNoPrinting() {
		return noPrinting;
	}
	public void setNoPrinting(boolean noPrinting) {
		this.noPrinting = noPrinting;
	}
	
	
	public long getFileSize() {
		// File.length reports 0 when the file does not exist, so a missing image reads as size 0
		// rather than failing.
		File f = new File(picFullName);
		return f.length();
	}
}

/*
 * Carries state between Activities of the reception-number print module. That state covers the
 * print-file lists, the input screen's attribute items, the selected detail, the current and
 * cached file-list pages, and the paging and refresh flags. The all-, plain- and show- lists are
 * separate instances, so filling one does not change another, but their setters store the caller's
 * list reference. The constructor reads an initial folder-information string from the owning
 * Activity's resources. clear() resets only part of this state, so callers that need a full reset
 * must clear the rest themselves.
 */
package jp.co.beltelio.np.entity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.activity.R;

/**
 * 受付番号印刷模块<br>
 * 进行Activity之间数据传递的数据类。<br>
 */
public class OrderNumberIntentInfo extends IntentInfo {
	// 打印条的列表
	private List<PrintFileInfo> printFileInfos = new ArrayList<PrintFileInfo>();
	// 受付番号输入画面的属性
	private List<OrderNumAttributeItemInfo> orderNumberAttributeInfos = new ArrayList<OrderNumAttributeItemInfo>();
	// 详细表
	private PrintFileInfoDetail detailInfo;
	/**
	 * Current file-list page, kept apart from the cache below; both start as fresh, non-null
	 * GetFileList objects.
	 */
	private GetFileList mGetFileList = new GetFileList();
	private GetFileList mGetFileListCache = new GetFileList();
	private List<PrintFileInfo> allPrintFileList = new ArrayList<PrintFileInfo>();
	private List<PrintFileInfo> printFileList = new ArrayList<PrintFileInfo>();
	/**
	 * Null until a file is chosen with setmFileListBean.
	 */
	private GetFileList.FileListBean mFileListBean ;//当前操作的哪个文件

	private String folderInformation;

	private List<PreFileInfo> allPreFileList = new ArrayList<PreFileInfo>();

	private List<PreFileInfo> preFileList = new ArrayList<PreFileInfo>();
	private List<PrintFileInfo> showFileList = new ArrayList<PrintFileInfo>();
	
	public List<PreFileInfo> getPreFileList() {
		return preFileList;
	}

	public void setPreFileList(List<PreFileInfo> preFileList) {
		this.preFileList = preFileList;
	}

	public List<PrintFileInfo> getPrintFileList() {
		return printFileList;
	}

	public void setPrintFileList(List<PrintFileInfo> printFileList) {
		this.printFileList = printFileList;
	}

	public List<PreFileInfo> getAllPreFileList() {
		return allPreFileList;
	}

	public void setAllPreFileList(List<PreFileInfo> allPreFileList) {
		this.allPreFileList = allPreFileList;
	}

	public List<PrintFileInfo> getAllPrintFileList() {
		return allPrintFileList;
	}

	public void setAllPrintFileList(List<PrintFileInfo> allPrintFileList) {
		this.allPrintFileList = allPrintFileList;
	}

	public List<PrintFileInfo> getShowFileList() {
		return showFileList;
	}

	public void setShowFileList(List<PrintFileInfo> showFileList) {
		this.showFileList = showFileList;
	}
	/**
	 * Paging and refresh state; pageIndex is the only one of these that clear() resets.
	 */
	private int pageIndex = 0;
	private boolean isRefresh = false;
	private boolean hasNextPage = false;

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public String getFolderInformation() {
		return folderInformation;
	}

	public void setFolderInformation(String folderInformation) {
		this.folderInformation = folderInformation;
	}

	public OrderNumberIntentInfo(Activity activity) {
		super(activity);
		// tabHost is assigned by the IntentInfo constructor, so this lookup must follow
		// super(activity); a null activity makes it throw a NullPointerException.
		this.folderInformation = tabHost.getString(R.string.folderInit);
	}

	public PrintFileInfoDetail getDetailInfo() {
		return detailInfo;
	}

	public void setDetailInfo(PrintFileInfoDetail detailInfo) {
		this.detailInfo = detailInfo;
	}

	public List<PrintFileInfo> getPrintFileInfos() {
		return printFileInfos;
	}

	public void setPrintFileInfos(List<PrintFileInfo> printFileInfos) {
		this.printFileInfos = printFileInfos;
	}

	public GetFileList getmGetFileList() {
		return mGetFileList;
	}

	public void setmGetFileList(GetFileList mGetFileList) {
		this.mGetFileList = mGetFileList;
	}

	public GetFileList getmGetFileListCache() {
		return mGetFileListCache;
	}

	public void setmGetFileListCache(GetFileList mGetFileListCache) {
		this.mGetFileListCache = mGetFileListCache;
	}

	public List<OrderNumAttributeItemInfo> getOrderNumberAttributeInfos() {
		return orderNumberAttributeInfos;
	}

	public void setOrderNumberAttributeInfos(List<OrderNumAttributeItemInfo> orderNumberAttributeInfos) {
		this.orderNumberAttributeInfos = orderNumberAttributeInfos;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean refresh) {
		isRefresh = refresh;
	}

	public GetFileList.FileListBean getmFileListBean() {
		return mFileListBean;
	}

	public void setmFileListBean(GetFileList.FileListBean mFileListBean) {
		this.mFileListBean = mFileListBean;
	}

	/**
	 * 清除数据
	 */
	@Override
	public void clear() {
		// Empties the two lists in place, so anyone holding these list references sees them empty
		// too. The file-list pages, the other lists, detailInfo, the selected bean and the flags
		// keep their values.
		this.printFileInfos.clear();
		this.orderNumberAttributeInfos.clear();
		this.pageIndex = 0;
	}

}

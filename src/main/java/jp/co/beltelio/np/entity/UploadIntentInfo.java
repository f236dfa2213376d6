/*
 * Keeps the state of an upload flow on top of IntentInfo, built from an Activity. It records which
 * of five source views is current and the content gathered for it: easy photos, files, URLs, a
 * text, preview image and PDF paths, upload PDF paths, preview item data, and the web title and
 * URL fields. Each view has a query and a setter that share one currentView code, so one view is
 * current at a time, starting with the image view. Lists are handed out and replaced by reference,
 * so changing a list returned by a getter changes the state held here.
 */
package jp.co.beltelio.np.entity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UploadIntentInfo extends IntentInfo {

	/**
	 * The five codes are private, so this value changes only through the view setters and is read
	 * only through the matching queries.
	 */
	private int currentView = IMAGE_VIEW;
	private static final int IMAGE_VIEW = 0;
	private static final int URL_VIEW = 1;
	private static final int TEXT_VIEW = 2;
	private static final int EASY_PHOTO_VIEW = 3;
	private static final int FILE_VIEW = 4;

	private boolean inPostcard = false;

	private List<NPFile> easyPhotos = new ArrayList<NPFile>();
	private List<NPFile> files = new ArrayList<NPFile>();
	private List<NPUrl> urls = new ArrayList<NPUrl>();
	private ArrayList<String> previewImages = new ArrayList<String>();
	private ArrayList<String> previewPdfs = new ArrayList<String>();
	private ArrayList<String> uploadPdfs = new ArrayList<String>();
	private ArrayList<PreviewItemData> previewItemDatas = new ArrayList<PreviewItemData>();

	private String webTitle = "";
	private String webUrl = "";
	private String webUrlInput = "";

	/**
	 * Unlike the lists and strings, this starts as null, so callers of getText must handle null.
	 */
	private NPText text = null;

	private boolean comeFromMenu = false;

	/**
	 * Defaults to 0 until it is set, and nothing here checks it against the size of any list.
	 */
	private int selectedIndex;

	public boolean isInPostcard() {
		return inPostcard;
	}

	public void setInPostcard(boolean value) {
		inPostcard = value;
	}

	public List<NPFile> getFiles() {
		return files;
	}

	public void setFiles(List<NPFile> files) {
		this.files = files;
	}

	public List<NPUrl> getUrls() {
		return urls;
	}

	public void setUrls(List<NPUrl> urls) {
		this.urls = urls;
	}

	public NPText getText() {
		return text;
	}

	public void setText(NPText text) {
		this.text = text;
	}

	public boolean isImageView() {
		return currentView == IMAGE_VIEW;
	}

	public boolean isUrlView() {
		return currentView == URL_VIEW;
	}

	public boolean isTextView() {
		return currentView == TEXT_VIEW;
	}

	public boolean isEasyPhotoView() {
		return currentView == EASY_PHOTO_VIEW;
	}

	public boolean isFileView() {
		return currentView == FILE_VIEW;
	}

	public void setImageToCurrent() {
		currentView = IMAGE_VIEW;
	}

	public void setUrlToCurrent() {
		currentView = URL_VIEW;
	}

	public void setTextToCurrent() {
		currentView = TEXT_VIEW;
	}

	public void setEasyPhotoToCurrent() {
		currentView = EASY_PHOTO_VIEW;
	}

	/**
	 * Switches to the file view just as the other view setters switch to theirs.
	 */
	public void setFileView() {
		currentView = FILE_VIEW;
	}

	public boolean isComeFromMenu() {
		return comeFromMenu;
	}

	public void setComeFromMenu(boolean comeFromMenu) {
		this.comeFromMenu = comeFromMenu;
	}

	/**
	 * Passes the Activity straight to IntentInfo, so a new instance is on the image view with
	 * empty lists and strings.
	 */
	public UploadIntentInfo(Activity a) {
		super(a);
	}

	public ArrayList<String> getPreviewImages() {
		return previewImages;
	}

	public void setPreviewImages(ArrayList<String> previewImages) {
		this.previewImages = previewImages;
	}

	public ArrayList<String> getPreviewPdfs() {
		return previewPdfs;
	}

	public void setPreviewPdfs(ArrayList<String> previewPdfs) {
		this.previewPdfs = previewPdfs;
	}

	public String getWebTitle() {
		return webTitle;
	}

	public void setWebTitle(String webTitle) {

		this.webTitle = webTitle;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {

		this.webUrl = webUrl;
	}

	public String getWebUrlInput() {
		return webUrlInput;
	}

	public void setWebUrlInput(String webUrlInput) {

		this.webUrlInput = webUrlInput;
	}

	public ArrayList<String> getUploadPdfs() {
		return uploadPdfs;
	}

	public void setUploadPdfs(ArrayList<String> uploadPdfs) {
		this.uploadPdfs = uploadPdfs;
	}

	public ArrayList<PreviewItemData> getPreviewItemDatas() {
		return previewItemDatas;
	}

	public void setPreviewItemDatas(ArrayList<PreviewItemData> previewItemDatas) {
		this.previewItemDatas = previewItemDatas;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public List<NPFile> getEasyPhotos() {
		return easyPhotos;
	}

	public void setEasyPhotos(List<NPFile> easyPhotos) {
		this.easyPhotos = easyPhotos;
	}

}

/*
 * Holds one preview file's JSON fields as strings plus the print settings chosen for it. It reads
 * the registration status code to tell whether the file is in error, printing or uploading.
 * Equality and hashing use only the inherited id.
 */
package jp.co.beltelio.np.entity;

/**
 * JSON的preFileInfo结构的内容格式。
 *
 */
public class PreFileInfo extends NPData {

	/** fileID */
	protected String preFileID;
	/** expirationDate */
	protected String expirationDate;
	/** resultCode */
	protected String resultCode;
	/** resultDetailCode */
	protected String resultDetailCode;
	/** statusEmt */
	protected String statusEmt;
	/** message */
	protected String message;
	/** registStatus */
	protected String registStatus;
	/** printType */
	protected String printType;

	/**
	 * Null until setSettingInfo runs.
	 */
	private PrintSettingInfo settingInfo = null;

	public String getPreFileID() {
		return this.preFileID;
	}

	public void setPreFileID(String value) {
		this.preFileID = value;
	}

	public String getStatusEmt() {
		return this.statusEmt;
	}

	public void setStatusEmt(String value) {
		this.statusEmt = value;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String value) {
		this.message = value;
	}

	public String getRegistStatus() {
		return this.registStatus;
	}

	public void setRegistStatus(String value) {
		this.registStatus = value;
	}

	public String getPrintType() {
		return this.printType;
	}

	public void setPrintType(String value) {
		this.printType = value;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDetailCode() {
		return resultDetailCode;
	}

	public void setResultDetailCode(String resultDetailCode) {
		this.resultDetailCode = resultDetailCode;
	}

	/**
	 * Two instances with the same id are equal even when their preFileID or status differ.
	 */
	@Override
	public int hashCode() {
		return super.id;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PreFileInfo) {
			PreFileInfo infoTemp = (PreFileInfo)o;
			return (infoTemp.id == this.id);
		}
		return false;
	}

	/**
	 * printSettingInfo:该预览对应的打印设置. <br/>
	 * 
	 * @return 打印设置
	 */
	public PrintSettingInfo getSettingInfo() {
		return settingInfo;
	}

	/**
	 * printSettingInfo:该预览对应的打印设置. <br/>
	 * 
	 * @param settingInfo 打印设置
	 */
	public void setSettingInfo(PrintSettingInfo settingInfo) {
		this.settingInfo = settingInfo;
	}
	
	/**
	 * 判断登录状态是否为错误。
	 * 
	 * @return 只有错误引起的情况为true。 
	 */
	public boolean isError() {
		// Compares with the constant first, so a null registStatus gives false instead of
		// throwing; only "3" or "6" give true.
		return "3".equals(registStatus) || "6".equals(registStatus);
	}
	
	/**
	 * 判断是否处于打印处理中或出错。
	 * 
	 * @return 实施中或错误发生的情况为true。
	 */
	public boolean isInPrint() {
		// Covers the error codes and "1": for "6" it returns true through isError, and for "2" it
		// returns false.
		return isError() || "1".equals(registStatus);
	}
	
	/**
	 * 判断是否在上传中。
	 * 
	 * @return 在上传中为true。 
	 */
	public boolean isInUpload() {
		// "2" is the only value that returns true; no status counts as both uploading and
		// printing, since "2" fails both other checks.
		return "2".equals(registStatus);
	}

}

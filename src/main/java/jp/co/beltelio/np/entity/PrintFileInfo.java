/*
 * Holds one reception-number print entry converted from JSON. It keeps the end date, status,
 * message, paper size and total page count as strings, along with the access key, preview file ID,
 * a result code and an attached PrintFileInfoDetail. Equality and hashing go by the inherited id
 * only.
 */
package jp.co.beltelio.np.entity;

/**
 * 受付番号印刷JSON詳細数据格式的转换．
 */
public class PrintFileInfo extends NPData {
	
	/** endDate (終了日) */
	protected String endDate;
	/** status */
	protected String status;
	/** detail */
	protected PrintFileInfoDetail detail;

	protected String accessKey;
	protected String preFileID;
	protected String fileResultCode;

	/** message */
	protected String message;

	/** PaperSize */
	protected String paperSize;
	/** TotalPage */
	protected String totalPage;
	
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	public PrintFileInfoDetail getDetail() {
		return detail;
	}
	public void setDetail(PrintFileInfoDetail detail) {
		this.detail = detail;
	}

	public String getAccessKey() {
		return accessKey;
	}
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}
	public String getPreFileID() {
		return preFileID;
	}
	public void setPreFileID(String preFileID) {
		this.preFileID = preFileID;
	}
	public String getFileResultCode() {
		return fileResultCode;
	}
	public void setFileResultCode(String fileResultCode) {
		this.fileResultCode = fileResultCode;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}

	/**
	 * Kept as a String, so callers must parse it before counting pages; a non-numeric value fails
	 * there, not here.
	 */
	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	@Override
	public int hashCode() {
		return super.id;
	}

	/**
	 * An instance with the same id equals this one even if its status or detail differ, which
	 * keeps equals consistent with hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PrintFileInfo) {
			PrintFileInfo infoTemp = (PrintFileInfo)o;
			return (infoTemp.id == this.id);
		}
		return false;
	}

}

/*
 * Holds three strings for a registered file: additional info, print ID and access key. Each starts
 * as an empty string and is read or replaced only through its getter and setter.
 */
package jp.co.beltelio.np.entity;

public class RegistrationFileStatus {

	private String additionalInfo = "";

	private String printID = "";

	private String accessKey = "";

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public String getPrintID() {
		return printID;
	}

	public void setPrintID(String printID) {
		this.printID = printID;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

}

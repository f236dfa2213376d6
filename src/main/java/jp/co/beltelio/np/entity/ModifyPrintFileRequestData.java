/*
 * Holds the three string values of a print-file modification request: the access key, the
 * secret-number setting and the secret number. The TAG constants name the matching keys. Each
 * field starts as an empty string rather than null.
 */
package jp.co.beltelio.np.entity;

/**
 * 新印刷するオーダー番号のJSONデータ構造を格納します。
 */
public class ModifyPrintFileRequestData {

	/** accessKey */
	protected static final String TAG_ACCESSKEY =  "accessKey";
	/** modifyInfo */
	protected static final String TAG_MODIFYINFO =  "modifyInfo";
	/** setSecretNumber */
	protected static final String TAG_SETSECRETNUMBER =  "setSecretNumber";
	/** secretNumber */
	protected static final String TAG_SECRETNUMBER =  "secretNumber";

	/** 印刷要求ID */
	private String accessKey = "";
	/** 秘密番号設定 */
	private String  setSecretNumber = "";
	/** 暗証番号 */
	private String secretNumber = "";


	public String getAccessKey() {
		return accessKey;
	}
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getSetSecretNumber() {
		return setSecretNumber;
	}
	/**
	 * The doubled "Set" in the name comes from the field itself being named setSecretNumber.
	 */
	public void setSetSecretNumber(String setSecretNumber) {
		this.setSecretNumber = setSecretNumber;
	}

	public String getSecretNumber() {
		return secretNumber;
	}
	public void setSecretNumber(String secretNumber) {
		this.secretNumber = secretNumber;
	}

}

/*
 * Carries one set of print settings for a preview file, plus a reference to its PreFileInfo. The
 * seven settings are its id, color mode, security setting, secure number, character type, paper
 * size and paper form. Those string fields start as empty strings, not null, which lets
 * isEqualsContent call equals on them directly. clone builds a new object, copyContentFrom
 * overwrites an existing one in place, and isEqualsContent compares two of them on the seven
 * strings alone.
 */
package jp.co.beltelio.np.entity;

public class PrintSettingInfo implements Cloneable {
	/**
	 * プリファイルID
	 */
	private String preFileID = "";
	/**
	 * カラーモード
	 */
	private String colorMode = "";
	/**
	 * セキュリティ設定
	 */
	private String setSecretNumber = "";
	/**
	 * セキュア番号
	 */
	private String secretNumber = "";
	/**
	 * 文字色
	 */
	private String charType = "";
	/**
	 * 用紙サイズ
	 */
	private String paperSize = "";
	/**
	 * 用紙区別
	 */
	private String paperForm = "";
	/**
	 * プリビューファイル情報
	 */
	private PreFileInfo fileInfo = null;

	public PreFileInfo getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(PreFileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	public String getPreFileID() {
		return preFileID;
	}

	public void setPreFileID(String preFileID) {
		this.preFileID = preFileID;
	}

	public String getColorMode() {
		return colorMode;
	}

	public void setColorMode(String colorMode) {
		this.colorMode = colorMode;
	}

	public String getSetSecretNumber() {
		return setSecretNumber;
	}

	public void setSetSecretNumber(String setSecretNumber) {
		this.setSecretNumber = setSecretNumber;
	}

	public String getSecretNumber() {
		return secretNumber;
	}

	public void setSecretNumber(String secretNumber) {
		this.secretNumber = secretNumber;
	}

	public String getCharType() {
		return charType;
	}

	public void setCharType(String charType) {
		this.charType = charType;
	}

	public String getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}

	public String getPaperForm() {
		return paperForm;
	}

	public void setPaperForm(String paperForm) {
		this.paperForm = paperForm;
	}

	@Override
	public PrintSettingInfo clone() {
		// Builds the copy with new instead of super.clone, so no CloneNotSupportedException can
		// arise. The strings are shared, which does no harm because String is immutable, but
		// fileInfo is the same PreFileInfo object, not a copy.
		PrintSettingInfo clone = new PrintSettingInfo();
		clone.preFileID = preFileID;
		clone.colorMode = colorMode;
		clone.setSecretNumber = setSecretNumber;
		clone.secretNumber = secretNumber;
		clone.charType = charType;
		clone.paperForm = paperForm;
		clone.paperSize = paperSize;
		clone.fileInfo = fileInfo;
		return clone;
	}

	/**
	 * Copies the seven strings into this object and keeps this object's own fileInfo, so anyone
	 * holding this reference sees the new settings.
	 */
	public void copyContentFrom(PrintSettingInfo source) {
		preFileID = source.preFileID;
		colorMode = source.colorMode;
		setSecretNumber = source.setSecretNumber;
		secretNumber = source.secretNumber;
		charType = source.charType;
		paperForm = source.paperForm;
		paperSize = source.paperSize;
	}

	/**
	 * Compares the same seven strings that copyContentFrom copies and ignores fileInfo. compare
	 * and its fields must be non-null, since equals is called on them; for example, a compare
	 * whose colorMode was set to null throws NullPointerException.
	 */
	public boolean isEqualsContent(PrintSettingInfo compare) {
		return (compare.preFileID.equals(preFileID) && compare.colorMode.equals(colorMode)
				&& compare.setSecretNumber.equals(setSecretNumber) && compare.secretNumber.equals(secretNumber)
				&& compare.charType.equals(charType) && compare.paperForm.equals(paperForm) && compare.paperSize
					.equals(paperSize));
	}

}

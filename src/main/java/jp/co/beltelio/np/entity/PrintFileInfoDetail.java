/*
 * Holds the detail fields of a print file on top of those inherited from PrintFileInfo: color
 * mode, security setting, registration and change dates, printable and finished counts,
 * black-and-white and color prices, and a list of thumbnail URLs. Every detail is kept as a String
 * and is read or replaced through a plain getter and setter. Equality and hashing rest only on the
 * inherited id and ignore every detail field.
 */
package jp.co.beltelio.np.entity;

import java.util.ArrayList;

/**
 * 印刷予定ファイル詳細情報エンティティ。
 * 
 */
public class PrintFileInfoDetail extends PrintFileInfo {

	/** カラーモード */
	protected String colorMode;

	/** セキュリティ */
	protected String setSecretNumber;

	/** 登録日時 */
	protected String releaseDate;

	/** 変更日時 */
	protected String changeDate;

	/** 印刷できる日にち */
	protected String printableCount;

	/** 印刷回数 */
	protected String printFinishCount;

	/** 白黒料金 */
	protected String priceBW;

	/** カラー料金 */
	protected String priceColor;

	/** サムネイル */
	public ArrayList<ThumbnailURL> thumbnailURLList = new ArrayList<ThumbnailURL>();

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

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getChangeDate() {
		return changeDate;
	}

	public void setChangeDate(String changeDate) {
		this.changeDate = changeDate;
	}

	public String getPriceBW() {
		return priceBW;
	}

	public void setPriceBW(String priceBW) {
		this.priceBW = priceBW;
	}

	public String getPriceColor() {
		return priceColor;
	}

	public void setPriceColor(String priceColor) {
		this.priceColor = priceColor;
	}

	public String getPrintableCount() {
		return printableCount;
	}

	public void setPrintableCount(String printableCount) {
		this.printableCount = printableCount;
	}

	public String getPrintFinishCount() {
		return printFinishCount;
	}

	public void setPrintFinishCount(String printFinishCount) {
		this.printFinishCount = printFinishCount;
	}

	/**
	 * Returns the id itself as the hash, so two details with the same id fall in the same bucket,
	 * which matches equals.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		// Only another PrintFileInfoDetail can be equal, so null or a plain PrintFileInfo with the
		// same id gives false.
		if (o instanceof PrintFileInfoDetail) {
			PrintFileInfoDetail lh = (PrintFileInfoDetail) o;
			return id == lh.id;
		}
		return false;
	}

}

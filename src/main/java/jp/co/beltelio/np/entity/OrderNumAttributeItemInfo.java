/*
 * One row of the order-number attribute screen: a settable title, value and description, plus the
 * number, file name and selection flag inherited from NPData.
 */
package jp.co.beltelio.np.entity;

/**
 * 受付番号属性画面の一行（タイトル、値、説明）。
 */
public class OrderNumAttributeItemInfo extends NPData {
	private String title;
	private String value;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

/*
 * Extends NPData with a URL string and compares instances by id; the no-argument constructor
 * leaves the URL null, unlike NPText, whose content starts empty.
 */
package jp.co.beltelio.np.entity;

/**
 * NPUrl继承自NPData，实现存储URL地址的功能。
 */
public class NPUrl extends NPData {
	private String urlContent; // URL地址

	public NPUrl() {
		super();
	}

	public NPUrl(String urlContent) {
		super();
		this.urlContent = urlContent;
	}

	public String getUrlContent() {
		return urlContent;
	}

	public void setUrlContent(String urlContent) {
		this.urlContent = urlContent;
	}

	@Override
	public int hashCode() {
		return super.id;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof NPUrl) {
			return ((NPUrl) o).getId() == getId();
		}
		return false;
	}

}

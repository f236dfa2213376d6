/*
 * Pairs a URL with its title; the fields are public, so they can be read or changed without the
 * accessors.
 */
package jp.co.beltelio.np.entity;

/**
 * NPMarkUrlクラスを定義します。<br />
 */
public class NPMarkUrl {

	/** URL */
	public String urlContent;
	/** URLタイトル */
	public String urlTitle;

	public String getUrlContent() {
		return urlContent;
	}

	public void setUrlContent(String urlContent) {
		this.urlContent = urlContent;
	}

	public String getUrlTitle() {
		return urlTitle;
	}

	public void setUrlTitle(String urlTitle) {
		this.urlTitle = urlTitle;
	}


}

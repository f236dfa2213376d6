/*
 * Placeholder NPData entry for when there is nothing to show, carrying a text, a page index and a
 * load type.
 */
package jp.co.beltelio.np.entity;

/**
 * 无数据时使用的NPData，保存页码、加载类型及文本内容。
 */
public final class NPNoData extends NPData {
	private int pageIndex = 0; // 页码
	private int loadType = 0; // 加载类型
	private String content = null; // 文本内容

	// 构造函数
	private NPNoData(String content) { 
		this.content = content;
	}
	public int getLoadType() {
		return loadType;
	}

	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}


	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public int getPageIndex() {
		return pageIndex;
	}


	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}


	/**
	 * The only way to create one, since the constructor is private; page index and load type start
	 * at 0.
	 */
	public static NPNoData getInstance(String text) {
		return new NPNoData(text);
	}

	/**
	 * Hashing and equality go by the inherited id alone, so content and page index play no part.
	 */
	@Override
	public int hashCode() {
		return super.id;
	}


	@Override
	public boolean equals(Object o) {
		if (o instanceof NPNoData) {
			return ((NPNoData) o).getId() == getId();
		}
		return false;
	}
}

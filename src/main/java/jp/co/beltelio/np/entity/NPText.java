/*
 * Extends NPData with a text string that defaults to empty, and compares instances by id.
 */
package jp.co.beltelio.np.entity;

import android.content.Context;

import jp.co.beltelio.np.activity.R;

/**
 * NPText继承自NPData，实现存储string文本类型的功能。
 */
public class NPText extends NPData {
	private String content = ""; // 文本内容

	public NPText() {
		super();
	}

	public NPText(String content) {
		super();
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int hashCode() {
		return super.id;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof NPText) {
			return ((NPText) o).getId() == getId();
		}
		return false;
	}

	/**
	 * 检查文本内容是否为空（去除space字符和前后空白后）。
	 * 
	 * @param context
	 *            用于取得space字符的Context
	 * @return true：为空。 false：不为空。
	 */
	public boolean isEmpty(Context context) {

		// The space resource string is used as a regular-expression pattern and every match is
		// removed, then trim drops leading and trailing whitespace. Text made only of blanks and
		// that space string yields "" and true, while " a " yields "a" and false.
		String checkStr = getContent().replaceAll(
				context.getString(R.string.space), "").trim();
		if (checkStr.equals("")) {
			return true;
		} else {
			return false;
		}
	}

}

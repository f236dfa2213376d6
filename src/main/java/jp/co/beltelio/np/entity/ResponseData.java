/*
 * Parses an XML response with an Android pull parser and stores the resultCode, resultDetailCode
 * and resultMessage elements. Every other element goes to the no-argument parseXmlString hook,
 * which does nothing here. The root element name is the tag given to the constructor plus
 * "Response", and parsing skips it. Create the object with the tag constructor or getInstance
 * before calling parseXmlString(Reader); with the no-argument constructor firstTag stays null, and
 * the first start tag then throws NullPointerException.
 */
package jp.co.beltelio.np.entity;

import android.util.Xml;

import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 全てのエンティティの親クラス
 * 
 */
public class ResponseData {

	/** レスポンスデータ */
	protected String resultCode;

	/** レスポンスデータ */
	protected String resultDetailCode;

	/** レスポンスデータ */
	protected String resultMessage;

	protected String totalListSize = null;

	/**
	 * Each instance gets its own parser when it is built. parseXmlString(Reader) sets its input,
	 * and code in this package, such as the hook, reads from this same field.
	 */
	XmlPullParser parser = Xml.newPullParser();

	protected String firstTag;

	public ResponseData() {
	}

	public ResponseData(String tag) {
		// For the tag "Print", the root element matched and skipped is "PrintResponse".
		firstTag = tag + "Response";
	}

	/**
	 * 受け取ったXMLデータを解析する。resultCode,resultDetailCode,resultMessage
	 * タグ以外のタグはparseXmlString()で解析する。
	 * 
	 * */
	public void parseXmlString(Reader text) throws Exception {
		parser.setInput(text);
		int eventType;
		eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// タグのスタート部分
				if (!firstTag.equals(parser.getName()) && parser.getName() != null) {
					if ("resultCode".equals(parser.getName())) {
						setResultCode(parser.nextText());
					} else if ("resultDetailCode".equals(parser.getName())) {
						setResultDetailCode(parser.nextText());
					} else if ("resultMessage".equals(parser.getName())) {
						setResultMessage(parser.nextText());
					} else {
						// Hands any other tag to the hook while the parser sits on its start tag;
						// with the empty base hook the loop just steps past it.
						parseXmlString();
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// タグの終わり部分
				break;
			}
			// Checks the parser's own current event rather than eventType, because nextText or the
			// hook may have moved the parser to the end of the document.
			if (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				eventType = parser.next();
			} else {
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}
	}

	/**
	 * Treats null, "" and whitespace-only strings all as empty; for example, "  " trims to "" and
	 * gives true.
	 */
	public boolean isEmpty(String ncsString) {
		if (ncsString == null) {
			return true;
		} else if ("".equals(ncsString.trim())) {
			return true;
		}
		return false;
	}

	public static ResponseData getInstance(String s) {
		return new ResponseData(s);
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDetailCode() {
		return resultDetailCode;
	}

	public void setResultDetailCode(String resultDetailCode) {
		this.resultDetailCode = resultDetailCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getTotalListSize() {
		return totalListSize;
	}

	public void setTotalListSize(String totalListSize) {
		this.totalListSize = totalListSize;
	}

	/**
	 * Hook for the tags the base parse does not know; here it does nothing.
	 */
	public void parseXmlString() throws Exception {
	}
}

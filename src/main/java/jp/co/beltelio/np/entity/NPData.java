/*
 * Base for list rows: each instance takes a number from NumberGenerator.getNumber() when
 * constructed, and carries a file name and a selection flag.
 */
package jp.co.beltelio.np.entity;

import jp.co.beltelio.np.util.NumberGenerator;

/**
 * 一覧に表示するデータの基底クラス。<br />
 * インスタンスごとに一意のIDを持ち、サブクラスはIDで比較する。
 */
public class NPData {
	/** インスタンスごとの連番ID */
	protected int id = NumberGenerator.getNumber();
	/** ファイル名 */
	protected String fileName = null;
	/** 選択状態 */
	protected boolean selected = false;

	public int getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

/*
 * Hands out increasing int IDs from 0, shared across the process.
 */
package jp.co.beltelio.np.util;

/**
 * 連番のID生成クラス
 */
public class NumberGenerator {
	static private int number = 0;

	static public synchronized int getNumber() {
		return number++;
	}
}

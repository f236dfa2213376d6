package jp.co.beltelio.np.entity;

/**
 * サムネイルのURL。
 */
public class ThumbnailURL {
}

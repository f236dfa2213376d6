/*
 * Holds a file's details as a list of key/value attribute pairs.
 */
package jp.co.beltelio.np.entity;

import java.util.List;

/**
 * ファイルの詳細情報（GET core/file/{accessKey}）の結果。
 */
public class GetFileDetails {

    private List<FileAttributeListBean> fileAttributeList;

    public List<FileAttributeListBean> getFileAttributeList() {
        return fileAttributeList;
    }

    /**
     * 属性一件（キーと値）。
     */
    public static class FileAttributeListBean {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * This is the only setter, so a caller can rewrite an attribute's value but never its key.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }
}

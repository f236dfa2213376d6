/*
 * Holds the list of thumbnails for one file, each entry giving its URL, page number, colour mode
 * and size. All four entry values are Strings, so a page number or size must be parsed by the
 * caller before any arithmetic.
 */
package jp.co.beltelio.np.entity;

import java.util.List;

public class GetFileThumbnail {
    /**
     * Starts null, unlike the file list in GetFileList, so callers must check it before iterating.
     */
    private List<ThumbnailListBean> thumbnailList;

    public List<ThumbnailListBean> getThumbnailList() {
        return thumbnailList;
    }

    public void setThumbnailList(List<ThumbnailListBean> thumbnailList) {
        this.thumbnailList = thumbnailList;
    }

    /**
     * Static nested, so entries can be built without an enclosing GetFileThumbnail.
     */
    public static class ThumbnailListBean {
        private String thumbnailUrl;//缩略图的url
        private String thumbailPageNo;//页码
        private String thumbnailColor;//彩色还是黑白
        private String thumbnailSize;//大小

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public String getThumbailPageNo() {
            return thumbailPageNo;
        }

        public void setThumbailPageNo(String thumbailPageNo) {
            this.thumbailPageNo = thumbailPageNo;
        }

        public String getThumbnailColor() {
            return thumbnailColor;
        }

        public void setThumbnailColor(String thumbnailColor) {
            this.thumbnailColor = thumbnailColor;
        }

        public String getThumbnailSize() {
            return thumbnailSize;
        }

        public void setThumbnailSize(String thumbnailSize) {
            this.thumbnailSize = thumbnailSize;
        }
    }
}

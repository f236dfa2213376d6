/*
 * Holds one page of a file list: paging state, file counts, an optional folder-information string
 * and a list of per-file entries. Each FileListBean entry carries the file's URL, access key,
 * status values and a caller-supplied identifier. An entry can also link to a GetFileDetails and a
 * GetFileThumbnail for that file. Paging starts at page 0 with no next or previous page. The file
 * list starts as an empty ArrayList, so entries can be appended without a null check.
 */
package jp.co.beltelio.np.entity;

import java.util.ArrayList;
import java.util.List;

public class GetFileList {
    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public boolean isHasNextPage() {
        return isHasNextPage;
    }

    /**
     * The setter drops the field's "is" prefix, so it and isHasNextPage form the bean property
     * hasNextPage; the same holds for hasUpPage.
     */
    public void setHasNextPage(boolean hasNextPage) {
        isHasNextPage = hasNextPage;
    }

    public boolean isHasUpPage() {
        return isHasUpPage;
    }

    public void setHasUpPage(boolean hasUpPage) {
        isHasUpPage = hasUpPage;
    }

    /**
     * Page 0 with both flags false describes a list not yet paged in either direction.
     */
    private int currentPageNumber = 0;
    private boolean isHasNextPage = false;
    private boolean isHasUpPage = false;


    private int fileCount;//文件数
    private int getFileDetailsCount;//获取每个文件详细的数量
    /**
     * Starts non-null; setFileList stores the caller's list reference, so later changes to that
     * list show here.
     */
    private List<FileListBean> fileList = new ArrayList<>();

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getGetFileDetailsCount() {
        return getFileDetailsCount;
    }

    public void setGetFileDetailsCount(int getFileDetailsCount) {
        this.getFileDetailsCount = getFileDetailsCount;
    }

    public List<FileListBean> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileListBean> fileList) {
        this.fileList = fileList;
    }

    /**
     * Kept as a plain String, separate from the FolderInformation type.
     */
    private String folderInformation;

    public String getFolderInformation() {
        return folderInformation;
    }

    public void setFolderInformation(String folderInformation) {
        this.folderInformation = folderInformation;
    }

    /**
     * Static nested, so entries can be created without a GetFileList instance.
     */
    public static class FileListBean {
        private String fileUrl;//文件url
        private String accessKey;//文件唯一标识
        private int fileStatus;//文件状态
        private int fileStatusCode;//服务器返回码
        /**
         * Typed as Object, so any value can travel with the entry; readers must cast it
         * themselves.
         */
        private Object userIdentifer;//业务参数
        private GetFileDetails mGetFileDetails;
        private GetFileThumbnail mGetFileThumbnail;

        /**
         * The page-change flag and message are kept per entry, apart from the list-level paging
         * flags.
         */
        private boolean isChangePage;
        private String  changePageMessage;
        private String errorMessage;


        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        public int getFileStatus() {
            return fileStatus;
        }

        public void setFileStatus(int fileStatus) {
            this.fileStatus = fileStatus;
        }

        public int getFileStatusCode() {
            return fileStatusCode;
        }

        public void setFileStatusCode(int fileStatusCode) {
            this.fileStatusCode = fileStatusCode;
        }

        public Object getUserIdentifer() {
            return userIdentifer;
        }

        public void setUserIdentifer(Object userIdentifer) {
            this.userIdentifer = userIdentifer;
        }

        public GetFileDetails getmGetFileDetails() {
            return mGetFileDetails;
        }

        public void setmGetFileDetails(GetFileDetails mGetFileDetails) {
            this.mGetFileDetails = mGetFileDetails;
        }

        public boolean isChangePage() {
            return isChangePage;
        }

        public void setChangePage(boolean changePage) {
            isChangePage = changePage;
        }

        public String getChangePageMessage() {
            return changePageMessage;
        }

        public void setChangePageMessage(String changePageMessage) {
            this.changePageMessage = changePageMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public GetFileThumbnail getmGetFileThumbnail() {
            return mGetFileThumbnail;
        }

        public void setmGetFileThumbnail(GetFileThumbnail mGetFileThumbnail) {
            this.mGetFileThumbnail = mGetFileThumbnail;
        }
    }
}

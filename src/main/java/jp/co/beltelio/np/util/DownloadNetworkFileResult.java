/*
 * Carries one copy outcome: a status constant from NPConstants, a message and a saved path. The
 * callable and task set the message on failure and the path on success, passing null for the
 * other. Only the constructor sets the fields.
 */
package jp.co.beltelio.np.util;

/**
 * 添付ファイルダウンロード結果を表すクラスです.
 */
class DownloadNetworkFileResult {

    private int status;

    private String resultMessage;

    private String imagePath;


    public int getStatus() {
        return status;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getImagePath() {
        return imagePath;
    }

    public DownloadNetworkFileResult(int status, String resultMessage, String imagePath) {
        this.status = status;
        this.resultMessage = resultMessage;
        this.imagePath = imagePath;
    }
}

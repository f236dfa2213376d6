/*
 * Holds two boxed Double values, the maximum usable folder capacity and the capacity already used;
 * both start null, so callers must check them before unboxing.
 */
package jp.co.beltelio.np.entity;

public class FolderInformation {
    private Double maxFolderSize;//最大可使用容量
    private Double usedFolderSize;//已使用容量

    public Double getMaxFolderSize() {
        return maxFolderSize;
    }

    public void setMaxFolderSize(Double maxFolderSize) {
        this.maxFolderSize = maxFolderSize;
    }

    public Double getUsedFolderSize() {
        return usedFolderSize;
    }

    public void setUsedFolderSize(Double usedFolderSize) {
        this.usedFolderSize = usedFolderSize;
    }
}

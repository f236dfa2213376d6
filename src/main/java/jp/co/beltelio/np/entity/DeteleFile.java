package jp.co.beltelio.np.entity;

/**
 * 删除指定服务器文件实体
 */

public class DeteleFile {
}

/*
 * Implemented by objects that can be asked to cancel their task through one call with no
 * arguments.
 */
package jp.co.beltelio.np.listener;

/**
 *  タスクを終わらせるインターフェース
 */
public interface TaskCancelListener {
    void cancelTask();
}

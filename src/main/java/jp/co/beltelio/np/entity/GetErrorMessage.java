/*
 * Holds the single message string of an error-message lookup.
 */
package jp.co.beltelio.np.entity;

/**
 * エラーメッセージ取得（GET core/message/{errorCode}）の結果。
 */
public class GetErrorMessage {

    private String message;

    public String getMessage() {
        return message;
    }
}

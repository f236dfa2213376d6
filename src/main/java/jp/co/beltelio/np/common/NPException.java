/*
 * Checked exception carrying an int error code next to its message; the Exception-only constructor
 * uses the OTHER_ERROR string resource id as the code, and the copy constructor takes over another
 * NPException's code and message.
 */
package jp.co.beltelio.np.common;

import jp.co.beltelio.np.activity.R;

/**
 * 機能概要：エラー処理を保護することです。
 */
public class NPException extends Exception {

    private static final long serialVersionUID = -5986205834675422457L;


    /**
     * Code and message live in these fields rather than in Exception's own message, so getMessage
     * is overridden to return this field.
     */
    protected int code = 0;

    protected String message = null;

    /**
     * @param errorCode 1：エラーコード
     * @param e         2:エラー内容
     */
    public NPException(int errorCode, Exception e) {
        this.code = errorCode;

        // e must not be null here, though its message may be.
        this.message = e.getMessage();
    }

    public NPException(int errorCode, String message) {
        this.code = errorCode;
        this.message = message;
    }

    public NPException(Exception e) {

        this.code = R.string.OTHER_ERROR;
        this.message = e.getMessage();
    }

    public NPException(NPException e) {

        this.code = e.getErrorCode();
        this.message = e.getMessage();
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public int getErrorCode() {
        return this.code;
    }

}

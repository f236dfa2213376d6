/*
 * Wraps a server response as a header carrying an integer result code plus a body whose type is
 * the generic parameter; both stay null until their setters run.
 */
package jp.co.beltelio.np.entity;

public class BaseResponseData<T> {

    private ResultHeaderBean resultHeader;
    private T resultBody;

    public ResultHeaderBean getResultHeader() {
        return resultHeader;
    }

    public void setResultHeader(ResultHeaderBean resultHeader) {
        this.resultHeader = resultHeader;
    }

    public T getResultBody() {
        return resultBody;
    }

    public void setResultBody(T resultBody) {
        this.resultBody = resultBody;
    }

    /**
     * Being a non-static inner class, each ResultHeaderBean needs an enclosing BaseResponseData
     * instance to be created.
     */
    public class ResultHeaderBean {

        private int resultCode;

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }
    }
}

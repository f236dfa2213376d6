/*
 * Holds the information lookup as a list of notices, each exposing only its start-of-posting date
 * as a string.
 */
package jp.co.beltelio.np.entity;

import java.util.List;

/**
 * 装置・ユーザ情報取得（GET core/information）の結果。
 */
public class GetInformation {

    private List<InfoResultBean> infoResult;

    public List<InfoResultBean> getInfoResult() {
        return infoResult;
    }

    /**
     * お知らせ一件。
     */
    public static class InfoResultBean {
        /** 掲載開始日 */
        private String beginningDate;

        public String getBeginningDate() {
            return beginningDate;
        }
    }
}

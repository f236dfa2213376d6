/*
 * Supplies Retrofit's scalars converter factory, so responses can be read as plain strings.
 */
package jp.co.beltelio.np.http;

import retrofit2.Converter;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * レスポンスを文字列に変換するコンバータ。
 */
public class StringConverterFactory {

    public static Converter.Factory create() {
        return ScalarsConverterFactory.create();
    }
}

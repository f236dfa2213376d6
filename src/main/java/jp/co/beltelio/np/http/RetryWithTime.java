/*
 * Decides, for RxJava's retryWhen, whether a failed source is resubscribed.
 */
package jp.co.beltelio.np.http;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class RetryWithTime implements Function<Observable<Throwable>, ObservableSource<Integer>> {

    private final int retryTimes = 3;

    private int current = 0;

    @Override
    public ObservableSource<Integer> apply(Observable<Throwable> throwableObservable) throws Exception {
        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(final Throwable throwable) throws Exception {
                // 注意如果是进行重试就调用Observable.just()函数,如果是不需要重试就调用Observable.error()
                current++;
                // current counts every error this instance has seen and is never reset. Errors 1
                // and 2 emit 0 and resubscribe at once, and error 3 passes through, so one
                // subscription is tried at most three times.
                if (current < retryTimes) {
                    return Observable.just(0);
                }
                return Observable.error(throwable);
            }
        });
    }
}

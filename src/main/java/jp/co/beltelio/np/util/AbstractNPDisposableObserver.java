/*
 * Lets an RxJava observer implement only onNext, because this class ignores errors and completion
 * reaching its subclasses.
 */
package jp.co.beltelio.np.util;

import io.reactivex.observers.DisposableObserver;

/**
 * DisposableObserverの抽象クラス
 */
public abstract class AbstractNPDisposableObserver<T> extends DisposableObserver<T> {
    @Override
    public void onError(Throwable e) {
        // 何もしない
    }

    @Override
    public void onComplete() {
        // 何もしない
    }
}

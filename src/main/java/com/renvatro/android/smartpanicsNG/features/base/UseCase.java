package com.renvatro.android.smartpanicsNG.features.base;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * Base de los casos de uso RxJava: la subclase arma el Observable y execute lo suscribe en el
 * scheduler de trabajo, entregando los resultados en el de observación.
 */
public abstract class UseCase<T> {

    private final Scheduler mSubscribeOn;
    private final Scheduler mObserveOn;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public UseCase(Scheduler subscribeOn, Scheduler observeOn) {
        this.mSubscribeOn = subscribeOn;
        this.mObserveOn = observeOn;
    }

    protected abstract Observable<T> createObservableUseCase();

    public void execute(DisposableObserver<T> observer) {
        mDisposables.add(createObservableUseCase()
                .subscribeOn(mSubscribeOn)
                .observeOn(mObserveOn)
                .subscribeWith(observer));
    }

    /**
     * Cancela las ejecuciones en curso; el caso de uso puede volver a ejecutarse después.
     */
    public void dispose() {
        mDisposables.clear();
    }
}

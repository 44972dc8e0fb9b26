/*
 * Sends a new mobile geofence to the server through MovilService and returns the reply as an
 * Observable of String. The geofence must be stored with setGeocercaMovil before the observable is
 * built, because createObservableUseCase reads the field at that moment.
 */
package com.renvatro.android.smartpanicsNG.features.common.movil;

import com.renvatro.android.smartpanicsNG.domain.GeocercaMovil;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.MovilService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class MovilCreateGeocercaUseCase extends UseCase<String> {

    private MovilService movilService;
    private GeocercaMovil geocercaMovil;

    public MovilCreateGeocercaUseCase(Scheduler threadExecutor, Scheduler postExecutionThread) {
        super(threadExecutor, postExecutionThread);
        this.movilService = ServiceGenerator.getMovilService();
    }

    @Override
    protected Observable<String> createObservableUseCase() {
        // The time in milliseconds is read each time the observable is built, so two builds send
        // different values.
        return movilService.createMovilGeocerca(System.currentTimeMillis(),geocercaMovil);
    }

    public void setGeocercaMovil(GeocercaMovil geocercaMovil) {
        this.geocercaMovil = geocercaMovil;
    }
}

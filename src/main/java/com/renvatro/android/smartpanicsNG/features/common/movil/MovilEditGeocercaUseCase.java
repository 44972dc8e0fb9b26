/*
 * Sends changes to an existing mobile geofence through MovilService and returns the server reply
 * as an Observable of String. setGeocercaMovil must run first, because the observable is built
 * from the stored object.
 */
package com.renvatro.android.smartpanicsNG.features.common.movil;

import com.renvatro.android.smartpanicsNG.domain.GeocercaMovil;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.MovilService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class MovilEditGeocercaUseCase extends UseCase<String> {

    private MovilService movilService;
    private GeocercaMovil geocercaMovil;

    public MovilEditGeocercaUseCase(Scheduler threadExecutor, Scheduler postExecutionThread) {
        super(threadExecutor, postExecutionThread);
        this.movilService = ServiceGenerator.getMovilService();
    }

    @Override
    protected Observable<String> createObservableUseCase() {
        // getId() runs while the observable is being built, so a null geocercaMovil throws here
        // rather than inside the stream. The same object supplies both the id argument and the
        // body.
        return movilService.editMovilGeocerca(geocercaMovil.getId(),System.currentTimeMillis(),geocercaMovil);
    }

    public void setGeocercaMovil(GeocercaMovil geocercaMovil) {
        this.geocercaMovil = geocercaMovil;
    }
}

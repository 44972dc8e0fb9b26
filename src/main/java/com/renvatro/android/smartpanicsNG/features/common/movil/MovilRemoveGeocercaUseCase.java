/*
 * Asks the server, through MovilService, to delete a mobile geofence identified by a string id,
 * and returns the reply as an Observable of String. The id is stored with setId and read when the
 * observable is built.
 */
package com.renvatro.android.smartpanicsNG.features.common.movil;

import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.MovilService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class MovilRemoveGeocercaUseCase extends UseCase<String> {

    private MovilService movilService;

    private String id;

    public MovilRemoveGeocercaUseCase(Scheduler threadExecutor, Scheduler postExecutionThread) {
        super(threadExecutor, postExecutionThread);
        this.movilService = ServiceGenerator.getMovilService();
    }

    @Override
    protected Observable<String> createObservableUseCase() {
        // The id is passed as stored, null included. The current time in milliseconds is read on
        // each build.
        return movilService.removeMovilGeocerca(id, System.currentTimeMillis());
    }

    public void setId(String id) {
        this.id = id;
    }
}

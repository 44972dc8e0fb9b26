/*
 * Fetches mobile geofences from MovilService as an Observable of String, filtered by a string
 * supplied through setfilters.
 */
package com.renvatro.android.smartpanicsNG.features.common.pet;

import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.MovilService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class GetGeocercaMovilUseCase extends UseCase<String> {
    private MovilService movilService;
    private String mfilters;

    public GetGeocercaMovilUseCase(Scheduler threadExecutor, Scheduler postExecutionThread) {
        super(threadExecutor, postExecutionThread);
        this.movilService = ServiceGenerator.getMovilService();
    }

    @Override
    protected Observable<String> createObservableUseCase() {
        // The first argument is a fixed 1000L. The filter is whatever setfilters last stored, or
        // null if it was never called. The time value comes from Util.getTimeStampParamMovil each
        // time the observable is built.
        return movilService.getGeocercaMovil(1000L, mfilters , Util.getTimeStampParamMovil());
    }

    public void setfilters(String filters){
        this.mfilters = filters;
    }
}

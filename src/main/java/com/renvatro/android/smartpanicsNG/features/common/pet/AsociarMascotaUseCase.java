/*
 * Links a geofence with a pet by sending a GeocercaPet through PetService and returns the reply as
 * an Observable of JSONObject. The request object is stored by setAsociarMascotaRequest and must
 * be set before the observable is built.
 */
package com.renvatro.android.smartpanicsNG.features.common.pet;

import com.renvatro.android.smartpanicsNG.domain.GeocercaPet;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.PetService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import org.json.JSONObject;

public class AsociarMascotaUseCase extends UseCase<JSONObject> {

    private PetService mPetService;
    private GeocercaPet geocercaPet;

    public AsociarMascotaUseCase(Scheduler threadExecutor, Scheduler postExecutionThread) {
        super(threadExecutor, postExecutionThread);
        mPetService = ServiceGenerator.getPetService();
    }

    @Override
    protected Observable<JSONObject> createObservableUseCase() {
        // Only the reference is stored, so any change made to the object after setting it and
        // before this call is included in what is sent.
        return mPetService.asociarGeocercaConMascota(geocercaPet);
    }

    public void setAsociarMascotaRequest(GeocercaPet geocercaPet) {
        this.geocercaPet = geocercaPet;
    }
}

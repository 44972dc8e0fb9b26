/*
 * Creates a pet record by sending five plain-text multipart parts through PetService.addPet and
 * returns the reply as an Observable of JSONObject. setPetCreateBody stores all the values first.
 * createObservableUseCase then wraps each one in a text/plain RequestBody at build time.
 */
package com.renvatro.android.smartpanicsNG.features.common.pet;

import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.PetService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PetCreateUseCase extends UseCase<JSONObject> {

    private PetService mPetService;
    private String namePet;
    private String id;
    private String razaPet;
    private long userId;
    private String deal;

    public PetCreateUseCase(Scheduler threadExecutor, Scheduler postExecutionThread) {
        super(threadExecutor, postExecutionThread);
        this.mPetService = ServiceGenerator.getPetService();
    }

    @Override
    protected Observable<JSONObject> createObservableUseCase() {
        // All four string fields and userId are encoded here, so setPetCreateBody must have run
        // before the observable is built.
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), namePet);
        // The second part carries the id argument given to setPetCreateBody.
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"), id);
        RequestBody raza = RequestBody.create(MediaType.parse("text/plain"), razaPet);
        // userId is a long and is sent as its decimal string, so 42 becomes "42".
        RequestBody user = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userId));
        RequestBody deal = RequestBody.create(MediaType.parse("text/plain"), this.deal);
        return mPetService.addPet(name,description,raza,user,deal);
    }

    public void setPetCreateBody(String id, String namePet, String razaPet , long userId , String deal) {
        this.id = id;
        this.namePet = namePet;
        this.razaPet = razaPet;
        this.userId = userId;
        this.deal = deal;
    }
}

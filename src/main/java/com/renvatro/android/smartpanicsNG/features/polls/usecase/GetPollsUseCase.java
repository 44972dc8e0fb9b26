/*
 * Builds the request that fetches the poll list from the service obtained through
 * ServiceGenerator, for the UseCase base class to run on the two schedulers passed to the
 * constructor. Filters are turned into one filter string each time the observable is built.
 */
package com.renvatro.android.smartpanicsNG.features.polls.usecase;

import androidx.annotation.NonNull;

import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.PollsService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.HashMap;

public class GetPollsUseCase extends UseCase<PollsEntity> {

    private PollsService pollsService;
    private HashMap<String, String> filters;

    public GetPollsUseCase(@NonNull Scheduler threadExecutor, @NonNull Scheduler postExecutionThread) {
        super(threadExecutor, postExecutionThread);
        pollsService = ServiceGenerator.getPollsService();
    }

    @Override
    protected Observable<PollsEntity> createObservableUseCase() {

        // Fetches the service again if it is still null, so building the observable does not
        // depend on the lookup in the constructor having worked.
        if (pollsService == null)
            pollsService = ServiceGenerator.getPollsService();

        // Filters are read when the observable is built, so setFilters affects only observables
        // created after the call. The current time in milliseconds is sent with each request.
        String filter = NetworkUtilities.generateFilterString(filters);
        Observable<PollsEntity> pollsEntityObservable =
                pollsService.getPolls(filter, System.currentTimeMillis());

        return pollsEntityObservable;
    }

    public void setFilters(HashMap<String, String> filters) {
        this.filters = filters;
    }
}

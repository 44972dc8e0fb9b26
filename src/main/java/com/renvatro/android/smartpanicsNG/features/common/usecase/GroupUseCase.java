/*
 * Wraps the vehicle list query as a UseCase that emits a MovilesEntity. The query is filtered by a
 * map set through setFilters before the Observable is created.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilesEntity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RestService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.HashMap;

public class GroupUseCase extends UseCase<MovilesEntity> {
    private RestService restService;
    private HashMap<String, String> filters;

    public GroupUseCase(Scheduler mUIThread, Scheduler mBackgroundTread) {
        super(mUIThread, mBackgroundTread);
        this.restService = ServiceGenerator.getRestService();
    }

    @Override
    protected Observable<MovilesEntity> createObservableUseCase() {
        // The service is fetched again if it is null, so an instance missing at construction is
        // retried on each call.
        if (restService == null)  restService = ServiceGenerator.getRestService();
        String filterString = NetworkUtilities.generateFilterString(filters);
        // The current time in milliseconds is sent with every request, so each call carries a
        // different value.
        long timeStampParam = System.currentTimeMillis();
        return restService.getMoviles(filterString, timeStampParam);
    }

    public void setFilters(HashMap<String, String> filters) {
        this.filters = filters;
    }
}

/*
 * Wraps a Retrofit download call as a UseCase that emits the raw HTTP response for one file.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.DownloadFileService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DownloadFileUseCase extends UseCase<Response<ResponseBody>> {
    private final DownloadFileService mDownloadService;
    /**
     * The value is passed unchanged to downloadFile. It is read only when createObservableUseCase
     * runs, so setDownloadFile must be called before that.
     */
    private String downloadFile;

    public DownloadFileUseCase(Scheduler mUIThread, Scheduler mBackgroundTread) {
        super(mUIThread, mBackgroundTread);
        this.mDownloadService = ServiceGenerator.getDownloadService();
    }

    @Override
    protected Observable<Response<ResponseBody>> createObservableUseCase() {
        // Builds a fresh Observable from the current downloadFile value each time it is called.
        return this.mDownloadService.downloadFile(downloadFile);
    }

    public void setDownloadFile(String downloadFile) {
        this.downloadFile = downloadFile;
    }
}

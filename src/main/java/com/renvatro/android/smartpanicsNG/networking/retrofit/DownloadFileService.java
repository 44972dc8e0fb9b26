package com.renvatro.android.smartpanicsNG.networking.retrofit;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

// API PARA DESCARGAR UN ARCHIVO CON EL OBSERVABLE DE RXJAVA

public interface DownloadFileService {

    /**
     * The complete target URL is passed in, and the wrapped Response exposes the status and
     * headers along with the raw body stream.
     */
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Url String fileUrl);
}

/*
 * Returns Retrofit Calls, each runnable once, for providers by country and application id and for
 * the Country tied to an application id.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.domain.login.Country;
import com.renvatro.android.smartpanicsNG.domain.provider.Provider;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ProviderService {

    /**
     * Absolute URLs override the Retrofit base URL, so these calls go to a separate host.
     */
    @GET("http://services.example/spservices/proveedores/search/findByPaisIdAndAppId")
    Call<List<Provider>> getProvidersByCountry(
            @Query("idPais") String countryCode,
            @Query("idAplicacion") String appId

    );

    @GET("http://services.example/spservices/aplicaciones/search/findById")
    Call<Country> getCountriesByAppId(
            @Query("idAplicacion") String appId

    );
}

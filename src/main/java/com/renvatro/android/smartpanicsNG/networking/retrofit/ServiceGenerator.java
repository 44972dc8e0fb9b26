/*
 * Turns Retrofit service interfaces into callable proxies, each bound to the RetrofitClient client
 * whose credentials its endpoints need: user token, admin login token, hybrid token, unsigned base
 * or download, or the fixed test address. Some getters cache the proxy in a static field until
 * restartServices, while others create one on every call from the client RetrofitClient has
 * cached. After a server change, call RetrofitClient.restartRetrofit and then restartServices;
 * otherwise cached proxies keep the old address. When a client getter returns null for a rejected
 * URL, the create call throws NullPointerException.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.networking.TokenType;

import retrofit2.Retrofit;

public class ServiceGenerator {

    private static ComandosRemotosService comandosRemotosService;
    private static AlertaEventoEstoyAquiService alertaEventoEstoyAquiService;
    private static EventoService eventoService;
    private static MessageService messageService;
    private static UserService userService;
    private static PollsService pollsService;
    private static PetService petService;
    private static MovilService movilService;
    private static GenericService genericService;
    private static GenericService cleanGenericService;
    private static ProviderService providerService;
    private static DownloadFileService downloadService;
    private static RestService restService;

    public static ComandosRemotosService getComandosRemotosService() {
        if (comandosRemotosService == null) {
            comandosRemotosService = RetrofitClient.getClientUserToken().create(ComandosRemotosService.class);
        }
        return comandosRemotosService;
    }

    /**
     * Not cached: each call makes a new proxy on the login client, which uses the fixed admin
     * token.
     */
    public static AlertaEventoEstoyAquiService getAlertaEventoEstoyAquiService() {
        alertaEventoEstoyAquiService = RetrofitClient.getLoginClient().create(AlertaEventoEstoyAquiService.class);
        return alertaEventoEstoyAquiService;
    }

    public static EventoService getEventoService() {
        if (eventoService == null) {
            eventoService = RetrofitClient.getLoginClient().create(EventoService.class);
        }
        return eventoService;
    }

    /**
     * Rebuilt on each call, though the hybrid client under it stays cached in RetrofitClient.
     */
    public static MessageService getMessageService() {
        messageService = RetrofitClient.getClientHybrid().create(MessageService.class);
        return messageService;
    }

    public static UserService getUserService() {
        userService = RetrofitClient.getClientUserToken().create(UserService.class);
        return userService;
    }

    /**
     * Shares the userService field with getUserService, so whichever ran last decides its content;
     * this one signs with the admin token rather than the user token.
     */
    public static UserService getLoginService() {
        userService = RetrofitClient.getLoginClient().create(UserService.class);
        return userService;
    }

    /**
     * Never cached, since every call targets a newly typed address; a refused address makes
     * getTestClient return null and this throw.
     */
    public static TestIpPortService getTestIpPortService(String url, String port) {
            return RetrofitClient.getTestClient(url, port).create(TestIpPortService.class);
    }

    public static DownloadFileService getDownloadService() {
        if (downloadService == null) {
            downloadService = RetrofitClient.getDownloadClient().create(DownloadFileService.class);
        }
        return downloadService;
    }

    public static RestService getRestService() {
        if (restService == null) {
            restService = RetrofitClient.getClientHybrid().create(RestService.class);
        }
        return restService;
    }

    public static void restartServices() {
        comandosRemotosService = null;
        alertaEventoEstoyAquiService = null;
        eventoService = null;
        messageService = null;
        userService = null;
        pollsService = null;
        downloadService = null;
        restService = null;
        petService = null;
        movilService = null;
        genericService = null;
        cleanGenericService = null;
        providerService = null;
    }

    public static PollsService getPollsService() {
        if (pollsService == null) {
            pollsService = RetrofitClient.getClientHybrid().create(PollsService.class);
        }
        return pollsService;
    }

    public static PetService getPetService() {
        if (petService == null) {
            petService = RetrofitClient.getClientHybrid().create(PetService.class);
        }
        return petService;
    }

    public static MovilService getMovilService() {
        if (movilService == null) {
            movilService = RetrofitClient.getClientHybrid().create(MovilService.class);
        }
        return movilService;
    }

    public static GenericService getGenericService() {
        if (genericService == null) {
            genericService = RetrofitClient.getClientUserToken().create(GenericService.class);
        }
        return genericService;
    }

    /**
     * Chooses the client by token type: HYBRID uses the hybrid client, ADMIN the login client and
     * USER the user-token client. Any other constant throws. The result is not cached, unlike the
     * no-argument overload, which always uses the user token.
     */
    public static GenericService getGenericService(TokenType tokenType) {
        Retrofit retrofit;
        switch (tokenType) {
            case HYBRID:
                retrofit = RetrofitClient.getClientHybrid();
                break;
            case ADMIN:
                retrofit = RetrofitClient.getLoginClient();
                break;
            case USER:
                retrofit = RetrofitClient.getClientUserToken();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + tokenType);
        }
        return retrofit.create(GenericService.class);
    }

    /**
     * Uses the unsigned base client, so no Authorization or signature headers are sent.
     */
    public static GenericService getCleanGenericService() {
        if (cleanGenericService == null) {
            cleanGenericService = RetrofitClient.getBaseClient().create(GenericService.class);
        }
        return cleanGenericService;
    }

    /**
     * Cached once, so it stays on the fixed test-server address until restartServices.
     */
    public static ProviderService getProviderService() {
        if (providerService == null) {
            providerService = RetrofitClient.getFixClient().create(ProviderService.class);
        }
        return providerService;
    }

}

/*
 * Uploads the file whose path is the packet's data as a multipart POST through a Retrofit
 * GenericService. It reports the outcome back to the owning PacketSender. execute builds the
 * target URL and the body, enqueues the call asynchronously, and keeps the Call so cancel can
 * abort it. The shared callback turns the HTTP result into one onSendTaskFinished call.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.helper.StringsHelper;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.retrofit.GenericService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendTask;

import java.io.File;
import java.net.MalformedURLException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JsonPostFileSendTask extends SendTask {

    /**
     * Null until execute runs, so cancel does nothing before that.
     */
    Call<Object> caller;
    String url;
    String token;

    public JsonPostFileSendTask(PacketSender sender, Packet packet, String url, String token) {
        super(sender, packet);
        this.url = url;
        this.token = token;
    }

    @Override
    public void cancel() {
        if (caller != null) caller.cancel();
    }

    @Override
    public void execute() {
        File file = new File(packet.getData());

        String finalURL = url;
        // If the URL cannot be parsed, the exception is printed and the unmodified url is used as
        // the target.
        try {
            finalURL = StringsHelper.removeParameterFromQuery(url, "Oauth_Token");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


        GenericService service = ServiceGenerator.getGenericService(TokenType.HYBRID);

        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse(packet.getContentType()), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("filename", file.getName(), requestFile);

        // enqueue returns at once, and the result arrives later in genericCallback.
        caller = service.upload(finalURL, body);
        caller.enqueue(genericCallback);

    }

    /**
     * Success means exactly HTTP 200, so any other code, such as 201 or 500, is reported as a
     * failure that PacketSenderImpl turns into a retry. The body is serialized back to JSON with
     * Gson, so a null body becomes the text null.
     */
    Callback genericCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
            Gson gson = new Gson();

            packetSender.onSendTaskFinished(response.code() == 200, gson.toJson(response.body()));
        }

        @Override
        public void onFailure(Call call, Throwable t) {

            // Network errors and cancellations land here. A missing exception message is replaced
            // by a fixed text, so the response passed on is never null.
            packetSender.onSendTaskFinished(false, (t.getMessage() == null) ? "Ocurri\u00f3 un error" : t.getMessage());
        }
    };
}

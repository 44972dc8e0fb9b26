/*
 * Loads the inbox messages addressed to this device's user in one or two chained requests. If a
 * user id is already stored in global app data, it goes straight to the inbox query. Otherwise it
 * first asks for the users of the configured group and account and picks the one whose IMEI
 * matches this device. It stores that id, then chains the inbox query with flatMap. The inbox
 * query also counts unread messages and writes that count into global app data as a side effect,
 * so subscribers see the count updated before they receive the list.
 */
package com.renvatro.android.smartpanicsNG.features.inbox.usecase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.UserIdResponseEntity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.MessageService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.List;

public class GetInboxMessagesUseCase extends UseCase<List<MessageEntity>> {

    private MessageService messageService;

    public GetInboxMessagesUseCase(Scheduler observeOnScheduler, Scheduler subscribeOnScheduler) {
        super(observeOnScheduler, subscribeOnScheduler);
        messageService = ServiceGenerator.getMessageService();
    }

    @Override
    protected Observable<List<MessageEntity>> createObservableUseCase() {
        String userIdFromStorage = RenvaTroApplication.getAppGlobalData().getUserIdInboxMessage();
        // Both null and the empty string count as "no stored id" and trigger the lookup request.
        if (userIdFromStorage != null && !userIdFromStorage.equals(""))
            return getInboxRequest(userIdFromStorage);

        // The filter JSON is built by string concatenation, and the group and account ids go in
        // unquoted. For example, group 5 and account 12 give
        // [{"property":"GrupoId","value":5},{"property":"CuentaId","value":12}].
        String getUserIdFilter = "[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication.getAppConfigData().getGrupoId() + "}," +
                "{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication.getAppConfigData().getAccountId() + "}]";
        return messageService.getUserIdInboxMessages(getUserIdFilter, System.currentTimeMillis())
                .flatMap(new Function<JsonObject, ObservableSource<List<MessageEntity>>>() {
                    @Override
                    public ObservableSource<List<MessageEntity>> apply(JsonObject jsonObject)
                            throws Exception {
                        JsonArray resultRows = jsonObject.getAsJsonArray("rows");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<UserIdResponseEntity>>() {
                        }.getType();
                        List<UserIdResponseEntity> userIdResponseEntities = gson.fromJson(resultRows, type);
                        String imei = ToolBox.getDeviceImei(RenvaTroApplication.getAppContext());
                        // If no returned entity matches this device's IMEI, userId stays "" and
                        // nothing is stored. The inbox is then still queried with an empty ToId,
                        // and the next call repeats the lookup.
                        String userId = "";
                        for (UserIdResponseEntity entity : userIdResponseEntities) {
                            // The first entity whose IMEI equals the device IMEI wins, and the
                            // break stops the scan.
                            if (entity.getImei().equals(imei)) {
                                userId = entity.getId();
                                RenvaTroApplication.getAppGlobalData().setUserIdInboxMessage(userId);
                                break;
                            }
                        }
                        return getInboxRequest(userId);
                    }
                });
    }

    /**
     * Builds the inbox filter from the literal ToTypeId 3067, the given user id as a quoted ToId,
     * and a "Status:NOT" entry with value "2". It then maps the reply's "rows" into the message
     * list.
     */
    private Observable<List<MessageEntity>> getInboxRequest(String userId) {
        String inboxFilter = "[{\"property\":\"ToTypeId\",\"value\":\"3067\"}," +
                "{\"property\":\"ToId\",\"value\":\"" + userId + "\"}, " +
                "{\"property\":\"Status:NOT\",\"value\":\"2\"}]";
        return messageService.getInboxMessages(inboxFilter, System.currentTimeMillis())
                .map(new Function<JsonObject, List<MessageEntity>>() {
                    @Override
                    public List<MessageEntity> apply(JsonObject jsonObject) throws Exception {
                        JsonArray resultRows = jsonObject.getAsJsonArray("rows");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<MessageEntity>>() {
                        }.getType();
                        List<MessageEntity> messages = gson.fromJson(resultRows, type);
                        // A message counts as unread only when its status is exactly the empty
                        // string. For example, statuses "", "1" and "" give a count of 2.
                        int unreadMessages = 0;
                        for (MessageEntity message : messages) {
                            if (message.getStatus().equals("")) {
                                unreadMessages++;
                            }
                        }
                        RenvaTroApplication.getAppContext();
                        // The stored count is overwritten on every successful inbox load,
                        // including loads that return no messages, which store 0.
                        RenvaTroApplication.getAppGlobalData().setInboxUnreadMessages(unreadMessages);
                        return messages;
                    }
                });
    }
}

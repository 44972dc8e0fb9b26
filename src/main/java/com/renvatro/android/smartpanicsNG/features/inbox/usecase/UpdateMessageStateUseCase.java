/*
 * Sends one message to the message service's mark-as-read call and emits the raw JSON reply.
 * setMessageEntity must be called first, because createObservableUseCase dereferences
 * messageEntity to get its id.
 */
package com.renvatro.android.smartpanicsNG.features.inbox.usecase;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.MessageService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class UpdateMessageStateUseCase extends UseCase<JsonObject> {

    private MessageService messageService;
    private MessageEntity messageEntity;

    public UpdateMessageStateUseCase(Scheduler observeOnScheduler, Scheduler subscribeOnScheduler) {
        super(observeOnScheduler, subscribeOnScheduler);
        messageService = ServiceGenerator.getMessageService();
    }

    @Override
    protected Observable<JsonObject> createObservableUseCase() {
        // The entity's id goes into the request alongside the whole entity and the current time in
        // milliseconds.
        return messageService.markMessageAsRead(
                messageEntity.getId(),
                messageEntity,
                System.currentTimeMillis());
    }

    public void setMessageEntity(MessageEntity messageEntity) {
        this.messageEntity = messageEntity;
    }
}

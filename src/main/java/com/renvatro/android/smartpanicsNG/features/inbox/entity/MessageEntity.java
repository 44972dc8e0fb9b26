package com.renvatro.android.smartpanicsNG.features.inbox.entity;

import com.renvatro.android.smartpanicsNG.domain.Message;

/**
 * A row of rest/search/message as Gson reads it and sends it back on PUT rest/message/{id}. It is
 * the same message as domain.Message, whose fields carry the server's key names.
 */
public class MessageEntity extends Message {
}

package com.renvatro.android.smartpanicsNG.database.serialized;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Define todas las operaciones de base de datos que se realizan para la clase
 * {@link SerializedObject}
 */
public interface SerializedObjectRepository {


    /**
     * The insert runs only when the returned Completable is subscribed.
     */
    Completable insertSerializedObject(SerializedObject serializedObject);

    /**
     * The returned Single should emit the row stored under this id.
     */
    Single<SerializedObject> getSerializedObject(long id);

}

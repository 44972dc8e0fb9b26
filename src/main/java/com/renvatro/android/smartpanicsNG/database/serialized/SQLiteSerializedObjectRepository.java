/*
 * Implements SerializedObjectRepository on top of DbContentProvider, whose constructor receives
 * the SQLiteDatabase. Operations return RxJava types, so callers compose them asynchronously
 * instead of getting rows back directly.
 */
package com.renvatro.android.smartpanicsNG.database.serialized;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvatro.android.smartpanicsNG.database.DbContentProvider;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;

/**
 *
 * Implementacion del repository para la tabla "serialized_objects".
 * Implementa {@link SerializedObjectRepository}
 */
public class SQLiteSerializedObjectRepository extends DbContentProvider implements SerializedObjectRepository{

    private Cursor cursor;

    public SQLiteSerializedObjectRepository(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected SerializedObject cursorToEntity(Cursor cursor) {
        return null;
    }


    @Override
    public Completable insertSerializedObject(final SerializedObject object) {
        // Completable.create defers the subscribe body until a subscriber arrives, and runs it
        // again for each new subscription.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {

            }
        });
    }

    @Override
    public Single<SerializedObject> getSerializedObject(long id) {
        return null;
    }
}

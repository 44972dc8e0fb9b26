/*
 * Immutable value holding the five fields of one alarm event.
 */
package com.renvatro.android.smartpanicsNG.domain

data class AlarmEvent(
    val queueId: Long,
    val packetId: Int,
    val code: String,
    val cancelCode: String,
    val alarm: String
)

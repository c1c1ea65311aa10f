/*
 * Queue entry whose timestamp defaults to the wall-clock milliseconds when the object is
 * constructed.
 */
package com.elleto.queuescreen

data class QueueItem(
    val number: String,
    val window: String,
    val timestamp: Long = System.currentTimeMillis(),
    val customer: String = ""
)

/*
 * Row data for QueueAdapter; timestamp 0 hides the time, and a blank customer falls back to
 * number.
 */
package com.elleto.queuescreen

data class QueueDisplayItem(
    val index: Int,
    val number: String,
    val window: String,
    val timestamp: Long = 0L,
    val customer: String = ""
)

/*
 * Immutable record of one queue call; timestamp defaults to creation time.
 */
package com.elleto.queuescreen

data class CallData(
    val number: String,
    val window: String,
    val timestamp: Long = System.currentTimeMillis(),
    val customer: String = ""
)

package com.example.flutter_gromore_new.ad

import io.flutter.plugin.common.MethodCall

/**
 * The argument named [key] as text; a missing one is "". Numbers are taken as their text, so
 * Dart may send an id either way.
 */
internal fun MethodCall.stringArgument(key: String): String {
    // For example, an int 1001 becomes "1001", and an absent or null key becomes "".
    return argument<Any>(key)?.toString() ?: ""
}

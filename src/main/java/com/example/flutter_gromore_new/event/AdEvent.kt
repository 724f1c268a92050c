package com.example.flutter_gromore_new.event

/**
 * An ad event for Dart's event channel: [type] is the ad kind (e.g. "rewardVideoType"),
 * [action] what happened (e.g. "onAdShow"), [adUUID] the id Dart gave the request.
 */
class AdEvent(
    val type: String,
    val action: String,
    val adUUID: String,
    val data: HashMap<String, Any>
) {
    fun toMap(): Map<String, Any> {
        // Every value in this map must be a type StandardMessageCodec can encode, including
        // everything inside data, or sending fails.
        return mapOf("type" to type, "action" to action, "adUUID" to adUUID, "data" to data)
    }
}

package com.caldario.android.ad.network.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads every response body through [AESResponseConverter]; an empty [aesKey] means the server
 * answers plain JSON. Requests need no converter: the service only posts form fields.
 */
internal class AESConverterFactory(private val gson: Gson, private val aesKey: String?) : Converter.Factory() {

    /**
     * Returns a converter for every type, so any converter factory added after this one is never
     * asked for response bodies.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *> {
        // The adapter is for the declared response type. It is only widened to Any so one
        // converter class serves every endpoint.
        @Suppress("UNCHECKED_CAST")
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return AESResponseConverter(gson, adapter, aesKey)
    }
}

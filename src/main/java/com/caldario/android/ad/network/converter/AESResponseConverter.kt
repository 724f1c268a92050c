/*
 * Turns a Retrofit response body into a typed object through a Gson type adapter, decrypting the
 * text first when a key is set. Without a key, the body's character stream goes straight to the
 * adapter. With a key, the whole body is read as a string and passed to AESUtil.decrypt. Both
 * paths end in gsonConvert.
 */
package com.caldario.android.ad.network.converter

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.hnnl.android.utils.aes.AESUtil
import java.io.Reader
import java.io.StringReader
import okhttp3.ResponseBody
import retrofit2.Converter

internal class AESResponseConverter<T : Any>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>,
    private val aesKey: String?,
) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T {
        // use closes the body on both paths, even when decryption or parsing throws.
        return value.use {
            if (aesKey.isNullOrEmpty()) {
                gsonConvert(it.charStream())
            } else {
                var aesData = it.string()
                // Fall back to the raw body when decryption yields nothing
                val decrypted = AESUtil.decrypt(aesData, aesKey)
                if (!decrypted.isNullOrEmpty()) {
                    aesData = decrypted
                }
                gsonConvert(StringReader(aesData))
            }
        }
    }

    private fun gsonConvert(reader: Reader): T {
        val jsonReader: JsonReader = gson.newJsonReader(reader)
        val result: T = adapter.read(jsonReader)
        // Any token left after the parsed value, such as a second object, fails the conversion
        // instead of being ignored.
        if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
            throw JsonIOException("JSON document was not fully consumed.")
        }
        return result
    }
}

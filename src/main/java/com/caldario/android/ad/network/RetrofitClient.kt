package com.caldario.android.ad.network

import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.core.R
import com.caldario.android.ad.network.converter.AESConverterFactory
import com.caldario.android.ad.repository.service.AdApiService
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The app's ad server client. Base URL and AES key come from the string resources ad_base_url and
 * ad_aes_key, read on first use, so AdSdk.init must have run before.
 */
object RetrofitClient {

    /**
     * Built once, on first access, and shared. Connect and read timeouts are 10 seconds each.
     */
    val adApiService: AdApiService by lazy {
        val application = AdSdk.application
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        // Retrofit rejects a base URL that does not end in "/". That failure would surface on the
        // first access to adApiService.
        Retrofit.Builder()
            .baseUrl(application.getString(R.string.ad_base_url))
            .client(client)
            .addConverterFactory(AESConverterFactory(Gson(), application.getString(R.string.ad_aes_key)))
            .build()
            .create(AdApiService::class.java)
    }
}

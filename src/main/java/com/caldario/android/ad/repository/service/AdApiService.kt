/*
 * Declares the ad backend's Retrofit endpoints as suspend functions. Each one posts a form-encoded
 * field map and gets back an ApiResponse that wraps its model type. Callers build the map, and
 * Retrofit sends each entry as a form field. Some methods default the map to an empty HashMap, so
 * they can be called with no arguments.
 */
package com.caldario.android.ad.repository.service

import com.caldario.android.ad.network.ApiResponse
import com.caldario.android.ad.repository.model.AdConfigBean
import com.caldario.android.ad.repository.model.AdLoopPlayBean
import com.caldario.android.ad.repository.model.BlackBean
import com.caldario.android.ad.repository.model.FeedBean
import com.caldario.android.ad.repository.model.InsertBean
import com.caldario.android.ad.repository.model.ReportBehaviorBean
import com.caldario.android.ad.repository.model.ReportIpBean
import com.caldario.android.ad.repository.model.SplashBean
import com.caldario.android.ad.repository.model.VideoBean
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AdApiService {

    /**
     * Posts to the V6 path despite its V4 name. getAdSwitchV5 posts to the same path and also
     * returns AdConfigBean.
     */
    @FormUrlEncoded
    @POST("ad/getAdSwitchV6")
    suspend fun getAdSwitchV4(@FieldMap params:Map<String,String>  = HashMap()): ApiResponse<AdConfigBean>

    @FormUrlEncoded
    @POST("v3/report/launch")
    suspend fun launchApp(@FieldMap params: HashMap<String, String>): ApiResponse<ReportBehaviorBean>

    @FormUrlEncoded
    @POST("app/ad/randomAdSplash")
    suspend fun randomAdSplash(@FieldMap params: HashMap<String, String>): ApiResponse<SplashBean>

    @FormUrlEncoded
    @POST("app/ad/randomAdInsert")
    suspend fun randomAdInsert(@FieldMap params: HashMap<String, String>): ApiResponse<InsertBean>

    @FormUrlEncoded
    @POST("app/ad/randomAdFeed")
    suspend fun randomAdFeed(@FieldMap params: HashMap<String, String>): ApiResponse<FeedBean>

    @FormUrlEncoded
    @POST("app/ad/randomAdVideo")
    suspend fun randomAdVideo(@FieldMap params: HashMap<String, String>): ApiResponse<VideoBean>

    /**
     * Returns the same InsertBean model as randomAdInsert, but from a different path.
     */
    @FormUrlEncoded
    @POST("app/ad/getAdInsert")
    /**
     * 插屏广告
     */
    suspend fun getAdInsert(@FieldMap params: HashMap<String, String>): ApiResponse<InsertBean>

    @FormUrlEncoded
    @POST("app/ad/getAdFeed")
    /**
     * Feed广告
     */
    suspend fun getAdFeed(@FieldMap params: HashMap<String, String>): ApiResponse<FeedBean>

    @FormUrlEncoded
    @POST("app/ad/adPlayConfig")
    /**
     * 广告轮播广告的配置参数
     */
    suspend fun getAdLoopPlayConfig(@FieldMap params: HashMap<String, String>): ApiResponse<AdLoopPlayBean>

    /**
     * The payload is typed Any here and in the two report calls that follow, so none of them maps
     * to a specific model.
     */
    @FormUrlEncoded
    @POST("v3/report/behavior")
    /**
     * 统计上报用户行为
     */
    suspend fun reportBehavior(@FieldMap params: HashMap<String, String>): ApiResponse<Any>

    @FormUrlEncoded
    @POST("v3/report/reportLoadData")
    /**
     * 统计广告源加载时间
     */
    suspend fun reportLoadData(@FieldMap params: HashMap<String, String>): ApiResponse<Any>

    @FormUrlEncoded
    @POST("v3/report/reportCpm")
    /**
     * 统计广告源ecpm上报
     */
    suspend fun reportCpm(@FieldMap params: HashMap<String, String>): ApiResponse<Any>


    /**
     * Takes a read-only Map rather than a HashMap and has no default, so callers must always pass
     * a map.
     */
    @FormUrlEncoded
    @POST("ad/saveDeviceInfo")
    suspend fun reportSysInfo(@FieldMap params: Map<String,String> ): ApiResponse<Any>

    @FormUrlEncoded
    @POST("ad/getAdSwitchV6")
    suspend fun getAdSwitchV5(@FieldMap params:Map<String,String> = HashMap()): ApiResponse<AdConfigBean>

    /**
     * 广告事件上报
     */
    @FormUrlEncoded
    @POST("report/eventReport")
    suspend fun eventReport(@FieldMap  params: HashMap<String, Any>):ApiResponse<Any>


    /**
     * Map values are typed Any, so Retrofit converts each one to a string when it encodes the
     * form.
     */
    @FormUrlEncoded
    @POST("ad/oaidOrSerialIdBlackV6")
    suspend fun getBlackId(@FieldMap  params: HashMap<String, Any> = HashMap() ):ApiResponse<BlackBean>

    /**
     * Uses the same Any-valued map as getBlackId. The response is parsed into ReportIpBean, whose
     * fields may all be null.
     */
    @FormUrlEncoded
    @POST("reportIp/report")
    suspend fun doReportIpReport(@FieldMap  params: HashMap<String, Any>  = HashMap()):ApiResponse<ReportIpBean>
}

package com.solrenix.kxlight

import com.caldario.android.ad.repository.localcache.AdLocalCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PluginJobsTest : AppTestBase() {

    @Test
    fun initAdSyncsConfigAndAnswersItsValues() {
        assertEquals("1.0.0", call("getApiVersion").result)
        initAd()
        assertEquals("biz-1001", call("getBusinessId").result)
        assertEquals(true, call("isShowAd").result)
        val oaid = call("getOAID").result as String
        assertTrue(oaid.isNotEmpty())
        assertEquals(oaid, AdLocalCache.oaid)
        assertEquals(oaid, reports("v3/report/launch").single().fields["oaid"])
    }
}

/*
 * Splash ad response model whose shake flag is a string, read as on only when it equals "1".
 */
package com.caldario.android.ad.repository.model

data class SplashBean(
    var jump_type:String?,
    var jump_url:String?,
    var img1_url:String?,
    var img2_url:String?,
    var img3_url:String?,
    var is_shake:String,
    var trigger:Int,
    var angle:Int
){
    fun isShakeEnabled():Boolean{
        // Any other value gives false.
        if ("1"==is_shake){
            return true
        }
        return false
    }
}

/*
 * Subclasses FileProvider without overrides, so it serves files exactly as FileProvider does.
 */
package com.caldario.android.ad.provider

import androidx.core.content.FileProvider

class AdProvider : FileProvider()

// Stand-in for the debugging suite's InMemoryImagesRepository (debuggingsuite/shared/
// infrastructure, not in the tree): the network images OkHttpImageDownloader already fetched, by
// URL, for the process's life.
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

class InMemoryImagesRepository {
    private val images = ConcurrentHashMap<String, Bitmap>()

    fun get(url: String): Bitmap? = images[url]

    fun save(url: String, bitmap: Bitmap) {
        images[url] = bitmap
    }
}

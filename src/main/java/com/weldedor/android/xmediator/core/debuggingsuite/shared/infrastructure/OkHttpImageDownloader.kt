/*
 * Serves images by URL as flows, answering from an in-memory cache when possible and otherwise
 * downloading them through OkHttp. Each download is built once per URL as a shared flow and kept
 * in a map, so concurrent requests for the same URL reuse it. A background collector in the
 * class's own scope starts that flow, saves a decoded bitmap to the cache and then drops the map
 * entry. The private Call.await extension turns OkHttp's callback API into the suspend call the
 * download flow uses.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * OkHttp implementation of [ImageDownloader] with in-memory caching and deduplication.
 * 
 * Checks [InMemoryImagesRepository] first, then downloads image with OkHttp if needed.
 * Implements request deduplication using SharedFlow to prevent multiple concurrent 
 * downloads of the same URL. Automatically caches downloaded images for future use.
 * 
 * @param okHttpClient The HTTP client for network requests
 * @param cache Repository for caching downloaded images in memory
 * @param ioDispatcher Coroutine dispatcher for background operations (defaults to AppDispatchers().io).
 */
class OkHttpImageDownloader(
    private val okHttpClient: OkHttpClient,
    private val cache: InMemoryImagesRepository,
    private val ioDispatcher: CoroutineContext = AppDispatchers().io,
) : ImageDownloader {
    /**
     * Keyed by URL; an entry lives from the first cache miss until a non-null bitmap has been
     * cached.
     */
    private val inFlightDownloads = ConcurrentHashMap<String, Flow<Bitmap?>>()
    /**
     * Runs the shared downloads and their cache-writing collectors independently of any caller's
     * collection.
     */
    private val scope = CoroutineScope(ioDispatcher)

    /**
     * Null bitmaps pass through as null; non-null ones are wrapped using the context's resources.
     */
    fun bitmapToDrawableFlow(
        bitmapFlow: Flow<Bitmap?>,
        context: Context,
    ): Flow<BitmapDrawable?> =
        bitmapFlow.map { bitmap ->
            bitmap?.let { BitmapDrawable(context.resources, it) }
        }

    override fun getImage(url: String): Flow<Bitmap?> =
        cache.get(url)?.let { cachedBitmap ->
            flowOf(cachedBitmap)
        } ?: run {
            // Callers arriving while a download is pending get the same shared flow, so only one
            // request is made.
            inFlightDownloads.getOrPut(url) {
                flow {
                    val request =
                        Request
                            .Builder()
                            .url(url)
                            .build()

                    val response = okHttpClient.newCall(request).await()
                    if (response.isSuccessful) {
                        val bytes = response.body!!.bytes()
                        // BitmapFactory returns null when the bytes cannot be decoded, so
                        // undecodable data also emits null.
                        emit(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                    } else {
                        emit(null)
                    }
                }.flowOn(ioDispatcher)
                    .catch {
                        // Errors emit null, like a failed response
                        emit(null)
                    }
                    .shareIn(scope, SharingStarted.Lazily, replay = 1)
                    .also { sharedFlow ->
                        scope.launch {
                            // This collector subscribes at once, so Lazily sharing starts the
                            // download immediately; the replay of 1 gives later collectors the
                            // finished result.
                            sharedFlow
                                .collect { result ->
                                    result?.let {
                                        // Saving before removing means a new caller finds the URL
                                        // either in the cache or still in flight.
                                        cache.save(url, it)
                                        inFlightDownloads.remove(url)
                                    }
                                }
                        }
                    }
            }
        }

    override fun getImageDrawable(
        url: String,
        context: Context,
    ): Flow<BitmapDrawable?> = bitmapToDrawableFlow(getImage(url), context)
}

private suspend fun Call.await(): Response =
    suspendCancellableCoroutine { continuation ->
        enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                continuation.resume(response)
            }

            override fun onFailure(call: Call, e: IOException) {
                // A cancelled continuation has already finished, so it must not be resumed again.
                if (continuation.isCancelled) return
                continuation.resumeWithException(e)
            }
        })

        // Cancelling the waiting coroutine cancels the HTTP call; any failure from that cancel is
        // ignored.
        continuation.invokeOnCancellation {
            try {
                cancel()
            } catch (_: Throwable) {
                // ignore
            }
        }
    }

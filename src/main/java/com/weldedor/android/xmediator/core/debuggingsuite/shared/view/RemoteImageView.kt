/*
 * Displays an image fetched by URL through the shared ImageDownloader and keeps only the latest
 * download in pendingJob. setImageUrl cancels any earlier download before starting a new one.
 * Detaching from the window or calling onViewRecycled also cancels it, so the view stops
 * collecting results for an old URL.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class RemoteImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ImageView(context, attrs, defStyleAttr, defStyleRes) {

    private var pendingJob: Job? = null
    private val imageDownloader: ImageDownloader = DependencyContainer.imageDownloader
    private val scope = CoroutineScope(AppDispatchers().provideUrlResolver.value)

    init {
        addOnAttachStateChangeListener(
            object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // NO-OP
                }

                override fun onViewDetachedFromWindow(v: View) {
                    cancelPendingJobs()
                }
            }
        )
    }

    private fun cancelPendingJobs() {
        pendingJob?.cancel()
        pendingJob = null
    }

    /**
     * Does the same cancellation as on detach, for callers that reuse the view without detaching
     * it.
     */
    fun onViewRecycled() {
        pendingJob?.cancel()
        pendingJob = null
    }

    fun setImageUrl(url: String) {
        pendingJob?.cancel()
        pendingJob = null
        // Clears the previous picture so it isn't shown while the new URL loads.
        setImageDrawable(null)
        pendingJob = scope.launch {
            // Each emitted bitmap replaces the image, and a null emission shows the not-supported
            // placeholder instead.
            imageDownloader.getImage(url).collect { bitmap ->
                if (bitmap != null) {
                    setImageBitmap(bitmap)
                } else {
                    setImageResource(R.drawable.com_weldedor_drawable_baseline_image_not_supported)
                }
            }
        }
    }
}

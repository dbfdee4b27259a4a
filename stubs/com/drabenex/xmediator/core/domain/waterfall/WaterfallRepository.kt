// Stand-in for the SDK's WaterfallRepository contract and the waterfall entities it returns (the
// ad service's waterfall, not in the tree): what a repository answers for a placement's first and
// next waterfall requests. Only the Loomit test mode's TestModeWaterfallRepository implements it
// here; AdProviderService asks it for a placement's waterfall while test mode is on.
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.NextWaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

interface WaterfallRepository {
    suspend fun find(waterfallRequest: WaterfallRequest): Either<HttpError, Waterfall>

    suspend fun findNext(nextWaterfallRequest: NextWaterfallRequest): Either<HttpError, Waterfall>
}

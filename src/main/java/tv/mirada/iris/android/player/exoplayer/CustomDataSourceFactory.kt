package tv.mirada.iris.android.player.exoplayer

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource

/**
 * Makes the [CustomDataSource]s of streaming assets over the shared HTTP data source factory,
 * sending [headers] (the current asset's) with each request.
 */
class CustomDataSourceFactory(
    private val context: Context,
    private val listener: CustomDataSource.CustomDataSourceListener
) : DataSource.Factory {

    var headers: Map<String, String> = emptyMap()

    override fun createDataSource(): DataSource =
        CustomDataSource(DataSourceFactoryProvider.getDataSourceFactory(context).createDataSource(), headers, listener)
}

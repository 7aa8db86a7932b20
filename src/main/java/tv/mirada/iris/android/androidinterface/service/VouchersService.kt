package tv.mirada.iris.android.androidinterface.service

import java.util.concurrent.Executor
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Module

internal class VouchersService(
  private val dataSource: VouchersDataSource,
  private val storageService: DataStorageService,
  private val executor: Executor
) : Service("VouchersService", 0), VouchersRepository, RetrofitService by dataSource,
  UserSessionBasedService by dataSource, DataSourceObserver {

  interface VouchersDataSource
    : UserSessionBasedService, RetrofitService {
    fun fetchVouchers(): Result<*, *>
    fun redeemVoucher(voucher: String): Result<*, *>
    fun fetchAllVouchers(): Result<*, *>
  }

  private var loaded: Boolean = false
  private var updater: DataSourceUpdater<*> = NullDataSourceUpdater<Any>()
  private var module: Module? = null

  override fun fetchVouchers(): Result<*, *> {
    return dataSource.fetchVouchers()
  }

  override fun redeemVoucher(voucher: String): Result<*, *> {
    return dataSource.redeemVoucher(voucher)
  }

  override fun loadFromCache() {
    // The cache holds the fetched vouchers: they count as loaded. When nothing is cached, the
    // current loaded value is kept instead of being reset to false.
    loaded = storageService.readObject("vouchers-data-cache-file") != null || loaded
  }

  override fun isLoaded() = loaded

  /**
   * The work runs on the executor, so the caller never blocks on the network fetch.
   */
  override fun update(updatedModules: Map<*, *>) {
    (updatedModules["VOUCHERS"] as Module?)?.let { newModule ->
      executor.execute {
        // A fetch happens only for the first module or a changed version; redelivering the same
        // version does nothing.
        if (this.module == null || newModule.version != this.module?.version) {
          // The module is recorded before the fetch, so the same version is not fetched twice. A
          // failed fetch clears it here and its version in the updater, so the next poll delivers
          // that version again and it is fetched again.
          this.module = newModule
          val result = dataSource.fetchAllVouchers()
          result.successData?.also {
            storageService.writeObject(it, "vouchers-data-cache-file")
            loaded = true
          } ?: run {
            this.module = null
            updater.updateKey("VOUCHERS")
          }
        }
      }
    }
  }

  override fun getSubscribedKeys(): Set<String> {
    return setOf("VOUCHERS")
  }

  override fun setPollingService(updater: UnifiedPollingService) {
    this.updater = updater
  }

}

package tv.mirada.iris.android.player.offlineLicenses.storage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The device's offline licence store (LicenseDatabase through its lambdas): a licence saved, read,
 * replaced, removed, and the oldest one given up when the store is full.
 */
@RunWith(RobolectricTestRunner::class)
class LicenseStoreTest {

    private val storage = DatabaseLicenseStorage(RuntimeEnvironment.getApplication())

    /** The store answers off the main thread only, as in the app. */
    private fun <T> onStore(work: suspend () -> T): T = runBlocking(Dispatchers.IO) { work() }

    @After
    fun closeStore() {
        storage.suspendedDatabase.close()
    }

    @Test
    fun aLicenceIsSavedReadReplacedAndRemoved() {
        onStore { SaveKeySetIdLambda(storage, "movie1", byteArrayOf(1, 2, 3))() }
        assertTrue(onStore { IsSavedKeySetIdLambda(storage, "movie1")() })
        assertArrayEquals(byteArrayOf(1, 2, 3), onStore { ReadKeySetIdLambda(storage, "movie1")() })

        // Saving the same id again replaces its key set id; the store keeps one row for it.
        onStore { SaveKeySetIdLambda(storage, "movie1", byteArrayOf(9))() }
        assertEquals(listOf(listOf<Byte>(9)), onStore { ReadAllKeySetIdsLambda(storage)() }.map { it.toList() })

        // Removing an unknown id changes nothing.
        onStore { RemoveKeySetIdLambda(storage, "other")() }
        assertTrue(onStore { IsSavedKeySetIdLambda(storage, "movie1")() })

        onStore { RemoveKeySetIdLambda(storage, "movie1")() }
        assertFalse(onStore { IsSavedKeySetIdLambda(storage, "movie1")() })
        assertNull(onStore { ReadKeySetIdLambda(storage, "movie1")() })
    }

    @Test
    fun aFullStoreGivesUpItsOldestLicenceForANewOneOnly() {
        val dao = storage.suspendedDatabase.licenseDao()
        onStore {
            storage.suspendedDatabase.runInTransaction(Runnable {
                dao.insertLicenses(License("oldest", 1L, byteArrayOf(0)))
                for (i in 2..1000) dao.insertLicenses(License("licence$i", i.toLong(), byteArrayOf(1)))
            })
        }

        // Saving again an id that is stored evicts nothing.
        onStore { SaveKeySetIdLambda(storage, "licence500", byteArrayOf(5))() }
        assertEquals(1000, onStore { dao.countLicenses() })
        assertTrue(onStore { IsSavedKeySetIdLambda(storage, "oldest")() })

        // A new id in a store of 1000 takes the place of the least recently saved one.
        onStore { SaveKeySetIdLambda(storage, "new", byteArrayOf(7))() }
        assertEquals(1000, onStore { dao.countLicenses() })
        assertFalse(onStore { IsSavedKeySetIdLambda(storage, "oldest")() })
        assertTrue(onStore { IsSavedKeySetIdLambda(storage, "new")() })

        onStore { RemoveAllKeySetIdsLambda(storage)() }
        assertEquals(0, onStore { dao.countLicenses() })
    }
}

package tv.mirada.iris.presenters

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The paging rule of the matrix: each page is asked for once, when one of its items is first read. */
class PaginatedAdapterControllerTest {

    private val asked = mutableListOf<Int>()
    private val controller = PaginatedAdapterController<String>(7, 3) { asked += it }

    @Test
    fun aPageIsAskedForOnceUntilItArrivesOrTheControllerIsReset() {
        assertNull(controller.getItem(4))
        controller.getItem(5)
        assertEquals(listOf(1), asked)

        controller.replacePage(1, listOf("d", "e", "f"))
        assertEquals("e", controller.getItem(4))
        assertEquals(listOf(1), asked)

        controller.reset()
        // The stored items stay readable while their page is fetched again.
        assertEquals("e", controller.getItem(4))
        assertEquals(listOf(1, 1), asked)
    }

    @Test
    fun itemsBeyondTheCountAreDroppedAndNotAskedFor() {
        controller.replacePage(2, listOf("g", "h", "i"))
        assertEquals("g", controller.getItem(6))
        assertNull(controller.getItem(7))
        assertEquals(emptyList<Int>(), asked)
    }
}

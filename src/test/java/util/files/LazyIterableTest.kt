/*
 * Tests LazyIterable over the sources picked by an int or given as a suspend block: a file tree
 * walk (0), a stored iterator (2), a string's characters (3), an iterable (7) and a SequenceScope
 * block. It also checks OneShotFileSource and the message PairedFileSource builds.
 */
package util.files

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import kotlin.coroutines.Continuation

class LazyIterableTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun walksTheTreeTopDownOnce() {
        val root = temp.newFolder("root")
        File(root, "sub/deeper").mkdirs()
        val files = listOf("a.txt", "sub/b.txt", "sub/deeper/c.txt").map { File(root, it).apply { writeText(it) } }

        val walked = LazyIterable(root, 0).filterIsInstance<File>().toList()
        // The walk yields the root, every directory and every file exactly once, each after its
        // parent. A single file yields only itself.
        assertEquals((files + root + File(root, "sub") + File(root, "sub/deeper")).toSet(), walked.toSet())
        assertEquals(walked.size, walked.toSet().size)
        for (file in walked) assertTrue(walked.indexOf(file.parentFile) < walked.indexOf(file))
        assertEquals(listOf(files[0]), LazyIterable(files[0], 0).toList())
    }

    @Test
    fun blockYieldsLazily() {
        var computed = false
        val block: suspend SequenceScope<Int>.() -> Unit = { yield(1); computed = true; yield(2) }
        @Suppress("UNCHECKED_CAST")
        val values = LazyIterable(block as Function2<SequenceScope<Int>, Continuation<Unit>, Any?>).iterator()
        assertEquals(1, values.next())
        assertFalse(computed)
        assertEquals(2, values.next())
        assertTrue(computed)
        assertFalse(values.hasNext())
    }

    @Test
    fun storedIteratorStringAndIterable() {
        val stored = listOf(1, 2).iterator()
        // Kind 2 hands back the stored iterator itself each time.
        assertSame(stored, LazyIterable(stored, 2).iterator())
        assertSame(stored, LazyIterable(stored, 2).iterator())
        assertEquals(listOf('a', 'b'), LazyIterable("ab", 3).toList())
        assertEquals(listOf(3, 4), LazyIterable(listOf(3, 4), 7).toList())
    }

    @Test
    fun oneShotSourceAndPairedException() {
        val file = File("x")
        val source = OneShotFileSource(file)
        assertSame(file, source.nextFile())
        assertNull(source.nextFile())
        // The message format is "from -> to: reason".
        assertEquals("x -> y: busy", PairedFileSource(file, File("y"), "busy").message)
    }
}

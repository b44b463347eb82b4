/*
 * Unit tests for Bloom that check what a filter accepts at construction, what it reports for
 * added, absent and non-string keys, how it counts, compares and survives serialization. Each test
 * builds its own filter, so no state is shared and the tests can run in any order.
 */
package com.elmerel.bloom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class BloomTest {

    @Test
    public void refusesFewerThanFiveBitsPerKey() {
        IllegalArgumentException e =
            assertThrows( IllegalArgumentException.class, () -> new Bloom( 4, 1000 ) );
        // The message must name the rejected value, and the next line shows five bits per key is
        // accepted, so the lower bound is exactly five.
        assertTrue( e.getMessage().contains( "found 4" ) );
        new Bloom( 5, 1000 );
    }

    @Test
    public void findsEveryAddedKeyAndFewOthers() {
        Bloom bloom = new Bloom( 8, 1000 );
        for( int i = 0; i < 1000; i++ ) {
            bloom.add( "key" + i );
        }
        for( int i = 0; i < 1000; i++ ) {
            // The key itself is the assertion message, so a failure names the missing key.
            assertTrue( "key" + i, bloom.contains( "key" + i ) );
        }
        int false_positives = 0;
        for( int i = 0; i < 10000; i++ ) {
            if( bloom.contains( "other" + i ) ) {
                false_positives++;
            }
        }
        // With 10000 keys never added, fewer than 500 hits keeps the false-positive rate under 5
        // percent.
        assertTrue( "false positives: " + false_positives, false_positives < 500 );
    }

    @Test
    public void keysThatAreNotStrings() {
        Bloom bloom = new Bloom();
        // Lookups of null or a non-string answer false, while the same keys given to add throw.
        assertFalse( bloom.contains( null ) );
        assertFalse( bloom.contains( Integer.valueOf( 1 ) ) );
        assertThrows( ClassCastException.class, () -> bloom.add( (Object)Integer.valueOf( 1 ) ) );
        assertThrows( NullPointerException.class, () -> bloom.add( (Object)null ) );
    }

    @Test
    public void sizeCountsEveryAdd() {
        Bloom bloom = new Bloom();
        bloom.add( "a" );
        bloom.add( "a" );
        bloom.add( "b" );
        // Duplicates count too: "a" twice plus "b" gives 3, so size counts adds, not distinct
        // keys.
        assertEquals( 3, bloom.size() );
    }

    @Test
    public void collectionCalls() {
        Bloom bloom = new Bloom();
        bloom.addAll( Arrays.asList( "red", "green", "blue" ) );
        assertTrue( bloom.containsAll( Arrays.asList( "red", "blue" ) ) );
        assertFalse( bloom.containsAll( Arrays.asList( "red", "yellow" ) ) );
        assertThrows( UnsupportedOperationException.class, () -> bloom.iterator() );
    }

    @Test
    public void equalsAndHashCode() {
        Bloom a = new Bloom( 1000 );
        Bloom b = new Bloom( 1000 );
        a.add( "x" );
        b.add( "x" );
        assertEquals( a, b );
        assertEquals( a.hashCode(), b.hashCode() );

        Bloom wider = new Bloom( 2000 );
        wider.add( "x" );
        // Equal contents are not enough; a filter of another width is never equal.
        assertNotEquals( a, wider );
        b.add( "y" );
        assertNotEquals( a, b );
    }

    @Test
    public void savedAndRestored() throws Exception {
        Bloom bloom = new Bloom( 8, 100 );
        bloom.addAll( Arrays.asList( "one", "two", "three" ) );

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try( ObjectOutputStream out = new ObjectOutputStream( bytes ) ) {
            out.writeObject( bloom );
        }
        Bloom restored;
        try( ObjectInputStream in =
                 new ObjectInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ) ) {
            restored = (Bloom)in.readObject();
        }
        // Equality after the round trip, and a size of 3, show both the bits and the add count are
        // restored.
        assertEquals( bloom, restored );
        assertEquals( 3, restored.size() );
        assertTrue( restored.containsAll( Arrays.asList( "one", "two", "three" ) ) );
    }
}

package com.elmerel.bloom;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;

//
// Simple Bloom filter implemenation that provides a Collection
// interface with some performance characteristics of a Bloom filter.
//
// Bloom filter provides the means to determine with a high degree of
// certaintly whether a key is likley in a collection or definitely not
// in a collection.
//
// The private hash() method incorporates 5 hash functions by combining
// hashCode method with 4 segments of an MD5 message digest of the key.
//
// Typical usage wraps this class.
//


public final class Bloom
    extends java.util.AbstractCollection
    implements java.util.Collection, java.io.Serializable {

    // minimal init
    public Bloom() {
        this( DEFAULT_FILTER_WIDTH );
    }

    // init with tablesize for expected size and desired bits per entry
    public Bloom( int bits_per_key, int expected_num_keys ) {
        if( 5 > bits_per_key ) {
            throw new IllegalArgumentException( "bits per key should be at least 5"
                                                + ", found " + bits_per_key );
        }
        // For example 8 bits per key and 1000 keys gives width 8000; a product that overflows
        // negative makes BitSet throw.
        init( bits_per_key * expected_num_keys );
    }

    public int size() {
        return _size;
    }

    //
    // iterator() not optional, so clients of this class should make their
    // own functional storage if desired.
    //
    public java.util.Iterator iterator() {
        throw new UnsupportedOperationException( "Bloom.iterator()" );
    }

    // basic init
    public Bloom( int filter_width ) {
        init( filter_width );
    }

    // private to object
    private void init( int filter_width ) {
        _filter_width = filter_width;
        _filter = new BitSet( filter_width );
    }

    // can be fooled by widths and contents
    public boolean equals( Object obj ) {
        if( obj instanceof Bloom ) {
            return _filter.equals( ((Bloom)obj)._filter )
                && _filter_width == ((Bloom)obj)._filter_width;
        } else {
            return false;
        }
    }

    // can be fooled by widths and contents
    public int hashCode() {
        // Uses the same two fields as equals, so equal filters get equal hash codes.
        return _filter.hashCode() << 2 ^ _filter_width;
    }

    // store the key in the filter
    // always "returns" true
    // clients that need to know about previous presence in filter
    // can call contains before adding
    public boolean add( Object obj ) {
        // Non-String arguments fail the cast, and a null key fails in hash, unlike contains, which
        // returns false.
        return add( (String)obj );
    }

    public boolean add( String key ) {
        int[] hashes = hash( key );
        for( int i = 0; i < hashes.length; i++ ) {
            _filter.set( hashes[i] );
        }
        _size++;
        return true;
    }

    // query for key
    public boolean contains( Object obj ) {
        if( obj instanceof String ) {
            return contains( (String)obj );
        } else {
            return false;
        }
    }

    public boolean contains( String key ) {
        if( null == key ) {
            return false;
        }
        int[] hashes = hash( key );
        for( int i = 0; i < hashes.length; i++ ) {
            // One clear bit proves absence; all bits set only means the key is probably present.
            if( ! _filter.get( hashes[i] ) ) {
                return false;
            }
        }
        return true;

    }

    private int[] hash( String key ) {

        try {
            // create hash values
            int[] hashes = new int[HASH_COUNT];

            // phase one hash
            hashes[0] = mod( key.hashCode() );

            // phase two
            // MD5 hash, split into segments
            byte[] digest_data =
                MessageDigest.getInstance("MD5").digest( key.getBytes("UTF-8") );

            // Each disjoint 4-byte slice of the 16-byte digest gives one more index, so indexes 1
            // to 4 can only repeat by collision after mod.
            hashes[1] = mod( toint( digest_data[0],
                                    digest_data[1],
                                    digest_data[2],
                                    digest_data[3] ) );
            hashes[2] = mod( toint( digest_data[4],
                                    digest_data[5],
                                    digest_data[6],
                                    digest_data[7] ) );
            hashes[3] = mod( toint( digest_data[8],
                                    digest_data[9],
                                    digest_data[10],
                                    digest_data[11] ) );
            hashes[4] = mod( toint( digest_data[12],
                                    digest_data[13],
                                    digest_data[14],
                                    digest_data[15] ) );
            return hashes;
        } catch( UnsupportedEncodingException e ) {
        } catch( NoSuchAlgorithmException e ) {
        }
        return null;

    }

    // fit hash value into range of blocks in store
    private int mod( int hash ) {
        // The remainder lies strictly between minus width and width, so abs keeps the index in 0
        // to width minus 1; for example a hash of -7 with width 5 gives -2, then 2. A width of
        // zero makes this throw ArithmeticException.
        return Math.abs( hash % _filter_width );
    }

    private final int toint( byte b ) {
        return ( b & 0xff );
    }

    /**
     * Assembles four digest bytes little-endian; a set top bit in b4 makes the result negative,
     * e.g. 01 00 00 80 hex gives 0x80000001, which mod then folds back into range.
     */
    private final int toint( byte b1, byte b2, byte b3, byte b4 ) {
        return toint( b1 ) + ( toint( b2 ) << 8 ) + ( toint( b3 ) << 16 )
            + ( toint( b4 ) << 24 );
    }

    private BitSet _filter = new BitSet();

    private int _filter_width = DEFAULT_FILTER_WIDTH;

    private int _size = 0; // counts add() calls, duplicates included

    private final static int HASH_COUNT = 5;

    private static final int DEFAULT_FILTER_WIDTH = 500000;

    static final long serialVersionUID = 123456L;

}

//
// Adds each word given as an argument to a Bloom filter, then reads
// words one a line from standard input and tells for each whether it
// is probably present or definitely absent.
//
// Run after the build:
//   java -cp target/classes examples/BloomExample.java WORD...
//

import com.elmerel.bloom.Bloom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class BloomExample {

    public static void main( String[] args ) throws IOException {
        Bloom bloom = new Bloom( 8, 1000 );
        for( String word : args ) {
            bloom.add( word );
        }

        BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
        String word;
        while( null != ( word = in.readLine() ) ) {
            System.out.println( word + ": "
                                + ( bloom.contains( word ) ? "probably present" : "definitely absent" ) );
        }
        System.out.println( "added: " + bloom.size() );
    }
}

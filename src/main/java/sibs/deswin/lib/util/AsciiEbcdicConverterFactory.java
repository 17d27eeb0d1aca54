/*
 * Maps an integer code to a converter, and each call creates a new converter instance.
 */
package sibs.deswin.lib.util;

public class AsciiEbcdicConverterFactory
{
    public static final int CP850      = 0;
    public static final int WLatin1    = 1;
    public static final int WLatin2    = 2;

    public static IAsciiEbcdicConverter getInstance( int code )
    {
        switch( code )
        {
            case CP850     : return new AscEbc();
            case WLatin1   : return new EbcAscWinLatin1();
            case WLatin2   : return new EbcAscLatin2();
            // Unknown codes fall back to the same class as WLatin1, so code 7 gives the same
            // converter as code 1.
            default        : return new EbcAscWinLatin1();
        }
    }
}

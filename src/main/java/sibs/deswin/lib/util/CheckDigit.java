/*
 * Computes a Luhn check digit over ASCII digits in pan[ofs..ofs+lgt) and returns it as an ASCII
 * digit byte.
 */
package sibs.deswin.lib.util;

public class CheckDigit {
    public static byte genCheckDigitPAN( byte pan[], int ofs, int lgt) {
        // Starting with doubling on odd lengths means the last payload digit is always doubled, so
        // the appended check digit sits in an undoubled position.
        boolean bpar = (lgt%2)>0;
        int aux = 0;
        int ckd = 0;

        for( int i=ofs; i<(ofs+lgt); i++) {
            aux = pan[i] - '0';
            if ( bpar ) {
                aux *= 2;
                aux = (aux>9)?aux-9 : aux;
            }
            ckd += aux;
            bpar = !bpar;
        }
        // Trace "12": 1 plus 2 doubled is 5, and (10-5)%10 gives '5'.
        ckd = ((10-(ckd%10))%10);
        ckd += '0';
        return (byte)ckd;
    }
}

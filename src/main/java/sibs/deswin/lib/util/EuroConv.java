/*
 * Converts amounts in both directions using factor 200.482, or 2.00482 in the int variants, by
 * truncation or rounding.
 */
package sibs.deswin.lib.util;

public class EuroConv
{
	public static long toPte( double _eur ) { return ((long)(_eur*200.482));}
	public static long toEur( double _pte ) { return ((long)(_pte/200.482));}
	public static int toEur( int pte )
	{
		// Truncates and then rounds half up: 1000 gives 498.798, which truncates to 498 and then
		// becomes 499.
		int eur=(int)(pte/2.00482);
        if (((double)pte/2.00482)-eur>=0.5)
            eur++;
		return eur;
	}


	public static int toPte( int eur )
	{
		int pte=(int)(eur*2.00482);
        if ((eur*2.00482)-pte>=0.5)
            pte++;
		return pte;
	}

	public static int toEuros(int escudos)
	{
		// Adding 0.005 before flooring rounds to hundredths: 1000 gives floor(499.298), which is
		// 499.
		return (int)(Math.floor((0.005+escudos/200.482) * 100));
	}

	public static int toEscudos(int euro)
	{
		return (int)Math.round((euro / 100.0) * 200.482);
	}

}

package sibs.deswin.lib.util;

import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZLIB {
	private static final int MAX_SIZE = 8192;
	
	/** Comprime uma mensagem usando o algoritmo deflate
	 *
	 * @param b	Bytes a comprimir
	 * @return Bytes comprimidos
	 */
	public static byte[] deflate( byte[] b ) throws Exception {
		Deflater _def = new Deflater( Deflater.BEST_COMPRESSION );
		
		_def.setInput( b );
		_def.finish();

		// Output starts at 8192 bytes and the buffer doubles until the deflater reports it is
		// finished.
		byte[] _aux = new byte[ MAX_SIZE ];
		int _lgt = _def.deflate( _aux );
		while ( !_def.finished() ) {
			_aux = Arrays.copyOf( _aux, _aux.length * 2 );
			_lgt += _def.deflate( _aux, _lgt, _aux.length - _lgt );
		}
		_def.end();
		
		// Trims the result to the exact compressed length.
		if ( _lgt != _aux.length ) {
			byte[] x = new byte[ _lgt ];
			System.arraycopy( _aux, 0, x, 0, _lgt ) ;
			_aux = x;
		}
		
		return _aux;
	}
	
	/** Descomprime uma mensagem comprimida com deflate
	 *
	 * @param b mensagem comprimida
	 * @return bytes descomprimidos
	 */
	public static byte[] inflate( byte[] b ) throws Exception {
		Inflater _inf = new Inflater();
		
		_inf.setInput( b );
		
		byte[] _out = new byte[ MAX_SIZE ];
		int _lgt = _inf.inflate( _out );
		// A completely full buffer means more output may follow. The loop stops at the first call
		// that leaves room, so truncated input returns whatever was produced, without an error.
		while ( _lgt == _out.length ) {
			_out = Arrays.copyOf( _out, _out.length * 2 );
			_lgt += _inf.inflate( _out, _lgt, _out.length - _lgt );
		}
		_inf.end();
		
		if ( _lgt != _out.length ) {
			byte[] x = new byte[ _lgt ];
			System.arraycopy( _out, 0, x, 0, _lgt ) ;
			_out = x;
		}
		
		return _out;
	}	
}

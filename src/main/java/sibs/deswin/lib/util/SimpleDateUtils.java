/*
 * Converts instants to numeric date and date-time values in the local time of one of four
 * countries, chosen by a numeric code. Each instance holds one calendar built at construction, and
 * every getter first moves that calendar to the requested instant, so a calendar returned by
 * getGregorianCalendar changes with later calls on the same instance.
 */
package sibs.deswin.lib.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class SimpleDateUtils {

    public static final int SYS_PT = 620; // Portugal
    public static final int SYS_RO = 642; // Roménia
    public static final int SYS_PL = 616; // Polónia
    public static final int SYS_AO = 24;  // Angola

    private GregorianCalendar d;
    private int countryCode;

    private SimpleDateUtils(int country) {
    	countryCode = country;
        d = getNewGregorianCalendar();
    }

    public static SimpleDateUtils getInstance(int country) {
        return new SimpleDateUtils(country);
    }
    
    public long getDateTime() {
    	return getDateTime( System.currentTimeMillis() );
    }
    
    /**
     * Packs the fields as the digits yyyyMMddHHmmss: year times 10^10, the 1-based month times
     * 10^8 (Calendar months start at 0), day times 10^6, and so on; the month term uses int
     * arithmetic but peaks at 12·10^8, below the int limit.
     */
    public long getDateTime( long ts ) {
    	d.setTimeInMillis( ts );
        long dth = d.get( Calendar.YEAR  ) * 10000000000L ;
              dth += ( d.get( Calendar.MONTH ) + 1 ) * 100000000 ;
              dth += ( d.get( Calendar.DAY_OF_MONTH ) ) * 1000000 ;
              dth += ( d.get( Calendar.HOUR_OF_DAY  ) ) * 10000 ;
              dth += ( d.get( Calendar.MINUTE ) ) * 100 ;
              dth += d.get( Calendar.SECOND );
                
        return dth;
    }
    
    public long getDate() {
    	return getDate( System.currentTimeMillis() );
    }
    		
    /**
     * Same packing, cut to yyyyMMdd.
     */
    public long getDate( long ts ) {
    	d.setTimeInMillis( ts );
        long dth = d.get( Calendar.YEAR ) * 10000L ;
              dth += ( d.get( Calendar.MONTH ) + 1 ) * 100 ;
              dth += d.get( Calendar.DAY_OF_MONTH );
        return dth;
    }
    
    public GregorianCalendar getGregorianCalendar() {
    	d.setTimeInMillis( System.currentTimeMillis() ); 
    	return d ;
    }
    
    public GregorianCalendar getGregorianCalendar( long ts ) { 
    	d.setTimeInMillis( ts );
    	return d ;
    }
    
    public GregorianCalendar getNewGregorianCalendar() {
    	TimeZone tz = null ;
    	boolean daylightSaving = true ;
    	
    	switch ( countryCode ) {
    		case SYS_PT :
    			tz = TimeZone.getTimeZone("Europe/Lisbon");
    			break ;
    		case SYS_RO:
    			tz = TimeZone.getTimeZone("Europe/Bucharest");
    			break ;
    		case SYS_PL:
    			tz = TimeZone.getTimeZone("Europe/Warsaw");
    			break ;
    		case SYS_AO :
    			tz = TimeZone.getTimeZone("Africa/Luanda") ;
    			daylightSaving = false ;
    			break ;
    		default:
        		tz = TimeZone.getTimeZone("Europe/Lisbon");
        		break ;
    	}
    	
    	// Only the raw offset and ID of the zone are kept, so the zone database's daylight rules
    	// are replaced by the fixed rule below; an unknown code falls back to Lisbon.
    	SimpleTimeZone stz = new SimpleTimeZone( tz.getRawOffset(), tz.getID() );
    	if ( daylightSaving ) { // hora de verão: último domingo de março ao último domingo de outubro
    		// Day -1 with SUNDAY means the last Sunday of the month, and 3600000 ms puts the
    		// change at 01:00 local wall time, with the default one-hour saving.
    		stz.setStartRule( Calendar.MARCH  , -1, Calendar.SUNDAY, 3600000 ) ;
	    	stz.setEndRule  ( Calendar.OCTOBER, -1, Calendar.SUNDAY, 3600000 ) ;
    	}
    	return new GregorianCalendar( stz );
    }

    public int getCountryCode() {
    	return countryCode ;
    }
    
    
    // Teste
    public static void main (String[] args) {
    	SimpleDateUtils sdt = new SimpleDateUtils( SYS_RO );
    	System.out.println( sdt.d );
    	System.out.println( sdt.getDateTime() );
    }
}

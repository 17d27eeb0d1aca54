/*
 * Converts Date values to packed decimal longs, yyyymmdd from getDate and yyyymmddhhmmss from
 * getDateTime, and answers day-of-week and day-arithmetic questions. Every method works on one
 * shared GregorianCalendar, d, which the static initialiser sets to a GMT-based zone with daylight
 * time. Each method locks d before setting and reading it, so concurrent calls do not mix field
 * values. Masked strings come from StrUtil.nformat applied to the 14-digit value.
 */
package sibs.deswin.lib.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

import sibs.deswin.lib.strutil.StrUtil;

public class DateUtils
{
    /**
     * Shared scratch calendar; all access happens under synchronized(d), and the private
     * isDayOfWeek() must only run with that lock held after d is set.
     */
    static private GregorianCalendar d = new GregorianCalendar();
    /**
     * Scratch Date reused by getCalendar under the same lock.
     */
    static private Date dt = new Date();

    static { adjustTimeZone(d); }

    /**
     * Zero offset from GMT, with daylight time from the last Sunday of March to the last Sunday of
     * October, switching at 3600000 ms (01:00); -1 as the week-in-month selects the last such
     * weekday.
     */
    public static void adjustTimeZone( GregorianCalendar pd )
    {
        SimpleTimeZone t = new SimpleTimeZone(0, "GMT");
        t.setStartRule(Calendar.MARCH, -1, Calendar.SUNDAY, 3600000);
        t.setEndRule(Calendar.OCTOBER, -1, Calendar.SUNDAY, 3600000);
        pd.setTimeZone(t);
    }

    static public String toString( Date pdt )
    {
        synchronized( d )
        {
            d.setTime( pdt );
            return d.getTime().toString();
        }
    }

    static public long getDate()
    {
        return getDate(new Date());
    }

    static public long getDate( Date _dt )
    {
        synchronized( d )
        {
            d.setTime(_dt);
            // MONTH is zero-based, hence the +1; the fields pack as year*10000 + month*100 + day,
            // so month 3 and day 5 add 305.
            long dth = d.get(Calendar.YEAR)*10000L;
            dth += (d.get(Calendar.MONTH)+1)*100;
            dth += d.get(Calendar.DAY_OF_MONTH);
            return dth;
        }
    }

    static public final long getDateTime()
    {
        return getDateTime( new Date() );
    }

    static public final long getDateTime( long millis )
    {
        return getDateTime( new Date(millis) );
    }

    static public final String getDateTime( long millis, String mask )
    {
        return StrUtil.nformat( String.valueOf( getDateTime(millis)), mask );
    }

    static public final long getDateTime( Date _date )
    {
        synchronized( d )
        {
            d.setTime(_date);
            // The year is widened to long because a four-digit year times 10^10 overflows int; the
            // other products stay in int range, at most 12*10^8.
            long dth = (long)d.get(Calendar.YEAR)*10000000000l;
            dth += (d.get(Calendar.MONTH)+1)*100000000;
            dth += d.get(Calendar.DAY_OF_MONTH)*1000000;
            dth += d.get(Calendar.HOUR_OF_DAY)*10000;
            dth += d.get(Calendar.MINUTE)*100;
            dth += d.get(Calendar.SECOND);
            return dth;
        }
    }

    static public final Calendar getCalendar( long ms )
    {
        synchronized( d )
        {
            dt.setTime(ms);
            d.setTime(dt);
            // Returns a clone, so callers never hold the shared calendar.
            return (Calendar) d.clone();
        }
    }

    static public final String getDateTime( String mask )
    {
        return StrUtil.nformat( String.valueOf( getDateTime()), mask );
    }

    /**
     * month goes straight to Calendar.set, so it must be zero-based; clear() first drops the time
     * and other leftover fields. Returns true for Monday to Friday.
     */
    static public final boolean isDayOfWeek( int year, int month, int day )
    {
        synchronized( d )
        {
            d.clear();
            d.set( year, month, day );
            return isDayOfWeek(  );
        }
    }

    static private final boolean isDayOfWeek()
    {
        return !(d.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                  ||
                  d.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
    }

    static public final boolean isDayOfWeek( Date _dt )
    {
        synchronized( d )
        {
            d.setTime( _dt );
            return isDayOfWeek(  );
        }
    }


    // getDOWNum looks up the previous day, so 1 stands for Monday and 7 for Sunday
    public static String getDayOfWeek( String data )
    {
        switch( getDOWNum( data ))
        {
            case 1 : return "Segunda-feira";
            case 2 : return "Terça-feira";
            case 3 : return "Quarta-feira";
            case 4 : return "Quinta-feira";
            case 5 : return "Sexta-feira";
            case 6 : return "Sábado";
            case 7 : return "Domingo";
            default: return "???";
        }
    }

    /**
     * data must start with yyyyMMdd; a day of 01 becomes 0, which the lenient calendar resolves to
     * the last day of the previous month.
     */
    public static int getDOWNum( String data )
    {
        synchronized( d )
        {
            d.set( Integer.parseInt( data.substring( 0,4 ) ),
                   Integer.parseInt( data.substring( 4,6 ) )-1,
                   Integer.parseInt( data.substring( 6,8 ) )-1
            );
            return d.get(Calendar.DAY_OF_WEEK);
        }
    }

    /**
     * Shorter strings are padded with '0' to 14 digits, so a plain yyyyMMdd means midnight; add()
     * carries across month and year ends, and a negative i moves back.
     */
    public static long addDays( String data, int i )
    {
        while( data.length() < 14 )
            data+="0";
        synchronized( d ) {
            d.set( Integer.parseInt( data.substring( 0,4 ) ),
                    Integer.parseInt( data.substring( 4,6 ) )-1,
                    Integer.parseInt( data.substring( 6,8 ) ),
                    Integer.parseInt( data.substring( 8,10 ) ),
                    Integer.parseInt( data.substring( 10,12 ) ),
                    Integer.parseInt( data.substring( 12,14 ) ) ) ;
            d.add( Calendar.DATE, i );
            return DateUtils.getDateTime( d.getTime() );
        }
    }

    /**
     * The date is split by division: data/10000 is the year, (data/100)%100 the month and data%100
     * the day. The result is packed back the same way.
     */
    public static int addDays( int data, int i )
    {
        int ano = (data/10000);
        int mes = (data/100)%100;
        int dia = data%100;
        synchronized( d )
        {
            d.set( ano,mes-1,dia,0,0,0 ) ;
            d.add( Calendar.DATE, i );
            return (int)DateUtils.getDate( d.getTime() );
        }
    }

    /**
     * Both dates keep the same time-of-day fields, so the gap is in whole days except across a
     * daylight-time change of one hour; rounding diff/86400000 turns 23 or 25 hours into 1. The
     * result is negative when df is before di.
     */
    public static int diffInDays( int di, int df )
    {
        synchronized( d )
        {
            d.set( di/10000,(di/100)%100-1,di%100 ) ;
            Date dti = d.getTime();
            d.set( df/10000,(df/100)%100-1,df%100 ) ;
            Date dtf = d.getTime();
            long diff = dtf.getTime()-dti.getTime();
            return (int)Math.round( ((double)diff/(24*3600*1000)));
        }
    }
}

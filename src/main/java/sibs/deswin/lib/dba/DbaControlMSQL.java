/*
 * Command-line tool that runs one SQL query read from a file and writes the result as a
 * pipe-separated text file. main takes the DbaConnectParms source as args[0] and the query file as
 * args[1]. getQuery joins the file's lines, execSelect runs them at read-uncommitted isolation and
 * writes a header, one line per row and a row count, and getOutFileName builds the output name.
 * Messages go both to a log file under Log and to standard output, so createLogFile must run
 * before erro or info.
 */
package sibs.deswin.lib.dba;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import sibs.deswin.lib.util.DateUtils;
import sibs.deswin.lib.util.LogStream;

public class DbaControlMSQL {
	    
    private static LogStream logstream = null;

    private static void execSelect(String odbc, String queryString, File outfile) throws Exception { 
        DbaConnect dbc = null;
        FileOutputStream fos = null;

        try {
        	long nrows = 0;
        	
            DbaConnect.setDebug(true);
            dbc = new DbaConnect(DbaConnectParms.getParams(odbc));
            dbc.setLogStream(logstream);
            // Set on the raw JDBC connection after DbaConnect has opened it, so the query can read
            // rows that other transactions have not committed.
            dbc.getDbcConnection().setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            ResultSet rs = dbc.execQuery(queryString);
            ResultSetMetaData rmd = rs.getMetaData();
 
            fos = new FileOutputStream(outfile);
            
            StringBuffer sbf = new StringBuffer();
            
            // PREPARA CABEÇALHO    
            for ( int i = 1; i <= rmd.getColumnCount(); i++ ) {                         
                // The separator goes before every column after the first, and each line ends with
                // a pipe and CRLF, so columns A and B give "A|B|".
                if (i > 1) sbf.append("|");
                sbf.append(rmd.getColumnName(i));                           
            }
            sbf.append("|\r\n");
            // ESCREVE NO FICHEIRO
            fos.write(sbf.toString().getBytes());
            
            
            while ( rs.next() ) {
            	sbf.setLength(0);
                for ( int i = 1; i <= rmd.getColumnCount(); i++ ) {
                	if (i > 1) sbf.append("|");
                	try {
                		// A null column makes toString throw; the empty catch leaves that field
                		// empty so the row keeps its column count.
                		sbf.append(rs.getObject(i).toString().trim());                        
                	}catch (Exception e) {}
                	
                }
                sbf.append("|\r\n");
                // ESCREVE NO FICHEIRO
                fos.write(sbf.toString().getBytes());
                nrows++;
            }
                        
            sbf.setLength(0);
            // Trailer: a blank line then the count, such as " rows: 3" after three data lines.
            sbf.append("\r\n");
            sbf.append(" rows: ");
            sbf.append(nrows);
            sbf.append("\r\n");
            // ESCREVE NO FICHEIRO
            fos.write(sbf.toString().getBytes());
            
            // Only reads were done; commit ends the transaction before freeConnection closes the
            // connection.
            dbc.commit();
        } catch (Exception e) {
            erro(e.toString()); e.printStackTrace(); throw(e);
        } finally {
            // The connection is closed first, then the output file, each only if it was opened.
            if (null != dbc) dbc.freeConnection();
            if (null != fos) fos.close();
        }
    }        
    
    private static String getQuery(File fname) throws Exception {
        BufferedReader br = null;
        String line = null;
        String queryString = "";

        try {
            br = new BufferedReader(new FileReader(fname));

            // Lines are joined with one space each, so a query split over lines stays one
            // statement with a trailing space.
            while (null != (line = br.readLine())) {queryString = queryString + line + " ";}

        } 
        catch (Exception e) {
            erro(e.toString());
            e.printStackTrace();
            throw(e);
        }
        finally {
            if (null != br) br.close();
        }
        return queryString;
    }
	
    private static void createLogFile() {
        try {
        	File f = new File("Log"+ File.separator + "controlMSQL");
            logstream = new LogStream(f, LogStream.FILE);
            logstream.setMaxInterval(1440L);
        } catch(Exception e) {
            System.out.println("ERROR IN CREATE LOG:" + e.getMessage());
            e.printStackTrace();             
        }
    }
    
    private static String getOutFileName(String inputfile) {
    	StringBuffer outputfile = new StringBuffer();
    	 
    	// Keeps the name up to its first dot, so query.sql becomes query_ plus the timestamp plus
    	// .txt; a name with no dot makes substring throw.
    	outputfile.append(inputfile.substring(0, inputfile.indexOf(".")));

       	outputfile.append("_");
       	
    	outputfile.append(DateUtils.getDateTime(System.currentTimeMillis())); 
       	
    	outputfile.append(".txt");
    	
    	return outputfile.toString();
    }
    
    private static void erro(String s){
    	logstream.erro(s);
    	System.out.println(s);
    }
    
    private static void info(String s){
    	logstream.info(s);
    	System.out.println(s);    	
    }
    
    
    private final static void infoApl() {
        System.out.println("=====================================");
        System.out.println("           CONTROLM  SQL             ");
        System.out.println("               v 1.0                 ");
        System.out.println("                                     ");
        System.out.println("  SIBS - DDSSD (xq)                  ");
        System.out.println("=====================================");
    }

    public static void main(String[] args) throws Exception {
        infoApl();
        createLogFile();
        
    	// args[1] is read before the try, so a missing argument fails before any file check.
    	info("[FICHEIRO IN]: " + args[1]);
    	try {
           
    		File toSelect = new File(args[1]);
    		
            if(toSelect.exists()){
            	String queryString = getQuery(toSelect);
            	
            	if (null == queryString){
            		erro("Ficheiro " + toSelect.getName() +" sem informação !");
            		throw new Exception();
            	}
            	
            	
            	// getName drops the directory, so the output lands in the working directory
            	// whatever the input's path.
            	File outputfile = new File( getOutFileName(toSelect.getName()));
            	
                execSelect(args[0], queryString, outputfile);

                info("[FICHEIRO OUT]: " + outputfile); 
                
            }else{
            	erro("Parâmetro (ficheiro " + toSelect.getName() +") inexistente");
            	throw new Exception();
            }
        }
       catch (Exception e) {
    	   e.printStackTrace();
    	   throw e;
       }
       finally {
    	   // Closed in finally, so the log is closed on failure as well as on success.
    	   logstream.close();
       }
    }    
}

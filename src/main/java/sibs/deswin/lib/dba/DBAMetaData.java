/*
 * Command-line tool that loads connection settings from the properties file named by the first
 * argument, opens a DbaConnect and prints every row of the driver's type-info result set as
 * column->value lines, each row preceded by three asterisks.
 */
package sibs.deswin.lib.dba;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public class DBAMetaData {
	
	public static void main(String[] args) {	

		try {
			// With no argument, args[0] throws and the catch below only prints the stack trace.
			DbaConnectParms _dcp = DbaConnectParms.getParams(args[0]);			
			DbaConnect.setDebug(true);
			DbaConnect dbc = new DbaConnect(_dcp);		
			
			DatabaseMetaData dma = dbc.getDbcConnection().getMetaData();
			
			ResultSet resultSet = dma.getTypeInfo();
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
											
			while (resultSet.next()) {
				System.out.println("***");
				// JDBC columns are 1-based, so i runs from 1 up to the column count inclusive.
				for ( int i = 1; i <= rsMetaData.getColumnCount(); i++ ) {
					System.out.print(rsMetaData.getColumnName(i));
					System.out.print("->");
					System.out.println(resultSet.getString(i));
				}			
			}
			resultSet.close();
		}
		catch (Exception e) {e.printStackTrace();}
	}
}

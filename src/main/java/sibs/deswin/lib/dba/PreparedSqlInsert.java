/*
 * Builds an INSERT that names every table field, followed by one placeholder per field. Binding
 * sets each message element in position order, stamping the current time into the timestamp
 * element first.
 */
package sibs.deswin.lib.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.IfElement;
import sibs.deswin.lib.ddf.Mensagem;

public class PreparedSqlInsert extends PreparedSqlCommand {

	public PreparedSqlInsert(
		SqlTable iTbl
	) {
		super(iTbl);
	}

	/*
	 * 
	 * @see PreparedSqlCommand
	 */
	protected StringBuffer getCommand() {
		
		SqlTable iTbl=sqlTable;
		StringBuffer sbf=new StringBuffer("INSERT INTO ") ;
		sbf.append(iTbl.getTblName());
		sbf.append(" (") ;

		IfElement[] aie=(IfElement[])iTbl.getTblFlds();
		int lgt=aie.length;
		
		for(int i=0;i<lgt;i++) {
			if (i > 0)
				sbf.append(",");
			 	// The table writes each field name straight into sbf, separated by commas.
			 	iTbl.getFldName(sbf, (DdFieldBase)aie[i]);
		}
		sbf.append(") VALUES (") ;
		
		for(int i=0;i<lgt;i++) {
			if (i > 0)	sbf.append(",") ;
			sbf.append("?");
		 }
		 
		 sbf.append(")") ;
		 return sbf ; 	
	}
	

	protected void buildFieldValues(PreparedStatement ps,Mensagem msg) 
		throws SQLException {

		IfElement[] aie=msg.getElements();
		int i=indexTimeStamp;
		// An indexTimeStamp of -1 means there is no timestamp element; otherwise the element is
		// overwritten so the row carries the insert time.
		if (-1 != i) ((DdFieldBase)aie[i]).setLong(System.currentTimeMillis());

		int lgt=aie.length;
		// Element i goes to placeholder i+1, so message elements must line up one to one with
		// getTblFlds.
		for(i=0; i<lgt; i++)
			setValue(ps,i+1, (DdFieldBase)aie[i]);
	}


}

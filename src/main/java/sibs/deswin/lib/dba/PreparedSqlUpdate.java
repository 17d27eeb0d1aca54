/*
 * Builds and runs a SQL UPDATE over a SqlTable that sets either every table field or a chosen
 * collection, and writes a new timestamp when the table has one. Building the text records in
 * tspParm where that timestamp is bound. The command must therefore be built through toString
 * before buildFieldValues runs, as executeUpdate(Connection) does.
 */
package sibs.deswin.lib.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.IfElement;
import sibs.deswin.lib.ddf.Mensagem;

/*******************************************************************
 * Class that execute Update on Database
 * The update command could or not use where-clause.
 * 
 * 
 ***********************************************************************/

public class PreparedSqlUpdate extends PreparedSqlWhrCommand {

	private int tspParm; // parametro do timestamp no SET

	public PreparedSqlUpdate(
		SqlTable iTbl
	) {
		super(iTbl);
		setVerifyTimeStamp(iTbl.getVerifyTsp());
	}

	/*
	 * 
	 * @see PreparedSqlCommand
	 */
	protected StringBuffer getCommand() {

		StringBuffer sbf =new StringBuffer("UPDATE ");
		sbf.append(sqlTable.getTblName());
		sbf.append(" SET ");


		//build fields bind to values
		bindFieldValues(sbf,"=") ;
		return buildWhere(sbf) ;	
	}

	private void bindFieldValues(StringBuffer sbf,String oper) {
		
		// This is the 1-based SET parameter of the timestamp. With all fields it sits at its own
		// order plus one, so order 3 gives parameter 4; with a collection it is written first,
		// giving parameter 1.
		tspParm=(null== fields) ? indexTimeStamp+1 : 1;
		if (null== fields ) {

			IfElement[] aie=(IfElement[]) sqlTable.getTblFlds();
			int lgt=aie.length;  
			for(int i = 0; i < lgt; i ++) {
				if (i>0) 
					sbf.append(" , ");
				 buildField(
				 	sbf,(DdFieldBase)aie[i],oper
				 );
			}

		} else  {
		    DdFieldBase dd =(DdFieldBase)sqlTable.getTblTimeStp();
			if (null != dd) buildField(sbf, dd, oper);
			buildUpdateFieldList(sbf, fields, dd);
		}
	}


	private final StringBuffer buildUpdateFieldList(
		StringBuffer sbf,SqlFieldCollection col, DdFieldBase dd 
  ) { 

	    Iterator e=col.iterator() ;
		while(e.hasNext()) {
			// dd starts as the timestamp field, so when one was written even the first listed
			// entry gets a separator.
			if (null!=dd) sbf.append(" , ");
	   		Object elm=e.next() ;
	   		SqlFieldCollEntry etr ;
			if(elm instanceof SqlFieldCollEntry) {
				etr=(SqlFieldCollEntry)elm;
	   			dd=(DdFieldBase)etr.get() ;
	   			switch(etr.getAtr()) { 
					// Code 1 adds one in SQL and binds no value; code 2 passes "=name+" as the
					// operator, so the bound value is added to the column.
					case 1:
	   				    //field = fld + 1
	   					sqlTable.getFldName(sbf,dd);
	   					sbf.append( "=");
	   					sqlTable.getFldName(sbf,dd);
	   					sbf.append("+1");
	   					break;
					case 2:
	   				    //field = fld + value 
	   					buildField(sbf, dd ,"="+sqlTable.getFldName(dd) +  "+");
	    				break;
	   				default:
	   			}
			} else {
				dd = (DdFieldBase)elm;
				buildField(sbf, dd,"=");
			}
    	}
    	return sbf;
	}

	/*
	 * O WHERE usa o timestamp corrente, o SET grava o novo (como PreparedSqlInsert)
	 */
	protected void buildFieldValues(PreparedStatement ps,Mensagem msg) 
		throws SQLException {

		super.buildFieldValues(ps,msg);
		// The structure's timestamp field is overwritten with the current time in milliseconds and
		// keeps that value after the call.
		if (-1 == indexTimeStamp) return;
		DdFieldBase dd=(DdFieldBase)msg.getElements()[indexTimeStamp];
		dd.setLong(System.currentTimeMillis());
		setValue(ps,tspParm,dd);
	}
}

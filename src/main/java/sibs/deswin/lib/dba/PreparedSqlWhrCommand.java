/*
 * Base for commands with a WHERE clause. buildWhere appends, in order, an optional caller-written
 * condition, one "field op ?" term per where field and an optional timestamp equality. All terms
 * are joined with AND inside one parenthesis, and each bound field is recorded. recycle turns the
 * recorded fields into element orders, which buildFieldValues uses to bind message values in
 * placeholder order, so buildWhere must run before recycle for anything to be bound.
 */
package sibs.deswin.lib.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;

import sibs.deswin.lib.ddf.DdFieldBase;
import sibs.deswin.lib.ddf.IfElement;
import sibs.deswin.lib.ddf.Mensagem;

public abstract class PreparedSqlWhrCommand extends PreparedSqlCommand {

  //   relational operator table

	public static final int NOT_EQUAL=9;
	public static final int GREATER_OR_EQUAL_THAN=2;
	public static final int GREATER_THAN=1;
	public static final int EQUAL=0;
	public static final int LESS_THAN=-1;
	public static final int LESS_OR_EQUAL_THAN=-2;


	// where clause & parm table
	private SqlFieldCollection whereFields;
	private SqlFieldCollection bindFields;
	
	private boolean bVerifyTimeStamp;
	private StringBuffer sbfWhere;

	
	public PreparedSqlWhrCommand(
		SqlTable iTbl
	) {
		super(iTbl);
	}

	public SqlFieldCollection getWhereFields() {
		return whereFields;
	}
	
	/**
	 * 
	 * @param pWhereCol The whereFields to set.
	 */
	public void setWhereFields(SqlFieldCollection pWhereCol) {
		whereFields = pWhereCol;
	}	
	
	public void setVerifyTimeStamp(boolean pbVerifyTimeStamp) {
		bVerifyTimeStamp=pbVerifyTimeStamp;
	}

	
	
	
    public StringBuffer buildWhere(StringBuffer sbf) {
		// The caller's condition goes first and is consumed, so it applies to one build only; its
		// prefix already counted a term, so later terms get AND.
		if (null != sbfWhere) {
			sbf.append(sbfWhere.toString());
			sbfWhere=null;
		}
		DdFieldBase dd=null;
		if(null!=whereFields) {
			Iterator e=whereFields.iterator() ;
			while(e.hasNext()) {
				Object elm=e.next() ;
					SqlFieldCollEntry etr;
				String _relOperator="=";
				if(elm instanceof SqlFieldCollEntry) {
					etr=(SqlFieldCollEntry)elm;
					dd=(DdFieldBase)etr.get() ;
					switch(etr.getAtr()) {
						case (EQUAL):
							_relOperator="="; 
							break;
						case (LESS_THAN):
							_relOperator="<"; 
							break;
						case (GREATER_THAN):
							_relOperator=">"; 
							break;
						case (LESS_OR_EQUAL_THAN):
							_relOperator="<="; 
							break;
						case (GREATER_OR_EQUAL_THAN): 
							_relOperator=">="; 
							break;
						case (NOT_EQUAL):
							_relOperator="<>"; 
							break;
						default :
					}
				} else {
					// Plain fields, not wrapped in an entry, compare with "=".
					dd=(DdFieldBase)elm;
				}
				buildField(prefix(sbf), dd,_relOperator);
			}
		}
		if(bVerifyTimeStamp) {
		    // Adds "timestamp = ?" so the statement matches only a row whose timestamp is
		    // unchanged.
		    dd=(DdFieldBase)sqlTable.getTblTimeStp();
			buildField(prefix(sbf),dd,"=");
		}
		
		// 	close the parenthesis opened by the first prefix
		if (condCount > 0) {
			sbf.append(")");
			condCount=0;
		}
		return sbf ;	
    }

    /**
     * Terms written since the last close; shared by addWhereCondition and buildWhere.
     */
    private int condCount=0;
	/**
	 * used to add a where condition formated by user
	 * @param condition the condition formated by user
	 */
	public void addWhereCondition(String condition) {
		sbfWhere=prefix(sbfWhere).append(condition);
	}
    
    protected final void buildField(StringBuffer sbf,
    						  DdFieldBase dd,
	                          String opr) {
    	sqlTable.getFldName(sbf, dd) ;
		sbf.append(opr) ;
		sbf.append(" ?") ;
		if (null==bindFields)
			bindFields=new SqlFieldCollection();
		// Fields are recorded in placeholder order.
		bindFields.add(dd);
	}
    
    private final StringBuffer prefix(StringBuffer sbf) { 
		// The first term opens " WHERE (" and creates the buffer when given null, as from
		// addWhereCondition; later terms get " AND ".
		if(condCount++>0)
			sbf.append(" AND ") ;
		else {
			if (null == sbf)
				sbf=new StringBuffer();
			sbf.append(" WHERE (") ;
		}
		return(sbf) ;
    }
    
	
	protected void recycle() {
		super.recycle();
		// whereFields is cleared, so it must be set again before the next build.
		whereFields=null;
		if (null == bindFields) return;
		// Keeps only each bound field's element order, which outlives bindFields for later
		// executions.
		bindOrders=new int[bindFields.size()]; 
		int i=0;
		Iterator e=bindFields.iterator(); 
		DdFieldBase dd;
		while(e.hasNext()) {
			dd=(DdFieldBase)e.next();
			bindOrders[i++]=dd.getOrder();
		}
		bindFields=null;
	}

	private int[] bindOrders;  
	
	protected void 
		buildFieldValues(PreparedStatement ps, Mensagem msg) 
			throws SQLException {

		// No terms were recorded, so there is nothing to bind.
		if (null == bindOrders) return;
		
		IfElement[] aie=msg.getElements();
		int i;
		int lgt=bindOrders.length; 
		for(i=0; i<lgt; i++) {
			// Placeholder i+1 gets the element at the recorded order, e.g. bindOrders {3,0} binds
			// element 3 to the first "?".
			setValue(ps,i+1, (DdFieldBase)aie[bindOrders[i]]);
		}
	}

}

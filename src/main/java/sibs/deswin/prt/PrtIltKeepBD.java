/*
 * Keeps an ILT record's sequence number, payload length and payload bytes in a database table,
 * keyed by session name and ILT number. The constructor builds a select, an update and an insert
 * over one shared row buffer. The select and the update use the same field list and the same key
 * list. Each call first sets the key and value fields in that buffer, and the statements take
 * their parameters from it. Fetched values are then read back from the same buffer. setKeepHandle
 * must supply the connection adapter before read or write, and each call opens, commits and closes
 * its own connection.
 */
package sibs.deswin.prt;

import java.sql.Connection;

import sibs.deswin.lib.dba.DbaConnectAdapter;
import sibs.deswin.lib.dba.PreparedSqlInsert;
import sibs.deswin.lib.dba.PreparedSqlSelect;
import sibs.deswin.lib.dba.PreparedSqlUpdate;
import sibs.deswin.lib.dba.SqlFieldCollection;
import sibs.deswin.prt.sql.ILT00;
import sibs.deswin.prt.sql.ILT01;

/**
 *	Classe para manter a ILT em base de dados
 */
public class PrtIltKeepBD implements IPrtIltKeep{
	private PreparedSqlSelect psel;
	private PreparedSqlUpdate pupd;
	private PreparedSqlInsert pins;
	private ILT01             ilt01 = new ILT01();
	/**
	 * Row buffer of ilt01 that all three statements work through; read and write set their
	 * parameters here and read the fetched results back from here.
	 */
	private ILT00             ilt00 = ilt01.getData();
	private DbaConnectAdapter dca;
	
	public PrtIltKeepBD(){
		psel = new PreparedSqlSelect(ilt01);		
		SqlFieldCollection sfc = new SqlFieldCollection();
		sfc.add(ilt00.PRT_SEQMSG);
		sfc.add(ilt00.PRT_MSGLGT);
		sfc.add(ilt00.PRT_MSGAPL);
		psel.setFields(sfc);
		SqlFieldCollection wfc = new SqlFieldCollection();				
		wfc.add(ilt00.PRT_SESA01);
		wfc.add(ilt00.PRT_JANIDE);
		psel.setWhereFields(wfc);
		
		pupd = new PreparedSqlUpdate(ilt01);
		// Reuses the select's lists, so the update rewrites sequence, length and message on the
		// row that matches session and ILT number.
		pupd.setFields(sfc);		
		pupd.setWhereFields(wfc);
				
		pins = new PreparedSqlInsert(ilt01);				
	}
	
	public final void setKeepHandle(Object pdbConnection){
		dca = (DbaConnectAdapter)pdbConnection;
	}

	public final void read(PrtIlt pilt) throws Exception{
		Connection cn = null;
		try {	
			ilt00.PRT_SESA01.set(pilt.getSessionName());
			ilt00.PRT_JANIDE.set(pilt.getNumIlt());
			// The message field is sized to the caller's whole buffer; only the stored length is
			// copied out after the fetch.
			ilt00.PRT_MSGAPL.setLength(pilt.getBufKeep().length);
			cn = dca.getConnection();			
			cn.setAutoCommit(false);
			psel.executeQuery(cn);			
			if(!psel.fetch()) 
				throw new Exception("ILTKeep notfound:" + pilt.getNumIlt());
			pilt.setNumSeq(ilt00.PRT_SEQMSG.getInt());
			int lgt = ilt00.PRT_MSGLGT.getInt();
			pilt.setLgtKeep(lgt);			
			if(lgt > 0) {						
				// Copies lgt bytes from the message field's offset in the row buffer; with lgt 0
				// the caller's buffer is left unchanged.
				System.arraycopy(ilt00.getBuffer(),ilt00.PRT_MSGAPL.getOffset(),pilt.getBufKeep(),0,lgt);
			}
		} catch(Exception e){
			pilt.getLogStream().erro("ILT [read]:"+e);
			throw e;
	 	} finally {
			psel.cleanUP();
			if(null!=cn){
				// Commit runs even after a failed read and only ends the transaction, since
				// nothing was changed.
				cn.commit();
				cn.close();
			}
		}
	}
	
	public final void write(PrtIlt pilt) throws Exception{
		Connection cn = null;
		try {	
			ilt00.PRT_SESA01.set(pilt.getSessionName());
			ilt00.PRT_JANIDE.set(pilt.getNumIlt());			
			ilt00.PRT_SEQMSG.set(pilt.getNumSeq());
			int lgt = pilt.getLgtKeep();			
			ilt00.PRT_MSGLGT.set(lgt);
			ilt00.PRT_MSGAPL.setLength(lgt);
			if(lgt > 0) {
				ilt00.PRT_MSGAPL.copyFrom(pilt.getBufKeep(),0,lgt);
			} else {
				// With no payload, the message field is filled with byte 32 (space) instead of
				// copied data.
				ilt00.PRT_MSGAPL.setAllBytes(32);
			}
			cn = dca.getConnection();			
			cn.setAutoCommit(false);
			// Actualiza a ILT ou insere se ainda nao existe
			if(pupd.executeUpdate(cn) < 1) {
				pins.executeUpdate(cn);
			}
			cn.commit();
		} catch(Exception e){
			pilt.getLogStream().erro("ILT [write]:"+e);
			if(null!=cn)
				cn.rollback();
			throw e;
		} finally {
			if(null!=cn){
				cn.close();
			}
		}
	}
	
	/**
	 * Nothing to release, because each call closes its own connection.
	 */
	public final void close() throws Exception{
	}
	
}

/*
 * Stores each ILT record in a shared RandomAccessFile at the offset given by getIltOffs. Each
 * record holds the ILT number, sequence number and payload length as 4-byte ints, followed by the
 * payload bytes. Both read and write lock on the file object, so one thread's seek and transfer
 * cannot be interleaved with another's.
 */
package sibs.deswin.prt;

import java.io.RandomAccessFile;

/**
 *	Classe para manter a ILT em RandomAccessFile
 */
public class PrtIltKeepRAF implements IPrtIltKeep{
	private RandomAccessFile iltRAF = null;
	
	public final void setKeepHandle(Object iltRaf){
		iltRAF = (RandomAccessFile)iltRaf;
	}

	public final void read(PrtIlt pilt) throws Exception{
		synchronized(iltRAF) {
			iltRAF.seek(pilt.getIltOffs());
			// A stored number that differs from this ILT means the slot holds another record.
			if(pilt.getNumIlt() != iltRAF.readInt()) 
				throw new Exception("ILTKeep Corrupted:" + pilt.getNumIlt());
			pilt.setNumSeq(iltRAF.readInt());			
			pilt.setLgtKeep(iltRAF.readInt());
			iltRAF.readFully(pilt.getBufKeep(),0,pilt.getLgtKeep());		
		}
	}
	
	public final void write(PrtIlt pilt) throws Exception{
		synchronized(iltRAF) {
			iltRAF.seek(pilt.getIltOffs());			
			iltRAF.writeInt(pilt.getNumIlt());
			iltRAF.writeInt(pilt.getNumSeq());
			int lgtKeep = pilt.getLgtKeep();
			iltRAF.writeInt(lgtKeep);
			if(lgtKeep > 0) {
				iltRAF.write(pilt.getBufKeep(),0,lgtKeep);			
			}
			// Forces the written bytes to storage before the lock is released.
			iltRAF.getFD().sync();
		}
	}
	
	public final void close() throws Exception{
		iltRAF.close();
	}
}

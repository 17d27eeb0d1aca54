/*
 * Adds to the client contract a write taking both write and read buffer ranges.
 */
package sibs.deswin.prt;

public interface IPrtReqRspCliente extends IPrtCliente
{
   public void write(PrtSessao pses, byte[] bwrit, int iwrit, int lgwrit,
                    byte[] bread, int iread, int lgread) throws Exception;
}

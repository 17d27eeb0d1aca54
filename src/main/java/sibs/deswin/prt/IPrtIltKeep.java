/*
 * Contract to read and write a PrtIlt through a settable handle, and to close.
 */
package sibs.deswin.prt;

public interface IPrtIltKeep
{
  public void setKeepHandle(Object pdeb);
  public void read(PrtIlt ilt) throws Exception;
  public void write(PrtIlt ilt) throws Exception;
  public void close() throws Exception;
}

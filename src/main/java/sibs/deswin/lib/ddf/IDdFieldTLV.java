/*
 * Lets a field be given the Mensagem that owns it.
 */
package sibs.deswin.lib.ddf;

public interface IDdFieldTLV
{
	public void setOwner(Mensagem pmsg);
}

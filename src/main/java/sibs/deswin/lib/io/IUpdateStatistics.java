package sibs.deswin.lib.io;

/**
 *  Interface para a geração das estatisticas
 */
public interface IUpdateStatistics 
{
	public void updateStatistics();	
}

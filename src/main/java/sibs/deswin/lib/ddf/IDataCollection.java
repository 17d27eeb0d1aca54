/*
 * Contract for a named collection that takes Mensagem entries and exposes them by index, iterator
 * or List, along with its size and emptiness.
 */
package sibs.deswin.lib.ddf;

import java.util.Iterator;
import java.util.List;

/**
 * Java interface for data collections.
 */
public interface IDataCollection
{
    public void setName(String message);
    public String getName();
    public void add(Mensagem mensagem);
    public boolean isEmpty();
    public int size();
    public Iterator iterator();
    public List getList();
    public Object get(int i);

}

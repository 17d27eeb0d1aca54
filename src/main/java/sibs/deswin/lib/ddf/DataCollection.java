/*
 * Keeps copies of Mensagem objects in a list and lets callers walk them through the collection
 * itself, which serves as its own Iterator. The shared ndx cursor means only one traversal can run
 * at a time: iterator() rewinds it, next() reads through get(), and remove() drops the element
 * next() last returned. The name comes from the first added message unless it was set beforehand.
 */
package sibs.deswin.lib.ddf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class DataCollection implements IDataCollection, Iterator
{
  private String name = null;
  protected ArrayList list = new ArrayList();
  private int ndx;

  public void add(Mensagem msg)
  {
    // Only the first add names the collection, e.g. a message named X gives "DCX"; later adds keep
    // that name.
    if (null == name) name = "DC" + msg.getName();
    cloneObject(msg);
  }

  protected void cloneObject(Mensagem msg)
  {
    try
    {
      list.add(msg.cloneMsg());
    }
    catch (Exception e) { throw new IllegalStateException(e); }
  }

  public String getName() { return name; }

  public boolean isEmpty() { return list.isEmpty(); }

  public void setName(String pname) { name = pname; }

  public String toString()
  {
    return "Type:[" + name + "] Size:[" + list.size() + "]";
  }

  public int size() { return list.size(); }

  public void reverse()
  {
    Object aux;
    for (int i = 0, j = list.size() - 1; i < j; j--, i++)
    {
      aux = list.get(i);
      list.set(i, list.get(j));
      list.set(j, aux);
    }
  }

  public List getList() { return list; }

// Iterator
  public Object get(int i)
  {
    if (i >= list.size()) throw new NoSuchElementException();

    return list.get(i);
  }

  public Object next()
  {
    Object o = get(ndx);
    ndx++;
    return o;
  }

  public final boolean hasNext()
  {
    return (ndx < list.size());
  }

  public final void remove()
  {
    // The pre-decrement targets the element just returned by next and steps the cursor back, so
    // the following next does not skip an element.
    list.remove(--ndx);
  }

  public final Iterator iterator()
  {
    ndx = 0;
    return this;
  }
}

/*
 * Stores only a byte copy of each message, and on get rebinds one shared Mensagem to the chosen
 * buffer. Every returned object is therefore the same instance and shows whichever element was
 * fetched last.
 */
package sibs.deswin.lib.ddf;

import java.util.NoSuchElementException;

public class DataCollectionCloneBA extends DataCollection
{
  private Mensagem m;

  public DataCollectionCloneBA() { }

  public DataCollectionCloneBA(Mensagem pmsg)
  {
    setName("DC" + pmsg.getName());
    m = pmsg;
  }

  protected void cloneObject(Mensagem msg)
  {
    m = msg;
    list.add(msg.cloneBuffer());
  }

  // Iterator
  public Object get(int i)
  {
    if (i >= list.size()) throw new NoSuchElementException();
    try
    {
      m.setBuffer((byte[]) list.get(i), 0);
    }
    catch (Exception e) { throw new IllegalStateException(e); }

    return m;
  }
}

/*
 * Describes one message type: its modelling class, short class name, minimum and maximum length,
 * version offset and length, and a string of flag bytes. The constructor derives the name and
 * flags once; setters can later change every other value.
 */
package sibs.deswin.lib.ddf;

public final class DdDirMensagem
{
  private String name = null;
  private Class objectClass = null;
  private int minLgt = 0;
  private int maxLgt = 0;
  private int vrsOfs = 0;
  private int vrsLgt = 0;
  private byte flags[] = null;

  public DdDirMensagem(Class pobjectClass
                            , String pflags
                            , int pminLgt
                            , int pmaxLgt
                            , int pvrsOfs
                            , int pvrsLgt)
  {
    objectClass = pobjectClass;
    name = objectClass.getName();
    // Keeps only the part after the last dot, so a.b.Msg becomes Msg; a name with no dot stays
    // whole.
    name = name.substring(name.lastIndexOf('.') + 1);
    minLgt = pminLgt;
    maxLgt = pmaxLgt;
    vrsOfs = pvrsOfs;
    vrsLgt = pvrsLgt;
    flags = pflags.getBytes();
  }

  public int getMaxLgt() { return maxLgt; }

  public int getMinLgt() { return minLgt; }

  public String getName() { return name; }

  public int getVrsLgt() { return vrsLgt; }

  public int getVrsOfs() { return vrsOfs; }

  public void setMaxLgt(int pmaxLgt)
  {
    maxLgt = pmaxLgt;
  }

  public void setMinLgt(int pminLgt)
  {
    minLgt = pminLgt;
  }

  public void setName(String pname)
  {
    name = pname;
  }

  public void setVrsLgt(int pvrsLgt)
  {
    vrsLgt = pvrsLgt;
  }

  public void setVrsOfs(int pvrsOfs)
  {
    vrsOfs = pvrsOfs;
  }

  public Class getObjectClass() { return objectClass; }

  public byte[] getMessageFlags() { return flags; }

  public byte getMessageFlag(int ndx) { return flags[ndx]; }
}

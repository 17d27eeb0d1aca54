/*
 * Builds a message whose field list grows at run time. Each add overload creates a new field of
 * the same kind and size as a source field, under a new name, and hands it to the inherited add;
 * addIfElem keeps the element list, rejects duplicate names and clears the cached element array.
 * After fields are added, setBuffer must be called to give the message a buffer of the new total
 * length, keeping the bytes already held. getDynMessageFactory rebuilds a fixed message layout as
 * a DynMessage, recursing into nested messages.
 */
package sibs.deswin.lib.ddf;

import java.util.ArrayList;

/**
 * DynMessage class enables the implementation of dynamic messages
 * by means of sequential incremental field addition.
 */

public class DynMessage extends Mensagem
{

    private static final long serialVersionUID = 1L;

    private String msgName;

    private ArrayList list;

    protected DynMessage()
    {
    }

    public DynMessage(String name)
    {
        // The list must exist before any field is added, since addIfElem and prvGetElements read
        // it directly.
        list = new ArrayList();
        this.msgName = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see sibs.deswin.lib.ddf.Mensagem#setName(java.lang.String)
     */
    @Override
    public void setName(String name)
    {
        this.msgName = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see sibs.deswin.lib.ddf.Mensagem#cloneMsg()
     */
    @Override
    public Mensagem cloneMsg() throws Exception
    {
        // Dynamic messages cannot be cloned, so callers of cloneMsg always get
        // CloneNotSupportedException.
        throw new CloneNotSupportedException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see sibs.deswin.lib.ddf.Mensagem#getName()
     */
    @Override
    public String getName()
    {
        return msgName;
    }

    /**
     * Only the source length is copied, not its content; the returned field is the one to set
     * values on once setBuffer has run.
     */
    public DdFieldBase add(DdFieldBase srcdd, String newFieldName)
    {
        DdFieldBase newdd = new DdFieldBase(srcdd.getLength());
        newdd.setName(newFieldName);
        add(newdd);
        return newdd;
    }

    public DdFieldNumerico add(DdFieldNumerico srcdd, String newFieldName)
    {
        // Numeric copies keep both the length and the number of decimals of the source.
        DdFieldNumerico newdd = new DdFieldNumerico(srcdd.getLength(), srcdd
                .getDecimals());
        newdd.setName(newFieldName);
        add(newdd);
        return newdd;
    }

    public DdFieldDate add(DdFieldDate srcdd, String newFieldName)
    {
        // Date and time copies use the no-argument constructor, so the source field only selects
        // this overload and lends nothing else.
        DdFieldDate newdd = new DdFieldDate();
        newdd.setName(newFieldName);
        add(newdd);
        return newdd;
    }

    public DdFieldTime add(DdFieldTime srcdd, String newFieldName)
    {
        DdFieldTime newdd = new DdFieldTime();
        newdd.setName(newFieldName);
        add(newdd);
        return newdd;
    }

    public DdFieldDateTime add(DdFieldDateTime srcdd, String newFieldName)
    {
        // Date-time copies keep the source length, which can vary (the demo below uses 14).
        DdFieldDateTime newdd = new DdFieldDateTime(srcdd.getLength());
        newdd.setName(newFieldName);
        add(newdd);
        return newdd;
    }

    @Override
    protected void addIfElem(IfElement ie)
    {
        // A linear scan compares names with case-sensitive equals, so "Hoje" and "HOJE" can both
        // be added.
        String theName = ie.getName();
        int size = list.size();
        IfElement aux = null;
        for (int i = 0; i < size; i++)
        {
            aux = (IfElement) list.get(i);
            if (theName.equals(aux.getName()))
            {
                throw (new ArrayStoreException("DupField:" + theName));
            }
        }
        list.add(ie);
        // Drops the inherited msgElements array, which may still hold the element list from before
        // this addition.
        msgElements = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see sibs.deswin.lib.ddf.Mensagem#prvGetElements()
     */
    @Override
    protected IfElement[] prvGetElements()
    {
        return ((IfElement[]) list.toArray(new IfElement[list.size()]));
    }

    /*
     * (non-Javadoc)
     * 
     * @see sibs.deswin.lib.ddf.Mensagem#setBuffer()
     */
    @Override
    public void setBuffer() throws Exception
    {
        // Allocates a buffer sized to the current total length; with no buffer yet, initField
        // fills it, otherwise the old bytes at this message's offset are copied over, up to the
        // shorter of the two lengths. Example: old buffer 10 bytes at offset 0, new length 24, so
        // 10 bytes are copied.
        int lgt = getFieldLength();
        byte[] aux = new byte[lgt];
        if (null == dataBuffer)
        {
            initField(aux, 0);
        }
        else
        {
            int lgtToCopy = dataBuffer.length - getOffset();
            if (lgtToCopy < lgt)
                lgt = lgtToCopy;
            System.arraycopy(dataBuffer, getOffset(), aux, 0, lgt);
            setBuffer(aux, 0);
        }
    }

    /**
     * Retrieve a Dynamic message instance from a "Static" one.
     */
    public static final DynMessage getDynMessageFactory(Mensagem msg,
            String name) throws Exception
    {
        // Walks the source elements in order, copying each one under its own name into the new
        // message.
        DynMessage aux = new DynMessage(name);
        IfElement[] arr = msg.getElements();
        for (int i = 0; i < arr.length; i++)
        {
            if (arr[i].isMensagem())
            {
                Mensagem dynmsg = getDynMessageFactory((Mensagem) arr[i],
                        arr[i].getName());
                // The nested copy is wrapped with the source's maximum occurrences and, except for
                // the first element, the field of aux named like the element just before it.
                dynmsg = newMensagem(dynmsg,
                        ((Mensagem) arr[i]).getMaxOcorrencias(), i > 0 ? aux.getField(arr[i-1].getName()) : null);
                aux.add(dynmsg);
            }
            else if (arr[i] instanceof DdFieldDate) aux.add((DdFieldDate) arr[i], arr[i].getName());
            else if (arr[i] instanceof DdFieldTime) aux.add((DdFieldTime) arr[i], arr[i].getName());
            else if (arr[i] instanceof DdFieldDateTime) aux.add((DdFieldDateTime) arr[i], arr[i].getName());
            else if (arr[i] instanceof DdFieldNumerico) aux.add((DdFieldNumerico) arr[i], arr[i].getName());
            else
            {
                // Any element not matched above is copied as a plain DdFieldBase, keeping only its
                // length.
                aux.add((DdFieldBase) arr[i], arr[i].getName());
            }
        }
        return aux;
    }

    /**
     * Retrieve a Dynamic message instance from a "Static" one.
     */

    public static final DynMessage getDynMessageFactory(Mensagem msg)
            throws Exception
    {
        // The default name is the source name prefixed with "D".
        return getDynMessageFactory(msg, "D" + msg.getName());
    }

    public static void main(String[] args)
    {
        try
        {
            DynMessage dm = new DynMessage("TESTE");
            DdFieldDate date = new DdFieldDate();
            date.setName("HOJE");
            DdFieldTime time = new DdFieldTime();
            time.setName("AGORA");
            DdFieldDateTime datetime = new DdFieldDateTime(14);
            datetime.setName("AQUIAGORA");
            dm.add(date);
            dm.add(time);
            // setBuffer must run after the fields are added and before any value is set on them.
            dm.setBuffer();
            date.set("2008-08-28");
            System.out.println(date.toGui("9999/99/99"));
            time.set("19.41");
            dm.debugMsg();
            dm.add(datetime);
            // A field added after setBuffer needs a second setBuffer call; the earlier date and
            // time values are carried over by the copy.
            dm.setBuffer();
            datetime.set("2008-08-28-19.41.10");
            dm.debugMsg();
            dm.transfer(dm);
            dm.debugMsg();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

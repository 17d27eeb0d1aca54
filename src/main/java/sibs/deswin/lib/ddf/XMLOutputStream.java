/*
 * Streams XML built from Mensagem objects to an OutputStream, wrapping the message output in an
 * optional root tag and a stack of wrapper tags opened by hand. A caller uses begin or begin(tag)
 * to write the XML header, then openTag, toXML and closeTag in nesting order, and finally end,
 * which closes every wrapper tag still open and then the root. XMLUtil renders the message markup
 * into a StringBuffer, which is then copied to the stream. Tag lines are indented four spaces per
 * open level. The static toXML overloads ignore instance state and write a header plus one
 * message.
 */
package sibs.deswin.lib.ddf;

import java.io.OutputStream;
import java.util.Vector;

public class XMLOutputStream {

    /**
     * Shared by every instance: when true, writeln emits no CR LF after a line, although
     * indentation is still written.
     */
    private static boolean singleLine = false;
    private static byte[] CRLF = new byte[2];
    static {
        CRLF[0] = (byte)13; // CR
        CRLF[1] = (byte)10; // LF
    }

    private OutputStream ost = null;
    /**
     * Root tag name set by begin(tag); it is null after begin(), and end then writes no closing
     * root tag.
     */
    private String tag = null;
    /**
     * Names of the wrapper tags currently open, oldest first; its size is the current nesting
     * depth used for indentation.
     */
    private Vector vtags = null;

    public XMLOutputStream(OutputStream ost){
        this.ost = ost;
        vtags = new Vector();
    }

    public void begin() throws Exception {
        tag = null;
        headerXML(ost);
    }

    public static void setOneLineXML(boolean bol){
        singleLine = bol;
    }

    public void begin(String tag) throws Exception {
        this.tag = tag;
        headerXML(ost);
        writeln(ost, new StringBuffer().append("<").
             append(tag.toUpperCase()).append(">").toString());
    }

    public void openTag(String tag) throws Exception {
        // Matching is by exact name, so a name already on the stack cannot be opened again inside
        // itself.
        if(vtags.contains(tag))throw new Exception("This tag is allready open !");
        vtags.addElement(tag);
        StringBuffer _sbf = new StringBuffer();
        // Indentation uses the depth after the push, so the first wrapper gets one level (four
        // spaces).
        XMLUtil.identField(_sbf, vtags.size());
        write(ost, _sbf.toString());
        writeln(ost, new StringBuffer().append("<").append(tag.toUpperCase()).
                append(">").toString());
    }

    public void closeTag(String tag) throws Exception {
        if(!vtags.contains(tag))throw new Exception("Cannot close a tag that has not been opened !");
        String itag = null;
        // Pops from the innermost tag outward, writing a closing tag for each, until the named tag
        // is closed; e.g. with A, B, C open, closeTag(B) closes C then B and leaves A open.
        int i = vtags.size();
        while(i > 0){
            itag = (String)vtags.elementAt(--i);
            StringBuffer sbf = new StringBuffer();
            // Depth is read before the removal below, so each closing tag lines up with its
            // opening tag.
            XMLUtil.identField(sbf, vtags.size());
            write(ost, sbf.toString());
            writeln(ost, new StringBuffer().append("</").
                    append(itag.toUpperCase()).append(">").toString());
            vtags.removeElement(itag);
            if(itag.equalsIgnoreCase(tag))break;
        }
    }

    public void toXML(Mensagem msg) throws Exception{
        int ident;
        // The message root goes one level deeper than the innermost open wrapper; with none open,
        // that is level 1.
        if(vtags.isEmpty())ident = 1;
        else ident = vtags.size()+1;
        if(null != tag)toXML(msg, (ident++), XMLUtil.NO_MOD);
        else toXML(msg, ident, XMLUtil.NO_MOD);
    }

    public void end() throws Exception{
        // Closing the first tag opened pops the whole stack.
        if(!vtags.isEmpty())closeTag((String)vtags.elementAt(0));
        if(null != tag){
            writeln(ost, new StringBuffer().append("</").append(tag.toUpperCase()).
                      append(">").toString());
        }
    }

    public void toXML(Mensagem msg, int mod) throws Exception{
        // Indent 1 places the message under the root tag; without a root it starts at column 0.
        if(null != tag)toXML(msg, 1, mod);
        else toXML(msg, 0, mod);
    }

    private void toXML(Mensagem msg, int ident, int mod) throws Exception{
        XMLOutputStream.toXML(ost, msg, ident, mod);
    }

    public static void toXML(OutputStream ost, Mensagem msg) throws Exception{
        toXML(ost, msg, true);
    }

    public static void toXML(OutputStream ost, Mensagem msg, boolean hdr, int mod)
    throws Exception{
        if(hdr)headerXML(ost);
        toXML(ost, msg, 0, mod);
    }

    public static void toXML(OutputStream ost, Mensagem msg, boolean hdr)
    throws Exception{
        toXML(ost, msg, hdr, XMLUtil.NO_MOD);
    }

    public static void toXML(OutputStream ost, Mensagem msg,int mod)
    throws Exception{
        toXML(ost, msg, true, mod);
    }

    public void write(String str) throws Exception{
        write(ost, str);
    }

    public void writeln(String str) throws Exception{
        writeln(ost, str);
    }

    private static void toXML(OutputStream ost, Mensagem msg, int ident, int mod)
    throws Exception {
        StringBuffer sbf = new StringBuffer();
        XMLUtil.toXML(msg, sbf, ident, mod);
        write(ost, sbf.toString());
    }

    private static void headerXML(OutputStream ost) throws Exception {
        writeln(ost, XMLUtil.HEADER_XML);
    }

    private static void write(OutputStream ost, String str)
    throws Exception{
        // This getBytes overload keeps only the low eight bits of each char, one byte per char.
        byte[] bt = new byte[str.length()];
        str.getBytes(0, str.length(), bt, 0);
        ost.write(bt);
    }

    private static void writeln(OutputStream ost, String str)
    throws Exception{
        byte[] bt = new byte[str.length()];
        str.getBytes(0, str.length(), bt, 0);
        ost.write(bt);
        if(!singleLine)ost.write(CRLF);
    }
}

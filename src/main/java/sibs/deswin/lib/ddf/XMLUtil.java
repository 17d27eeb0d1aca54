/*
 * Renders a Mensagem tree as XML text in a StringBuffer. The recursive toXML walks a message's
 * elements. Nested messages become child elements, emitted once per occurrence. Each field
 * occurrence is placed according to its modifier: as a child element, as an attribute of the
 * parent's opening tag, as bare text, as a dotted hex dump, or not at all. The mod argument
 * selects how values are formatted, and VLD_MOD also drops all line breaks and indentation to give
 * compact output. A message whose fields and nested occurrences are all empty produces no markup.
 */
package sibs.deswin.lib.ddf;

import sibs.deswin.lib.strutil.StrUtil;

public class XMLUtil {
    
    private static final String OPENSTAG     = "<";
    private static final String CLOSETAG     = "</";
    private static final String FINALTAG     = ">";
    private static final String CR_LF     = "\r\n";
    
    public static final String HEADER_XML  = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    
    /**
     * Values for mod: NO_MOD writes trimmed display text with line breaks and indentation; VLD_MOD
     * escapes that text and writes everything on one line; any other value writes each field's
     * toString untrimmed, laid out as for NO_MOD.
     */
    public static final int NO_MOD         = 0x00;
    public static final int VLD_MOD        = 0x02;
    
    public static String getXML(Mensagem msg){
        try{
            // On any exception, the stack trace is printed and null is returned in place of a
            // partial document.
            return toXML(msg).toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
    public static StringBuffer toXML(Mensagem msg) throws Exception{
        return toXML(msg, XMLUtil.NO_MOD);
    }
    
    public static StringBuffer toXML(Mensagem msg, int mod) throws Exception{
        StringBuffer sbf = new StringBuffer();
        sbf.append(HEADER_XML);
        // The header is separated from the root element only when line breaks are in use.
        if(VLD_MOD != mod)sbf.append(CR_LF);
        toXML(msg, sbf, 0, mod);
        return sbf;
    }
    
    public static void toXML(Mensagem msg, StringBuffer sbf, int ident, int mod)
    throws Exception{
        // This check runs before anything is written, so an all-empty subtree leaves sbf
        // untouched.
        if(isEmpty(msg)) return;
        if(VLD_MOD != mod)identField(sbf, ident);
        begName(msg.getName(), sbf, mod);
        IfElement[] ie = msg.getElements();
        IfElement e = null;
        for(int i=0; i<ie.length; i++){
            e = ie[i];
            if(e instanceof Mensagem){
                // A repeated nested message becomes sibling elements, one per occurrence, each
                // rendered after that occurrence is selected; zero occurrences emit nothing.
                if(e.getNumOcorrencias() > 1){
                    for(int j=0; j<e.getNumOcorrencias(); j++){
                        ((Mensagem)e).setOcorrencia(j);
                        toXML((Mensagem)e, sbf, ident+1, mod);
                    }
                }else if(e.getNumOcorrencias() > 0){
                    // If selecting the single occurrence fails, the failure is ignored and the
                    // message is rendered in its current state.
                    try{
                        ((Mensagem)e).setOcorrencia(0);
                    }catch(Exception ex){}
                    toXML((Mensagem)e, sbf, ident+1, mod);
                }
            }else{
                DdFieldBase dd = (DdFieldBase)e;
                // A field with zero length is skipped for every occurrence.
                if(dd.getLength() <= 0) continue;
                int noc = dd.getNumOcorrencias();
                for(int j=0; j<noc; j++){
                    dd.setOcorrencia(j);
                	// The modifier is read after each occurrence is selected, so it can differ
                	// between occurrences.
                	int mdf = dd.getModifier();
                	switch(mdf){
                		case 16: {
                			// Inserts the field as an attribute before the closing '>' of the opening tag
                			int lgt = sbf.length();
                			StringBuffer aux = new StringBuffer();
                			aux.append(' ' + e.getName());
                			aux.append("=\"");
                			fieldValue((DdFieldBase)e, aux, mod);
                			aux.append('\"');
                			// Relies on the parent's opening tag being the last text in sbf. With
                			// line breaks it ends in '>' CR LF, so lgt-3 is the index of '>'; e.g.
                			// '<MSG>\r\n' has length 7, the attribute goes in at index 4, and the
                			// result is '<MSG a="v">\r\n'.
                			sbf.insert(VLD_MOD != mod ? lgt-3 : lgt-1, aux);
                			break;
                		}
                		// Modifier 64 outputs nothing for the field.
                		case 64: {
                			break;
                		}
                		case 0:
                		case DdFieldBase.EBC:
                		case DdFieldBase.BCD: {
                			addField(sbf, e, ident, mod);
                			break;
                		}
                		case 8: {
                			// Modifier 8 emits the element only when the field is not empty,
                			// whereas the cases above emit it even when empty.
                			if(!e.isEmpty()) addField(sbf, e, ident, mod);
                			break;
                		}
                		case DdFieldBase.BIN: {
                			addHexaField(sbf, e, ident, mod);
                			break;
                		}
                		case 32: {
                			// Modifier 32 appends the bare value with no tag, indentation or line
                			// break, directly after whatever precedes it.
                			fieldValue((DdFieldBase)e, sbf, mod);
                			break;
                		}
                		default: {
                			// Any other modifier behaves like 8.
                			if(e.isEmpty()) break;
                			addField(sbf, e, ident, mod);
                		}
                	}
                }
            }
        }
        // The closing tag shares the indentation of the opening tag.
        if(VLD_MOD != mod)identField(sbf, ident);
        endName(msg.getName(), sbf, mod);
    }
    
    private static void addHexaField(StringBuffer sbf, IfElement ie, int ident, int mod){
    	identField(sbf, ident+1);
    	sbf.append(OPENSTAG).append(ie.getName()).append(FINALTAG);
    	int ofs = ie.getOffset();
    	int lgt = ie.getLength();
    	byte[] buf = ie.getBuffer();
    	// Each byte from the offset, for length bytes, becomes two uppercase hex digits, and the
    	// pairs are separated by dots; e.g. bytes 0x0A, 0xFF give '0A.FF'.
    	for(int i = ofs; i<ofs+lgt; i++){
    		if(i>ofs)sbf.append('.');
    		// Masking to 0..255 stops negative bytes from being sign-extended before the nibble
    		// split.
    		int chr = 0x0000 | ((int)buf[i] & 0x00FF);
    		sbf.append(Character.toUpperCase(Character.forDigit(chr >> 4, 0x10)));
    		sbf.append(Character.toUpperCase(Character.forDigit(chr & 0xF, 0x10)));
    	}
    	sbf.append(CLOSETAG).append(ie.getName()).append(FINALTAG);
    	if(VLD_MOD != mod)sbf.append(CR_LF);
    }

    private static void addField(StringBuffer sbf, IfElement e, int ident, int mod){
        // Fields sit one level deeper than their parent message.
        identField(sbf, ident+1);
        sbf.append(OPENSTAG).append(e.getName()).append(FINALTAG);
        fieldValue((DdFieldBase)e, sbf, mod);
        sbf.append(CLOSETAG).append(e.getName()).append(FINALTAG);
        if(VLD_MOD != mod)sbf.append(CR_LF);
    }
    
    public static void begName(String name, StringBuffer sbf, int mod){
        sbf.append(OPENSTAG).append(name).append(FINALTAG);
        if(VLD_MOD != mod)sbf.append(CR_LF);
    }
    
    public static void endName(String name, StringBuffer sbf, int mod){
        sbf.append(CLOSETAG).append(name).append(FINALTAG);
        if(VLD_MOD != mod)sbf.append(CR_LF);
    }
    
    public static void fieldValue(DdFieldBase dd, StringBuffer sbf, int mod){
        switch(mod){
            case NO_MOD:
                sbf.append(dd.toGui().trim());
                break;
            case VLD_MOD:
                sbf.append(vldChars(dd.toGui().trim()));
                break;
            default:
                sbf.append(dd.toString());
                break;
        }
    }
    
    public static void identField(StringBuffer sbf, int ident){
        // Adds four spaces per level; zero or negative levels add nothing.
        for(;ident > 0; ident--) sbf.append("    ");
    }
    
    public static String vldChars(String str) {
        StringBuffer sb = new StringBuffer();
        // Apostrophe and backtick both map to the same entity; e.g. a<b&'c becomes
        // a&lt;b&amp;&#8216;c.
        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) {
                case '<'	:
                    sb.append("&lt;");
                    break;
                case '>'	:
                    sb.append("&gt;");
                    break;
                case '&'	:
                    sb.append("&amp;");
                    break;
                case '"'	:
                    sb.append("&quot;");
                    break;
                case '\'' :
                case '`'	:
                    sb.append("&#8216;");
                    break;
                case '\u00b4'	:
                    sb.append("&#8217;");
                    break;
                case '^'	:
                    sb.append("&#710;");
                    break;
                case '~'	:
                    sb.append("&#732;");
                    break;
                default		:
                    sb.append(str.charAt(i));
                    break;
            }
        }
        return sb.toString();
    }
    
    private static boolean isEmpty(Mensagem tds){
        IfElement[] ie = tds.getElements();
        for(int i=0; i<ie.length; i++){
            if(ie[i].isMensagem()){
                // Every occurrence of a nested message is tested; a failure to select one is
                // ignored and the message is tested in its current state.
                for(int j=0; j<ie[i].getNumOcorrencias(); j++){
                    try{
                        ((Mensagem)ie[i]).setOcorrencia(j);
                    }catch(Exception e){}
                    if(!isEmpty((Mensagem)ie[i]))return false;
                }
            }else{
                if(!ie[i].isEmpty()) return false;
            }
        }
        return true;
    }
    
    public static void main(String[] args){
        try{
            Mensagem m = Mensagem.newMensagem(args[0]);
            // Fills the message buffer with '0' characters up to the message's length, then prints
            // the output of toXML and then of getXML.
            m.setBuffer(StrUtil.strFill('0', m.getLength()));
            System.out.println(toXML(m));
            System.out.println(getXML(m));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
}

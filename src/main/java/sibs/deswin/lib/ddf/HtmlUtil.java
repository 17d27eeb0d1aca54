/*
 * Writes HTML fragments, either straight to a PrintWriter or returned as strings, for forms,
 * buttons, check boxes, radio buttons, selects, text and hidden inputs, and table cells. Field
 * helpers take the name, length, decimals and text of a DdFieldBase; field values pass through
 * htmlChars escaping, except in getHRefParameter and cMontNoTD, while names, captions, scripts and
 * option markup are written as given. hiddenMessage and hRefMessage walk the elements of a
 * Mensagem, recursing into nested messages once per occurrence and writing one fragment per plain
 * field.
 */
package sibs.deswin.lib.ddf;

import java.io.PrintWriter;

public class HtmlUtil
{

    //
    //  /td
    //
    public static void tdEnd(PrintWriter _out)
    {
        _out.println("</td>");
    }

    //
    //	/td/tr
    //
    public static void tdTrEnd(PrintWriter _out)
    {
        _out.println("</td></tr>");
    }

    //
    //	/tr
    //
    public static void trEnd(PrintWriter _out)
    {
        _out.println("</tr>");
    }


    public static void tdTrTableEnd(PrintWriter _out)
    {
        _out.println("</td></tr></table>");
    }

    public static void tdTrTableEndBr(PrintWriter _out)
    {
        _out.println("</td></tr></table><br>");
    }

    public static void tableEnd(PrintWriter _out)
    {
        _out.println("</table>");
    }

    /**
     * Passes a null onSubmit, so no onSubmit attribute is written.
     */
    public static void begForm(PrintWriter _out, String _name, String _action)
    {
	    begForm(_out, _name, _action, null);
    }

    public static void begForm(PrintWriter _out, String _name,
            String _action, String _onSubmit )
    {
        // Each print closes the quote of the attribute before it and the final println closes the
        // last one; begForm(out, "f", "/a") writes <form name='f' method='POST' action='/a'>.
        _out.print("<form name='");
        _out.print(_name);
        _out.print("' method='POST' action='");
        _out.print(_action);

	    if ( null != _onSubmit )
	    {
	      _out.print("' onSubmit='");
	      _out.print(_onSubmit);
	    }

        _out.println("'>");
    }

    public static void endForm(PrintWriter _out)
    {
        _out.println("</form>");
    }

    public static void resetButton(PrintWriter _out)
    {
        // Unlike the captioned overload this one ends with println and uses the fixed caption
        // "Limpar".
        _out.println("<input type='reset' value='Limpar'>");
    }

    public static void resetButton(PrintWriter _out, String caption)
    {
        _out.print("<input type='reset' value='");
        _out.print(caption);
        _out.print("'>");
    }

    public static void submitButton(PrintWriter _out, String caption)
    {
        // All submit buttons share the name ChoiceButton, so the posted value is the caption of
        // the button pressed.
        _out.print("<input type=submit name='ChoiceButton' value='");
        _out.print(caption);
        _out.print("'>");
    }

    public static void submitButton(PrintWriter _out, String caption, String click)
    {
        _out.print("<input type=submit name='ChoiceButton' value='");
        _out.print(caption);
        _out.print("' onClick='");
        _out.print(click);
        // The double-click handler returns false, separate from any onClick script.
        _out.print("' onDblClick='return(false)'>");
    }

    public static void checkBox(PrintWriter _out, DdFieldBase f,
                                String _msg, boolean ckd)
    {
        // The field name becomes the input name; the message text follows the input, unescaped.
        _out.print("<input type='CHECKBOX' name='");
        _out.print(f.getName());

        if (ckd)
        {
            _out.println("' CHECKED>");
        }
        else
        {
            _out.println("'>");
        }

        _out.print(_msg);
    }

    public static void checkBox(PrintWriter _out, String name,
                                String _msg, boolean ckd)
    {
        _out.print("<input type='CHECKBOX' name='");
        _out.print(name);

        if (ckd)
        {
            _out.println("' CHECKED>");
        }
        else
        {
            _out.println("'>");
        }
        _out.print(_msg);
    }

    public static void checkBox(PrintWriter _out, String name,
                                String _msg, boolean ckd, boolean locked)
    {
        // Passes a null value, so no value attribute is written.
        checkBox(_out,name,_msg,null,ckd,locked);
    }

    public static void checkBox(PrintWriter _out, String name, String _msg,
                                String value, boolean ckd, boolean locked)
    {
        _out.print("<input type='CHECKBOX' name='");
        _out.print(name);

        // DISABLED sits after the closing quote of the name; browsers do not submit disabled
        // controls.
        if (locked)
            _out.print("' DISABLED");
        else
            _out.print("'");

        if (null != value)
        {
            _out.print(" value='");
            _out.print(value);
            _out.print("'");
        }

        if (ckd)
        {
            _out.println(" CHECKED>");
        }
        else
        {
            _out.println(">");
        }
        _out.print(_msg);
    }

    /**
     * Each nested message is written once per occurrence, after selecting that occurrence; zero
     * occurrences write nothing, and a failing setOcorrencia is ignored, so that pass uses
     * whatever occurrence was current.
     */
    public static void hiddenMessage(PrintWriter out, Mensagem m)
                                                    throws Exception
    {
        DdFieldBase f = null;
        IfElement[] ie = m.getElements();
        for (int i = 0; i < ie.length; i++)
        {
            if (ie[i] instanceof Mensagem)
            {
                int oc = ie[i].getNumOcorrencias();
                if (oc > 0)
                {
                    for (int l = 0; l < oc; l++)
                    {
                        try
                        {
                            ((Mensagem) ie[i]).setOcorrencia(l);
                        } 
                        catch (Exception e)
                        {
                        }
                        hiddenMessage(out, (Mensagem) ie[i]);
                    }
                }
            }
            else
            {
                // Plain fields are fetched from the message by name rather than cast from the
                // element.
                f = m.getField(ie[i].getName());
                hiddenField(out, f);
            }
        }
    }

    /**
     * Writes only the direct fields of m; nested messages are skipped entirely.
     */
    public static void hiddenMessageFields(PrintWriter out, Mensagem m)
                                                    throws Exception
    {
        DdFieldBase f = null;
        IfElement[] ie = m.getElements();
        for (int i = 0; i < ie.length; i++)
        {
            if (!(ie[i] instanceof Mensagem))
            {
                f = m.getField(ie[i].getName());
                hiddenField(out, f);
            }
        }
    }

    //
    //  valor escapado para HTML (texto ou atributo entre aspas)
    //
    private static String htmlChars(String str)
    {
        // Escapes the five HTML-sensitive characters, so a<b & 'c' becomes a&lt;b &amp;
        // &#39;c&#39;; the result is valid both as text and inside quoted attributes.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            switch (c)
            {
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '&':  sb.append("&amp;");  break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);        break;
            }
        }
        return sb.toString();
    }

    /**
     * The value is the trimmed GUI form of the field, escaped; the name is written unescaped
     * inside double quotes.
     */
    public static String getHiddenField(DdFieldBase f)
    {
        StringBuffer sbf = new StringBuffer();
        sbf.append("<input type='hidden' name=\"");
        sbf.append(f.getName());
        sbf.append("\" value=\"");
        sbf.append(htmlChars(f.toGui().trim()));
        sbf.append("\">");
        return sbf.toString();
    }

    public static void hiddenField(PrintWriter _out, DdFieldBase f)
    {
        _out.println(getHiddenField(f));
    }

    public static void hiddenField(PrintWriter _out, String _name,
                                   String _value)
    {
        _out.print("<input type='hidden' name=\"");
        _out.print(_name);
        _out.print("\" value=\"");
        _out.print(htmlChars(_value));
        _out.println("\">");
    }

    /**
     * Same as getHiddenField except the GUI value is not trimmed, so padding survives the round
     * trip.
     */
    public static String getHiddenFieldGui(DdFieldBase f)
    {
        StringBuffer sbf = new StringBuffer();
        sbf.append("<input type='hidden'  name=\"");
        sbf.append(f.getName());
        sbf.append("\" value=\"");
        sbf.append(htmlChars(f.toGui()));
        sbf.append("\">");
        return sbf.toString();
    }

    public static void hiddenFieldGui(PrintWriter _out, DdFieldBase f)
    {
        _out.println(getHiddenFieldGui( f ));
    }

    public static String getiTextNoTD(DdFieldBase f, String script)
    {
	    return getiTextNoTD(f,script,true);
    } 
    
    /**
     * maxlength is the field length plus one when it has decimals, leaving room for the separator,
     * and size is the same number capped at 50; length 9 with 2 decimals gives maxlength 10 and
     * size 10, length 80 gives maxlength 80 and size 50.
     */
    public static String getiTextNoTD(DdFieldBase f, String script,boolean _upd)
    {
        StringBuffer sbf = new StringBuffer();

        int lgt = f.getLength();
        int dec = f.getDecimals();
        if (dec > 0)
            lgt++;

        sbf.append("<input name=\"");
        sbf.append(f.getName());
        sbf.append("\" maxlength=\"");

        sbf.append(lgt);
        sbf.append("\" size=\"");

        if (lgt > 50)
            lgt = 50;

        sbf.append(lgt);
        sbf.append("\" value=\"");

        // An empty field leaves the value attribute empty.
        if ( !f.isEmpty())
        {
            sbf.append(htmlChars(f.toGui().trim()));
        }

	    if ( _upd )
	    {
		    if ( null != script )
		    {
			    // The script text is placed raw after the value, so it must already be valid
			    // attribute markup.
			    sbf.append("\" "+script+">");
		    }
		    else
		    {
			    sbf.append("\">");
		    }
	    }
	    else
	    {
			    // A read-only input is DISABLED and ignores any script.
			    sbf.append("\" DISABLED>");
	    }

        return sbf.toString();
    }


    public static String getiTextNoTD(DdFieldBase f)
    {
	    return getiTextNoTD(f,null);
    }

    public static String getiTextNoTD(DdFieldBase f, boolean _upd)
    {
	    return getiTextNoTD(f,null,_upd);
    }

    public static String getiPswdNoTD(DdFieldBase f)
    {
        StringBuffer sbf = new StringBuffer();
        // Same length rule as text inputs but size is not capped.
        int lgt = f.getLength();
        if (f.getDecimals() > 0) lgt++;
        sbf.append("<input type=\"password\" name=\"");
        sbf.append(f.getName());
        sbf.append("\" size=\"");
        sbf.append(lgt);
        sbf.append("\" maxlength=\"");
        sbf.append(lgt);
        sbf.append("\" value=\"");
        sbf.append(htmlChars(f.toGui().trim()));
        sbf.append("\">");
        return sbf.toString();
    }

    //
    //	<input type="password"
    //
    public static void iPswdNoTD(PrintWriter _out, DdFieldBase f)
    {
        _out.println(getiPswdNoTD (f));
    }

    //
    //	<input
    //
    public static void iTextNoTD(PrintWriter _out, DdFieldBase f, boolean _upd)
    {
        _out.println(getiTextNoTD(f,null,_upd));
    }
    //
    //	<input
    //
    public static void iTextNoTD(PrintWriter _out, DdFieldBase f)
    {
        _out.println(getiTextNoTD(f,null,true));
    }

    //
    //	<input
    //
    public static void iTextNoTD(PrintWriter _out, DdFieldBase f, String script)
    {
        _out.println(getiTextNoTD(f,script));
    }


    //
    //	<input
    //
    public static void iTextNoTDMask(PrintWriter _out, DdFieldBase f, String mask)
    {
        StringBuffer sbf = new StringBuffer();

        // Sized like getiTextNoTD, but the value is always written, formatted with the given mask.
        int lgt = f.getLength();
        int dec = f.getDecimals();
        if (dec > 0)
            lgt++;

        sbf.append("<input name=\"");
        sbf.append(f.getName());
        sbf.append("\" maxlength=\"");

        sbf.append(lgt);
        sbf.append("\" size=\"");

        if (lgt > 50)
            lgt = 50;

        sbf.append(lgt);
        sbf.append("\" value=\"");

        sbf.append(htmlChars(f.toGui(mask).trim()));

        sbf.append("\">");

        _out.println(sbf.toString());
    }

    //
    //	Formatted amount followed by the currency suffix
    //
    public static void cMontNoTD(PrintWriter _out,
            DdFieldNumerico _amt, DdFieldBase _moe)
    {
        // Formats the amount with its legal format, then picks the suffix from the currency field
        // text: anything starting with "620" gets " Esc.", every other value " Eur.".
        _out.print(_amt.toGui(_amt.legalFormat()));

        if (_moe.toString().startsWith("620"))
        {
            _out.print(" Esc.");
        }
        else
        {
            _out.print(" Eur.");
        }
    }
    //
    //	<td>...</td>
    //
    public static void cTextTD(PrintWriter _out, DdFieldBase f)
    {
        _out.println("<td>");
        cTextNoTD(_out, f);
        _out.println("</td>");
    }

    public static void cTextNoTD(PrintWriter _out, DdFieldBase f)
    {
        // Fields without decimals show their raw text; fields with decimals use the GUI form so
        // the separator appears.
        if ( 0 == f.getDecimals())
            _out.println(htmlChars(f.toString()));
        else
            _out.println(htmlChars(f.toGui()));
    }


	    public static void cTextNoTD(PrintWriter _out,  DdFieldBase f, String pic )
    {
		_out.println(htmlChars(f.toGui( pic )));
    }

    //
    //	<input Name='...' maxlength='...' value='...'> or just the HTML value
    //      for a field, depending on upd flag.
    //
    public static String getFieldNoTD(DdFieldBase f, boolean upd)
    {
        StringBuffer sbf = new StringBuffer();
        String val = null;

        // Editable output is an input sized to length plus one with decimals, not capped;
        // otherwise only the escaped raw text is written.
        if (upd)
        {
            int lgt = f.getLength();
            if (f.getDecimals() > 0)
                lgt++;
            val = f.toGui();

            sbf.append("<input name=\"");
            sbf.append(f.getName());
            sbf.append("\" size=\"");
            sbf.append(lgt);
            sbf.append("\" maxlength=\"");
            sbf.append(lgt);
            sbf.append("\" value=\"");
            sbf.append(htmlChars(val.trim()));
            sbf.append("\">");
        }
        else
        {
            sbf.append(htmlChars(f.toString()));
        }

        return sbf.toString();
    }

    //
    //  <input Name='...' maxlength='...' value='...'> or just the HTML value
    //      for a field, depending on upd flag. Unlike getFieldNoTD, the input
    //      value is read with toString instead of toGui.
    //
    public static String getFieldNoTDString(DdFieldBase f, boolean upd)
    {
        StringBuffer sbf = new StringBuffer();
        String val = null;
        if (upd)
        {
            int lgt = f.getLength();
            if (f.getDecimals() > 0)
                lgt++;

            // The input value uses the raw text rather than the GUI form.
            val = f.toString();

            sbf.append("<input name=\"");
            sbf.append(f.getName());
            sbf.append("\" size=\"");
            sbf.append(lgt);
            sbf.append("\" maxlength=\"");
            sbf.append(lgt);
            sbf.append("\" value=\"");
            sbf.append(htmlChars(val.trim()));
            sbf.append("\">");
        }
        else
        {
            sbf.append(htmlChars(f.toString()));
        }

        return sbf.toString();
    }

    //
    //  <input Name='...' maxlength='...' value='...'> or just the HTML value
    //      for a field, depending on upd flag. The value is not trimmed, so
    //      maxlength and size take the full length of the field.
    //
    public static String getFieldNoTDStringNoTrim(DdFieldBase f, boolean upd)
    {
        StringBuffer sbf = new StringBuffer();
        String val = "";

        if (upd)
        {
            int lgt = f.getLength();
            if (f.getDecimals() > 0)
                lgt++;

            // An empty field yields an empty value instead of its raw padded text.
            if(!f.isEmpty())
                val = f.toString();

            sbf.append("<input name=\"");
            sbf.append(f.getName());
            sbf.append("\" size=\"");
            sbf.append(lgt);
            sbf.append("\" maxlength=\"");
            sbf.append(lgt);
            sbf.append("\" value=\"");
            sbf.append(htmlChars(val));
            sbf.append("\">");
        }
        else
        {
            sbf.append(htmlChars(f.toString()));
        }

        return sbf.toString();
    }



    /**
     * Like hiddenMessage, but a failing setOcorrencia is not caught and ends the walk with that
     * exception.
     */
    public static void hRefMessage(PrintWriter out, Mensagem m)
                                                    throws Exception
    {
        DdFieldBase f = null;
        IfElement[] ie = m.getElements();
        for (int i = 0; i < ie.length; i++)
        {
            if (ie[i] instanceof Mensagem)
            {
                int oc = ie[i].getNumOcorrencias();
                if (oc > 0)
                {
                    for (int l = 0; l < oc; l++)
                    {
                        ((Mensagem) ie[i]).setOcorrencia(l);
                        hRefMessage(out, (Mensagem) ie[i]);
                    }
                }
            }
            else
            {
                f = m.getField(ie[i].getName());
                out.print(getHRefParameter(f));
            }
        }
    }

    public static String getHRefParameter(DdFieldBase f)
    {
        StringBuffer sbf = new StringBuffer();

        // Name and trimmed GUI value are appended as they are, each pair prefixed by &, for
        // example &CONTA=123.
        sbf.append("&");
        sbf.append(f.getName());
        sbf.append("=");
        sbf.append(f.toGui().trim());

        return sbf.toString();
    }


    public static void radioButton(PrintWriter _out, DdFieldBase f,
                                   String value, String text, boolean b)
    {
        // Each radio button is wrapped in its own table cell and is CHECKED when b is true.
        _out.print("<td><input type='RADIO' name='");
        _out.print(f.getName());
        _out.print("' value='");
        _out.print(value);
        _out.print("' ");
        _out.print(b?"CHECKED":"");
        _out.print(">");
        _out.print(text);
        _out.println("</td>");
    }
    
    public static void multiRowUnlocked( PrintWriter _out, String name, String label,
    		String opt)
    {
    	// Delegates with the select enabled.
    	multiRowUnlocked(_out, name, false, label, opt);
    }
    

    public static void multiRowUnlocked(    PrintWriter _out, 
    										String name,
    										boolean disable,
    										String label,
                                            String opt)
    {
        // Writes a label cell and a cell holding a select whose option markup opt is inserted as
        // given.
        _out.print("<td align=left>");
        _out.print(label);
        _out.print("</td><td align=left><select name='");
        _out.print(name);
        if ( disable )
        	_out.print("' DISABLED>");
        else
            _out.print("'>");
        _out.print(opt);
        _out.println("</select></td>");
    }
}

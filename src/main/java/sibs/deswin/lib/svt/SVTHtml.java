package sibs.deswin.lib.svt;

import java.io.PrintWriter;
import java.io.StringWriter;

import sibs.deswin.lib.ddf.HtmlUtil;
import sibs.deswin.lib.ddf.Mensagem;

public class SVTHtml {

	/**
	 * Os campos da mensagem como parâmetros de uma ligação:
	 * &NOME=valor&NOME=valor...
	 */
	public static String hRefMsg(Mensagem m) throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);
		HtmlUtil.hRefMessage(out, m);
		out.flush();
		return sw.toString();
	}
}

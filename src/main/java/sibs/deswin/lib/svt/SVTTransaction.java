package sibs.deswin.lib.svt;

import javax.servlet.ServletConfig;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import sibs.deswin.lib.ddf.Mensagem;
import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.LogStream;

/**
 * Transacção executada pelo SVTServlet: recebe o pedido, a resposta e a
 * configuração do servlet, e a mensagem de entrada preenchida com os
 * parâmetros do pedido.
 */
public abstract class SVTTransaction {

	protected HttpServletRequest _svtReq = null;
	protected ServletResponse _svtRsp = null;
	protected ServletConfig _svtCfg = null;

	private Mensagem _inpMsg = null;
	private ILogStream _log = new LogStream();

	public SVTTransaction() {
	}

	public abstract void exec() throws Exception;

	public void setInputMessage(Mensagem msg) {
		_inpMsg = msg;
	}

	public Mensagem getInputMessage() {
		return _inpMsg;
	}

	public void setRequest(HttpServletRequest req) {
		_svtReq = req;
	}

	public void setResponse(ServletResponse rsp) {
		_svtRsp = rsp;
	}

	public void setConfig(ServletConfig cfg) {
		_svtCfg = cfg;
	}

	public void setLogStream(ILogStream log) {
		_log = log;
	}

	public ILogStream getLogStream() {
		return _log;
	}

	/** O URL do pedido, sem a query string: a base das ligações das páginas. */
	public String getRequestURL() {
		return _svtReq.getRequestURL().toString();
	}

	public void info(Mensagem msg) {
		_log.info(msg);
	}

	public void info(String msg) {
		_log.info(msg);
	}

	public void erro(Exception e) {
		_log.erro(e);
	}

	public void erro(Mensagem msg) {
		_log.erro(msg);
	}

	public void erro(String msg) {
		_log.erro(msg);
	}
}

package sibs.deswin.lib.svt;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sibs.deswin.lib.ddf.IfElement;
import sibs.deswin.lib.ddf.Mensagem;
import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.LogStream;

/**
 * Servlet que executa transacções: cada pedido é entregue à transacção
 * devolvida por getTransaction, com a mensagem de entrada preenchida com os
 * parâmetros do pedido (pelo nome dos campos).
 */
public abstract class SVTServlet extends HttpServlet {

	protected ILogStream _log = new LogStream();

	public abstract SVTTransaction getTransaction(HttpServletRequest request);

	/**
	 * Log em ficheiro em logs/<nome do servlet> (na directoria corrente).
	 * @param mode ILogStream SCREEN, FILE ou FILE_SCREEN
	 */
	public void createLogFile(int mode) {
		_log = new LogStream(new File("logs", getServletName()), mode);
		_log.setWriteFlush(true);
	}

	/** Regista o pedido e os seus parâmetros. */
	public void debug(HttpServletRequest request) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(request.getMethod()).append(' ').append(request.getRequestURI());
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			sbf.append(' ').append(name).append('=').append(request.getParameter(name));
		}
		_log.info("SVT", sbf.toString());
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		SVTTransaction trn = getTransaction(request);
		if (null == trn) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		try {
			trn.setLogStream(_log);
			trn.setRequest(request);
			trn.setResponse(response);
			trn.setConfig(getServletConfig());
			Mensagem msg = trn.getInputMessage();
			if (null != msg) {
				msg.setBuffer();
				IfElement[] ife = msg.getElements();
				for (int i = 0; i < ife.length; i++) {
					String val = request.getParameter(ife[i].getName());
					if (null != val) {
						ife[i].setValue(val);
					}
				}
			}
			trn.exec();
		} catch (Exception e) {
			_log.erro(e);
			throw new ServletException(e.toString());
		}
	}
}

/*
 * Servlet that builds at init one PRT session, shared by all requests, and attaches to it a client
 * made from the init parameters. Each GET or POST gets a new PrtHttpRequest bound to that session,
 * and destroy disconnects the session.
 */
package sibs.deswin.prt.svt;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sibs.deswin.lib.util.Property;
import sibs.deswin.prt.PrtSessao;
import sibs.deswin.prt.PrtSessionContainer;
import sibs.deswin.prt.SimplePrtClient;

/**
 * SES-Servlet<br>
 * <br>
 * Inicializa uma sessão PRT com o respectivo cliente e encaminha os pedidos
 * HTTP para essa sessão.
 */
public class PrtServletEmissor extends HttpServlet {

	private static final long serialVersionUID = -1165623445468813509L;
	private PrtSessao ses = null;

	public void init() throws ServletException {
		try {
			String webinf = getInitParameter("root");
			// The "root" init parameter wins, and without it the real path of /WEB-INF/ is used,
			// so a container that cannot map that path makes init fail.
			if (null == webinf) {
				webinf = getServletConfig().getServletContext().getRealPath("/WEB-INF/");
				if (null == webinf) {
					throw new Exception("No WEB-INF realPath");
				}
			}
			String prm = getInitParameter("ses");
			ses = PrtSessionContainer.getInstance(webinf, prm);
			// The properties start from the "ses" parameter and then have "clt" and "url" set from
			// the init parameters of the same name.
			Property ppt = new Property(prm);
			ppt.setItem("clt", getInitParameter("clt"));
			ppt.setItem("url", getInitParameter("url"));
			ses.addClient(SimplePrtClient.getClient(ppt));
		} catch (Exception e) {
			throw new ServletException(e.toString());
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("application/octet-stream");
		try {
			PrtHttpRequest preq = new PrtHttpRequest();
			preq.add(ses);
			preq.request(request, response);
		} catch (Exception e) {
			// Any failure, such as an empty body or a mode-1 frame shorter than 6 bytes, becomes
			// status 500.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	public void destroy() {
		if (null != ses) {
			try {
				ses.disconnect();
			} catch (Exception e) {
			}
		}
	}
}

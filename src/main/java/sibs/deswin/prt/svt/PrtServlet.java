/*
 * Builds a table of PRT sessions at startup and routes each request to one of them. init scans
 * every subdirectory of the "root" init parameter, and each one that contains ".prt" files gets a
 * session from PrtSessionContainer, keyed by the session's own name. doGet takes the last URI
 * segment as that key and hands the request to a new PrtHttpRequest. destroy stops all stored
 * sessions and then the container.
 */
package sibs.deswin.prt.svt;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sibs.deswin.prt.PrtSessao;
import sibs.deswin.prt.PrtSessionContainer;

/**
 * SEP-Servlet<br>
 * <br>
 * Inicializa as sessões PRT encontradas nos directórios do parâmetro root e
 * encaminha cada pedido para a sessão indicada no fim do URI.
 */
public class PrtServlet extends HttpServlet implements FilenameFilter {

	/**
	 * Session name to PrtSessao; written only in init and then read by request handling and
	 * destroy.
	 */
	private HashMap sesUri = new HashMap();

	public void init() throws ServletException {
		try {
			String root = getInitParameter("root");
			if (null == root) {
				throw new Exception("No root defined!");
			}
			File froot = new File(root);
			if (!froot.exists() || froot.isFile()) {
				throw new Exception(root + " must exist and be a directory!");
			}
			File[] lprt = froot.listFiles();

			for (int ndx1 = 0; ndx1 < lprt.length; ndx1++) {
				File fprt = lprt[ndx1];
				if (fprt.isDirectory()) {
					// The filter is this servlet's accept, so only names ending in ".prt" count;
					// the session is fetched by directory name once per matching file, and each
					// later put replaces the earlier entry under the same key.
					File[] dprt = fprt.listFiles(this);
					for (int ndx2 = 0; ndx2 < dprt.length; ndx2++) {
						String name = fprt.getName();
						System.out.println("ADD PRTSES:" + name);
						PrtSessao ses = PrtSessionContainer.getInstance(root, name);
						if (null != ses) {
							sesUri.put(ses.getName(), ses);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing or non-directory root, makes init fail.
			throw new ServletException(e.toString());
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		int lgt = request.getContentLength();
		// getContentLength gives -1 when the length is unknown, so bodies without a declared
		// length get 411 too.
		if (lgt < 1) {
			response.setStatus(HttpServletResponse.SC_LENGTH_REQUIRED);
			return;
		}

		try {
			PrtSessao ses = getByURI(request.getRequestURI());
			if (null == ses) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			PrtHttpRequest hreq = new PrtHttpRequest();
			hreq.add(ses);
			hreq.request(request, response);
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	private PrtSessao getByURI(String uri) {
		// For "/app/prt/ABC" the key is "ABC"; a URI with no slash maps to no session and gets
		// 400.
		int ndx = uri.lastIndexOf('/');
		if (-1 == ndx) {
			return null;
		}
		return (PrtSessao) sesUri.get(uri.substring(ndx + 1));
	}

	public void destroy() {
		Iterator eses = sesUri.values().iterator();
		while (eses.hasNext()) {
			PrtSessao ses = (PrtSessao) eses.next();
			try {
				// Exceptions are swallowed so one failing session does not keep the rest from
				// stopping.
				ses.stop();
			} catch (Exception e) {
			}
		}
		PrtSessionContainer.stop();
	}

	/**
	 * Interface implementada para filtra todos os ficheiros xxx.prt de um
	 * directório.
	 * 
	 * @see java.io.FilenameFilter#accept(File, String)
	 */
	public boolean accept(File dir, String filename) {
		return (filename.endsWith(".prt"));
	}
}

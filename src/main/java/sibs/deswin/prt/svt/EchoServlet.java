/*
 * Echoes each request back to the caller: the whole body is read into memory, logged in hex, and
 * returned unchanged as an octet-stream response of the same length, and POST is handled exactly
 * like GET.
 */
package sibs.deswin.prt.svt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sibs.deswin.lib.util.LogStream;

/**
 * Servlet de teste do sistema
 */
public class EchoServlet extends HttpServlet {

	private static final LogStream log = new LogStream();
	static {
		log.setDebug(3);
		log.setWriteFlush(true);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		try {
			InputStream _in = request.getInputStream();
			ByteArrayOutputStream _out = new ByteArrayOutputStream();
			byte[] _chunk = new byte[4096];
			int _n;
			// Reads 4096-byte chunks until end of stream so the full body is buffered before
			// anything is sent.
			while ((_n = _in.read(_chunk)) != -1) {
				_out.write(_chunk, 0, _n);
			}
			byte[] _ch = _out.toByteArray();
			log.infoHexa("R", _ch, 0, _ch.length);

			// The length comes from the buffered byte count, which is why the body is read
			// completely first.
			response.setContentLength(_ch.length);
			response.setContentType("application/octet-stream");
			response.getOutputStream().write(_ch);
			log.infoHexa("W", _ch, 0, _ch.length);
		} catch (Exception e) {
			// Errors are only printed, so a failure after writing starts can leave a partial
			// response.
			e.printStackTrace();
		}
	}

}

/*
 * Connects one HTTP request to a PRT session as its client. request reads the whole body and
 * passes it to the session through readClient. For a frame whose first byte is 1, the calling
 * thread then blocks on this object until write sends the reply and calls notifyDone, or until the
 * timeout runs out. rspLgt is shared between write and request and also drives waitForComplete,
 * while iltEmi is set only through bindILT.
 */
package sibs.deswin.prt.svt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sibs.deswin.prt.IPrtCliente;
import sibs.deswin.prt.PrtIltEmissor;
import sibs.deswin.prt.PrtSessao;

/**
 * Request on context of HTTP
 * 
 *          Name: PrtHttpRequest<br>
 */
public class PrtHttpRequest implements IPrtCliente {

	private PrtSessao prtses = null;
	private HttpServletResponse svtRsp = null;
	private PrtIltEmissor iltEmi = null;
	/**
	 * Stays -1 until write sends a reply, then holds the number of bytes written.
	 */
	private int rspLgt = -1;

	public PrtHttpRequest() {
	}

	public void add(PrtSessao pses) {
		prtses = pses;
	}

	public void remove(PrtSessao pses) {
		prtses = null;
	}

	public void request(HttpServletRequest request, HttpServletResponse response) throws Exception {
		svtRsp = response;
		byte[] buf = readBody(request.getInputStream());
		if (buf.length < 1) {
			throw new Exception("Empty request");
		}

		// The first byte picks the mode: 0 forwards and answers 200 at once, 1 waits for a reply,
		// and any other value gets no reply.
		if (buf[0] == 0) {
			prtses.readClient(this, buf, 0, buf.length);
			response.setStatus(HttpServletResponse.SC_OK); // Asyncrono
		} else if (buf[0] == 1) {
			if (buf.length < 6) {
				throw new Exception("Invalid request length");
			}
			// timeout em segundos, nos bytes 4-5 sem sinal
			long timeout = (((buf[4] & 0xFF) * 256) + (buf[5] & 0xFF)) * 1000L;
			// fora de um ILT (NACK ja escrito) nao ha resposta a esperar
			if (0 == prtses.readClient(this, buf, 0, buf.length)) {
				// For example, bytes 4-5 of 0x00 0x1E give 30 s, which becomes a wait of 30000 ms,
				// while 0x00 0x00 gives wait(0), which waits with no limit.
				waitForComplete(timeout);
				iltEmi.removeClient(this);
			}
			// 202 is set only when write has sent a non-empty body.
			if (rspLgt > 0) {
				response.setStatus(HttpServletResponse.SC_ACCEPTED);
			}
		}
	}

	private static byte[] readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		// The body is read to end of stream, so a client that never closes its side keeps this
		// thread here.
		while ((n = in.read(chunk)) != -1) {
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}

	public synchronized void waitForComplete(long timeout) {
		try {
			// a resposta pode ja ter sido escrita (e notificada) antes da espera
			if (rspLgt < 0)
				wait(timeout);
		} catch (Exception e) {

		}
	}

	public synchronized void notifyDone() {
		notify();
	}

	public void write(PrtSessao pses, byte[] pbuf, int pofs, int plgt) throws Exception {
		// Frames with byte 3 equal to 5 are neither sent on the HTTP response nor used to wake the
		// waiting thread.
		if (pbuf[3] != 5) {
			ServletOutputStream svtOut = svtRsp.getOutputStream();
			svtRsp.setContentLength(plgt);
			svtOut.write(pbuf, pofs, plgt);
			svtOut.flush();

			rspLgt = plgt;
			notifyDone();
		}
	}

	public void infoSessionStatus(PrtSessao pses, int sessionStatus) throws Exception {
	}

	public void bindILT(Object ilt) {
		iltEmi = (PrtIltEmissor) ilt;
	}

	public boolean isRequestResponse() {
		return false;
	}
}

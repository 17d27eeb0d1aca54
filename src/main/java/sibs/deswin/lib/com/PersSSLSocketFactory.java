package sibs.deswin.lib.com;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Implements ISSLSocketFactory.
 * Configured as follows:<br />
 * <code>
 * PersSSLSocketFactory isf=new PersSSLSocketFactory();<br /> 
 * isf.setKeyStore(seccon+fs+"des_certificates",
 *                 seccon+fs+"ks.psw"         ,
 *                 null);
 * </code>
 * or in persistent connections properties<br />
 * <code>
 * PEW-SRV.dbg=0<br />
 * PEW-SRV.HstPort=4001<br />
 * PEW-SRV.RTY=0<br />
 * PEW-SRV.ks.file=seccon/des_certificates<br />
 * PEW-SRV.ks.psw.file=seccon/ks.password<br />
 * </code>
 * @see PersSocketFactory
 * @see PersServerConnection
 */
public class PersSSLSocketFactory implements ISSLSocketFactory{
  private SSLContext ctx;
  private SSLSocketFactory sf;
	private boolean needClientAuth;

  public ServerSocket getServerSocket(int port)throws Exception{
    SSLServerSocket s=(SSLServerSocket)ctx.getServerSocketFactory()
                     .createServerSocket(port);
    s.setNeedClientAuth(needClientAuth);
    return s;
  }

  public Socket getSocket(String hstName,int hstPort)throws Exception {
    return sf.createSocket(InetAddress.getByName(hstName),hstPort);
  }

  public void setKeyStore(String ksFile,String ksPswFile,String psPkPswFile)
   throws Exception{
    KeyStore sjks=KeyStore.getInstance("JKS");
    FileInputStream fis=new FileInputStream(ksFile);
    sjks.load(fis,getPasswordFromFile(ksPswFile));
    fis.close(); 
    /*
     * The same keystore is used as trust store for validating the peer
     * certificates and, when a private key passphrase file is given, as
     * key store for the local private key.
     */
    TrustManagerFactory tmf=TrustManagerFactory
             .getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(sjks);
    ctx=SSLContext.getInstance("TLS");
    if(null!=psPkPswFile){
      KeyManagerFactory kmf=KeyManagerFactory
                            .getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(sjks,getPasswordFromFile(psPkPswFile));
      ctx.init(kmf.getKeyManagers(),tmf.getTrustManagers(),null);
    }else{
      ctx.init(null, tmf.getTrustManagers(), null); 
    }
    sf=ctx.getSocketFactory();
  }

  private char[] getPasswordFromFile(String theFile)throws Exception{
    FileInputStream fis=new FileInputStream(theFile);
    char[] psw=new char[fis.available()];
    int lgt=psw.length;
    for( int i=0; i<lgt; i++ ){
      psw[i]=(char)fis.read();
    }
    fis.close();
    return psw;
  }

	public void setNeedClientAuth(boolean pneedClientAuth){
  	needClientAuth=pneedClientAuth;
	}
}

package sibs.deswin.lib.com;

/**
 * Allows to set attributes for a SSL Socket factory.
 */

public interface ISSLSocketFactory extends ISocketFactory {

   public static final String KS = "ks.file";

   public static final String KSPSW = "ks.psw.file";

   public static final String KSPKPSW = "ks.pkpsw.file";

   public static final String NEEDCLIENTAUTH = "needClientAuth";

   /**
    * Defines the key store, its password and its private key password.
    */
   void setKeyStore(String file, String psw, String pkpsw)
      throws Exception;


   /**
    * Define whether to require client authentication.
    */
   void setNeedClientAuth(boolean b);

}

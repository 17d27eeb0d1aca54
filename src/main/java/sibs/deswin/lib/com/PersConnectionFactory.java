package sibs.deswin.lib.com;

import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.util.PropertyFile;

/**
 * PersConnection factory.<br />
 * Must be instantiated by a persistent property with the following parameters:<br>
 * <ul>
 * <li>HstName=hostname   [ for the server connection not defined ]</li>
 * <li>HstPort=portnumber</li>
 * <li>dbg=debugvalue     [ inherited from PersConnection ; dflt=3 ]</li>
 * <li>RTY=retrytime      [ inherited from PersConnection ; dflt=60 ]</li>
 * <li>all pairs "ks.name=value" (name-specific ISSLSocketFactory parameter)</li>
 * </ul><br />
 * @see PersConnection
 */
public final class PersConnectionFactory {
  public static final String _COM_HST     ="HstName";
  public static final String _COM_PRT     ="HstPort";
  public static final String _COM_DBG     ="dbg";
  public static final String _COM_RTY     ="RTY";

  /**
   * Instantiate PersConnection by specified property filename and property name.
   * @param ppf Properties filename (and path).
   * @param key Property name.
   * @see PersConnection
   */
  public static PersConnection getPersConnection(PropertyFile ppf, String key)throws Exception {
    key+=".rdwr";
    Property ppt=(Property)ppf.getProperty(key);
    if(null==ppt){
      ppt=new Property(key);
      ppt.setItem(_COM_HST,"");
      ppt.setItem(_COM_PRT,"9999");
      ppt.setItem(_COM_DBG,"3");
      ppt.setItem(_COM_RTY,"60");
      ppf.add(ppt);
      ppf.writeTo();
    }
    return getPersConnection(ppt);
  }

  /**
   * Instantiate PersConnection by specified property.
   * @param ppt Property instance. 
   * @see PersConnection
   */
  public static PersConnection getPersConnection(Property ppt)throws Exception {
    int hstPort=0;
    try{
      hstPort=Integer.parseInt(ppt.getItem(_COM_PRT));
    }catch (Exception e){
      throw new Exception("Invalid HostPort!");
    }
    PersConnection pcon=null;
    String hstName=ppt.getItem(_COM_HST);
    if(null!=hstName && 0!=hstName.trim().length()){
      PersClientConnection pclicon=new PersClientConnection();
      pclicon.setHostName(hstName);
      pclicon.setHostPort(hstPort);
      pcon=pclicon;
    }else{
      pcon=new PersServerConnection(hstPort); 
    }
		String prm=ppt.getItem(_COM_DBG);
		if(null!=prm){
			try{pcon.setDebug(Integer.parseInt(prm));}catch(Exception e){}
		}
    prm=ppt.getItem(_COM_RTY);
    if(null!=prm){
      try{pcon.setAutoRetryTime(Long.parseLong(prm));}catch(Exception e){pcon.setAutoRetryTime(5);}
    }   
    prm=ppt.getItem("msgsize0");
    if(null!=prm){
      try{pcon.setSizeInLength(Integer.parseInt(prm));}catch(Exception e){}
    }
    String ks=ppt.getItem("ks.file");
    if(null!=ks){
      ISSLSocketFactory isf=PersSocketFactory.getSSLSocketFactory();
      isf.setKeyStore(ks,
        ppt.getItem("ks.psw.file"),ppt.getItem("ks.pkpsw.file"));
      prm=ppt.getItem("needClientAuth");
      boolean needClientAuth = (null!=prm && prm.equalsIgnoreCase("true"));
      isf.setNeedClientAuth(needClientAuth);
      pcon.setSocketFactory(isf);
    }
    return pcon;
  }
}

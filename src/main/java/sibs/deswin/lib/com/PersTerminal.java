package sibs.deswin.lib.com;

import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.util.PropertyFile;

/**
 * Terminal resource definitions.<br />
 * Must be instantiated by a property archive with the following parameters:<br>
 * <ul>
 * <li>the resource name is the entry: {PropertyFile,PropertyName} i.e. {system.properties,resource.write}</li>
 * <li>servers:</li>
 * <ul>
 * <li>tcp no host name</li>
 * <li>tcp local port number</li>
 * <li>tcp dbg=debug trace</li>
 * <li>tcp RTY=retry time</li>
 * </ul>
 * <li>clients TCP:</li>
 * <ul>
 * <li>client tcp host name</li>
 * <li>client tcp host port</li>
 * <li>client tcp dbg=debug trace</li>
 * <li>client tcp RTY=retry time</li>
 * </ul>
 * <li>clients ALP:</li>
 * <ul>
 * <li>alp NNA abreviated node address</li>
 * <li>alp APL application name</li>
 * <li>alp UDF data stream</li>
 * <li>alp SBL main buffer</li>
 * <li>alp RBL reply buffer / repeat buffer</li>
 * </ul>
 * </ul>
 */
public class PersTerminal{
  public static final String _COM_HST     ="HstName";
  public static final String _COM_PRT     ="HstPort";
  public static final String _COM_NNA     ="NNA";
  public static final String _COM_UDF     ="UDF";
  public static final String _COM_APL     ="APL";
  public static final String _COM_SBL     ="SBL";
  public static final String _COM_RBL     ="RBL";
  public static final String _COM_DBG     ="dbg";
  public static final String _COM_RTY     ="RTY";

  private boolean _isServer=false;
  private Property _ppt=null;

  public PersTerminal(PropertyFile _ppf,String _name) throws Exception{
    _ppt=(Property)_ppf.getProperty(_name);
    if(null==_ppt){
      _ppt=new Property(_name);
      String _empty="";
      _ppt.setItem(_COM_HST,_empty);
      _ppt.setItem(_COM_PRT,_empty);
      _ppt.setItem(_COM_APL,_empty);
      _ppt.setItem(_COM_NNA,_empty);
      _ppt.setItem(_COM_UDF,_empty);
      _ppt.setItem(_COM_DBG,_empty);
      _ppt.setItem(_COM_RTY,_empty);
      _ppf.add(_ppt);
      _ppf.writeTo();
    } else {
      _isServer=!isDefined(_COM_HST);
      if(!_isServer&&isDefined(_COM_APL)){
        _isServer=!isDefined(_COM_NNA)&&isDefined(_COM_UDF);
      }
    }
  }

  private boolean isDefined(String _pname){
    String _prm=get(_pname);
    if(null==_prm) return false;
    return 0!=_prm.trim().length();
  }

  private String get(String _pname){
    return _ppt.getItem(_pname);
  }

  private void set(PersClientConnection _con,String _pname){
    if(isDefined(_pname)){
      _con.setParameter(_pname,get(_pname));
    }
  }

  public boolean isServer(){
    return _isServer;
  }

  private void setDefaults(PersConnection _con){
    try{
      _con.setDebug(Integer.parseInt(get(_COM_DBG)));
    }catch(Exception e){}
    try{
      _con.setAutoRetryTime(Long.parseLong(get(_COM_RTY)));
    }catch(Exception e){
      _con.setAutoRetryTime(5);
    }
  }

  public PersConnection getConnection()throws Exception{
    if(isServer()&&!isDefined(_COM_APL)){
      PersServerConnection _con=new PersServerConnection(Integer.parseInt(get(_COM_PRT)));
      setDefaults(_con);
      return _con;
    }else{
      PersClientConnection _con=new PersClientConnection();
      setDefaults(_con);
      _con.setHostName(get(_COM_HST));
      _con.setHostPort(Integer.parseInt(get(_COM_PRT)));
      if(isDefined(_COM_APL)){
        _con.setApplName(get(_COM_APL));
        set(_con,_COM_NNA);
        set(_con,_COM_UDF);
        set(_con,_COM_SBL);
        set(_con,_COM_RBL);
      }
      return _con; 
    }
  }
}

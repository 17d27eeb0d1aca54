/*
 * Pairs a read connection and a write connection, both built from property terminals: either one
 * shared "<prefix>.rdwr" terminal or separate "<prefix>.read" and "<prefix>.wrte" ones. This
 * object is the consumer of both. connect pushes the log, the retry time and the length size into
 * each connection, then connects them. Status events record each side's SocketIO and are forwarded
 * to the outer consumer. Messages pass straight through, and write sends on the write-side socket.
 */
package sibs.deswin.lib.com;

import sibs.deswin.lib.io.ByteBuffer;
import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.PropertyFile;

/**
 * Implements a Dual PersConnection (separate read and write connections,
 * or a single read/write one).<br />
 */
public class PersDualConnection implements IPersComConsumer{
  private PersConnection _conRead=null;
  private SocketIO _sioRead=null;
  private PersConnection _conWrte=null;
  private SocketIO _sioWrte=null;
  private IPersComConsumer _ipcns=null;
	private ILogStream _log=null;
  private boolean _isServer=false;
	private int sizeInLgt=2;

  public PersDualConnection(PropertyFile _ppf,String _prefix) throws Exception{
		PersTerminal _tread=null;
		PersTerminal _twrte=null;
		// When the rdwr key is present, one terminal object plays both roles, and _isServer is set
		// only in this branch, so split read/write setups always report false.
		if(null!=_ppf.getProperty(_prefix+".rdwr")){
			_tread=_twrte=new PersTerminal(_ppf,_prefix+".rdwr");
			_isServer=_tread.isServer();
		}else{
    	_twrte=new PersTerminal(_ppf,_prefix+".wrte");
    	_tread=new PersTerminal(_ppf,_prefix+".read");
		}
    // equals decides whether a single connection serves both roles; connect, disconnect and
    // showConnectionStatus then compare by identity so that the shared connection is not connected
    // or closed twice.
    if(_twrte.equals(_tread)){
      _conWrte=_conRead=_twrte.getConnection();
    }else{
      _conRead=_tread.getConnection();
      _conWrte=_twrte.getConnection();
    }
	}

	public void setLogStream(ILogStream plog){_log=plog;}

	public void setSizeInLength(int psizeInLgt){
		sizeInLgt=psizeInLgt;
	}

  public void setThreaded(){
    _conRead.setThreaded();
  }

	public void connect(IPersComConsumer _consumer){connect(_consumer,0);}

	/**
	 * Log, retry time and length size are applied here, so setLogStream and setSizeInLength must
	 * be called before connect to take effect.
	 */
	public void connect(IPersComConsumer _consumer,long _tmt){
    if(null==_log)_log=new LogStream();
    if(_tmt > 0){
			_conRead.setAutoRetryTime(_tmt);
			_conWrte.setAutoRetryTime(_tmt);
		}
    _conRead.setLogStream(_log);
    _conWrte.setLogStream(_log);
		_conRead.setSizeInLength(sizeInLgt);
		_conWrte.setSizeInLength(sizeInLgt);
    _ipcns=_consumer;
    _conRead.connect(this);
    if(_conRead!=_conWrte) _conWrte.connect(this);
  }

  public void disconnect(){
    _conRead.disconnect();
    if(_conRead!=_conWrte) _conWrte.disconnect();
  }

  public boolean isServer(){
    return _isServer;
  }

  public boolean isWritable(){
    return null!=_sioRead && null!=_sioWrte;
  }

  /**
   * With split connections, the consumer is told of a connect only when the write side comes up.
   * When either side drops, the other side's distinct socket is closed and both references are
   * cleared, so isWritable turns false.
   */
  public void showConnectionStatus(PersConnection conn,SocketIO _sio,int pevt){
		if(_sio.isConnected()){
      if(_conRead==_conWrte){
        _sioWrte=_sio;
        _sioRead=_sio;
        _ipcns.showConnectionStatus(conn,_sio,pevt);
      }else if(conn==_conRead){
        _sioRead=_sio;
      }else{
        _sioWrte=_sio;
        _ipcns.showConnectionStatus(conn,_sio,pevt);
      }
      return;
		}else if(conn==_conWrte){
      _ipcns.showConnectionStatus(conn,_sio,pevt);
			if(_sioRead!=_sioWrte && null!=_sioRead) _sioRead.close();
		}else if(conn==_conRead){
		  if(_sioRead!=_sioWrte && null!=_sioWrte){
				_sioWrte.close();
        _ipcns.showConnectionStatus(conn,_sio,pevt);
			}
		}
    _sioRead=null;
    _sioWrte=null;
  }

  public void conClose(SocketIO _sio){
  }

  public void dspMessage(SocketIO _sio,ByteBuffer bb){
    _ipcns.dspMessage(_sio,bb);
  }

  /**
   * _sioWrte is null until the write side connects and after any loss, and then this call fails
   * with a NullPointerException.
   */
  public void write(byte[] buffer,int ofs,int lgt)throws Exception {
    _sioWrte.write(buffer,ofs,lgt);
  }
}

/*
 * Names of the property keys that hold serial port and modem settings. Interface fields are
 * implicitly public, static and final, so implementers and callers can use these keys directly.
 */
package sibs.deswin.lib.com;

/**
 * Communication port properties. Valid for:<br>
 * <ul>
 * <li>serial ports
 * <li>modems
 * </ul><br>
 */
public interface PortDef{
  static final String _TipoLigacao   ="TipoLigacao";
  static final String _FrameIModem   ="FrameIModem";
  static final String _TelNum        ="TelNum";
  static final String _FramePad      ="FramePad";
  static final String _SerialPort    ="SerialCom";
  static final String _BaudRate      ="BaudRate";
  static final String _Parity        ="Parity";
  static final String _DataBits      ="DataBits";
  static final String _StopBits      ="StopBits";
  static final String _Profile       ="Profile";
  static final String _FrmCall       ="FrameCall";
  static final String _DleStx        ="DleStx";
  static final String _NnaCall       ="NnaCall";
  static final String _UdfCall       ="UdfCall";
  static final String _DbgComm       ="DbgComm";
}

package sibs.deswin.lib.com;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * This class implements a simple dialer facility
 */
public class modem implements PortDef {

  /* Needed data for the Modem Operations */
  private boolean LinkDown=true;
  private Properties prp=null;

  public Serial32 ser = null;

  private ptcasync ptc = null;
  private byte [] output = null;


/**
 * Constants
 */
  private static final int MDMERROW     =2; // Modem Error Alive

/**
 * Constructor based on default device name modem.dvc
 */
  public modem() throws Exception {
	this("modem");
  }
/**
 * Constructor
 * @param deviceName name to use in <B>deviceName.dvc</B> built Device configuration file name.
 */
  public modem(String deviceName) throws Exception {
	// Reads <deviceName>.dvc and opens the serial port during construction.
	ser = new Serial32();
	output = new byte[2048];
	ptc = new ptcasync(ser);
	config(deviceName+".dvc");
	open();
  }
/**
 * Modem parametrization configuration method
 */
  public void config(String fname) {
	prp = getProperties(fname);
  }
/**
 * Mdm parameter set method
 */
  public void setParameter(Object pid,Object pvl) {
	prp.put(pid,pvl);
  }
/**
 * Mdm parameter get method
 */
  public Object getParameter(Object pid) {
	return prp.get(pid);
  }
/**
 * Private Mdm parameter configuration method
 */
  private Properties getProperties(String fname) {
	// When the file cannot be loaded, defaults are installed and written back to the same file. A
	// failed save is only printed.
	prp = new Properties();
	try (FileInputStream fis=new FileInputStream(fname)) {
	    prp.load(fis);
	}
	catch (Exception eload) {
	    /* need to install defaults */
		setParameter("TipoLigacao","D");   /* Dedicated Line */
		setParameter("SerialCom","2");     /* Com2 */
		setParameter("BaudRate","9600");   /* 9600 bps */
		setParameter("Parity","None");     /* No Parity */
		setParameter("DataBits","8");      /* 8 data bits */
		setParameter("StopBits","1");      /* 1 stop bit */
		setParameter("Profile","Prof 6");  /* Profile */
		setParameter("FrameCall","%n,%u"); /* %n number, %u user data */
		setParameter("DleStx","Yes");      /* Use DleStx By Default */
		setParameter("TelNum","5550123");
		try (FileOutputStream fos=new FileOutputStream(fname)) {
		    prp.save(fos,"Parametrizacao do Modem");
		}
		catch (Exception esave) {
		    System.out.println("Modem:getProperties:save"+esave);
		}
	}
	return prp;
  }
/**
 * Modem open method to establish link to Modem
 */
  public void open() throws Exception {
	// All parameters are read as strings. A missing key or a non-String value set through
	// setParameter makes open throw.
	int port  =Integer.parseInt((String)getParameter("SerialCom"));
	int baud  =Integer.parseInt((String)getParameter("BaudRate"));
	char par  =((String)getParameter("Parity")).charAt(0);
	int db    =Integer.parseInt((String)getParameter("DataBits"));
	int sb    =Integer.parseInt((String)getParameter("StopBits"));
	String dlestx =(String)getParameter("DleStx");
	String debug =(String)getParameter("DbgComm");

	// Line settings are applied only when the port opens.
	if (ser.open(port)) {
	    ser.setCommParameters(baud,par,db,sb);
	}
	if (null != debug) {
	    ser.setDebug(Integer.parseInt(debug));
	}
	// DleStx starting with Y, y, S or s enables the 8-bit envelope. Any other non-empty value
	// disables it, and an absent or empty value enables it.
	if (null != dlestx && dlestx.length()>0) {
	    int yesno = dlestx.charAt(0);
	    ptc.ptc8 = yesno=='Y' || yesno=='y' || yesno=='S' || yesno=='s';
	}
	else
	    ptc.ptc8=true;
  }
/**
 * Method implemented to establish a connection to a dialup modem line.
 */
  public int Connect() {
	  String str=null;
	  int  qnt=0;
	  int rc=0;

	  // FrameIModem is not among the defaults, so it must come from the device file.
	  str=(String)getParameter("FrameIModem");
	  ser.write(str + "\r");
	  // The reply to the init string is read and discarded.
	  ser.read(output);
	  str="atdi"+(String)getParameter("TelNum");

	  ser.write(str + "\r");
	  ser.setReadTimeout(30,ser.readinterval);
	  qnt=ser.read(output);
	  if (qnt > 0) {
		try {
			// The last character of the reply, its terminator, is dropped before parsing. For
			// example, "1\r" gives 1.
			rc=Integer.parseInt(new String(output,0,qnt-1));
		} catch (Exception e) {System.out.println("Conversao para Int: "+e);return(MDMERROW);}
		System.out.println("<!"+rc+"!>");
		// Result codes above 9, or equal to 1 or 5, count as connected. Any other code marks the
		// link down.
		if (rc > 9)
			return(0);
		switch (rc) {
			case 1: return(0);
			case 5: return(0);
			default:LinkDown = true;return(MDMERROW);
		}
	  }
	  return(MDMERROW); //caso de erro como ... no response
  }
/**
 * Method implemented to logoff from a dialup modem line.
 */
  public  int Disconnect() throws Exception {
	  String str=null;

	  str=(String)getParameter("TipoLigacao");
	  // Only dial-up ('C') links that are up are reset: the port is closed, the code waits 10
	  // seconds, then reopens it.
	  if ((str.charAt(0)=='C')&&(!LinkDown)) {
		  close();
		  try {
		    Thread.sleep(10000);
		  }catch (Exception e) {System.out.println("Thread Sleep: "+e);}
		  open();
		  LinkDown = true;
	  }
	  return(0);
  }

/**
 * Method implemented to make a normal dial call using the logic DIAL call logic.
 *
 */
  public int call() {
    int nread = 0;
    int calok = 0;
	String str=null;

	str=(String)getParameter("TipoLigacao");
	// Dial-up links dial first when down. A failed dial returns 0, meaning no call.
	if ((str.charAt(0)=='C')&&LinkDown)
	  if ((Connect())!=0)
		  return(calok);
		else
		  LinkDown=false;
	/* Set the terminal into the predefined profile */
	str=(String)getParameter("Profile");
	ser.write(str + "\r");
	ser.setReadTimeout(1, 100);
	nread = ser.read(output);

	str = getCallString(
		(String)getParameter("FrameCall"),
		(String)getParameter("NnaCall"),
		(String)getParameter("UdfCall"));

	ser.write(str+"\r");
	ser.setReadTimeout(20,ser.readinterval);
	nread = ser.read(output);
	// The call succeeds when the reply holds byte 5. The result is 1 on success, otherwise 0.
	for (int i=0;i<nread && calok==0;i++)
	    if (output[i]==5) calok++;
	return(calok);
  }

  /**
   * Method implemented to make a normal dial call using the logic DIAL call logic.
   */
	public int call(String nna,String udf) {
	    setParameter("NnaCall",nna);
	    setParameter("UdfCall",udf);
	    return call();
	}

  /**
   * Replaces %n/%N with nna and %u/%U with udf, and drops any other %x pair. For example, "%n,%u"
   * with "123" and "ab" gives "123,ab". frm must not end with a lone %.
   */
  public static String getCallString(String frm,String nna,String udf) {
	int i=0; int j=0; int tok;
	String res = new String();
	while (-1 != (i=frm.indexOf('%',i))) {
	    res += frm.substring(j,i);
	    i++;
	    tok = frm.charAt(i);
	    if (tok=='n' || tok=='N')
            res += nna;
        else if (tok=='u' || tok=='U')
            res += udf;
	    i++;
	    j = i;
	}
	res += frm.substring(j);
	return res;
  }



  /**
   * Method implemented to send a trasmitance message to the remote modem using ptc protocol
   * @param msg the string with data to send
   */
  public void write(String msg) throws Exception {
	  ptc.setMsgTimout(10);
    ptc.write(msg);
   }

  /**
   * Method implemented to Receive a trasmitance message from the remote modem using ptc protocol
   * @return String read.
   */
	public  String read() throws Exception {
	  // Waits up to 60 seconds for the incoming message.
	  ptc.setMsgTimout(60);
	  return ptc.read(output);
	 }

  /**
   * Method implemented to hangup the call.
   */
	public  void hangup() {
	  // Hangup only drains pending input from the port.
	  ser.read(output);
	 }

/**
 * Close  modem
 */
  public void close() {
	  ser.close();
  }

}

/*
 * Constants shared by the monitor classes, extending the general PRT constants: the PrtMonitorCmd
 * class name, session direction and connection flags, a contiguous run of indexes from 0 to 8, and
 * character flags for enabled and disabled.
 */
package sibs.deswin.prt.mon;

import sibs.deswin.prt.IPrtConstantes;

public interface IPrtMonConstantes extends IPrtConstantes {
  String APL                  = "sibs.deswin.prt.mon.PrtMonitorCmd";

  int    PRT_SES_EMI          = 1;
  int    PRT_SES_REC          = 0;

  int    PRT_SES_CONNECTED    = 1;
  int    PRT_SES_DISCONNECTED = 0;

  int    NDX_ECHOTEST         = 0;
  int    NDX_OPENSESS         = 1;
  int    NDX_CLOSESES         = 2;
  int    NDX_STARTTRF         = 3;
  int    NDX_STOPTRAF         = 4;
  int    NDX_CONNECT          = 5;
  int    NDX_DCONNECT         = 6;
  int    NDX_REFRESH          = 7;
  int    NDX_RESETILT         = 8;

  int    LGT_OPERAUTR         = 9;

  char   ENABLED              = '1';
  char   DISABLED             = '0';
}

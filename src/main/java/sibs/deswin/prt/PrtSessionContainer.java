/*
 * Keeps a process-wide table of PRT sessions keyed by name, plus one daemon thread that polls
 * them. start records the database adapter and owner, then loadSessions reads the owner
 * application's session rows. For each session this processor owns, it writes a .prt property
 * file, obtains the session through getInstance and stamps the row with the processor name.
 * getInstance returns a registered session or builds a PrtEmissor or PrtReceptor from that file,
 * sets its log and starts it. add registers a session and launches the polling thread when none is
 * active, and stop halts all sessions and ends the polling loop.
 */
package sibs.deswin.prt;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import sibs.deswin.lib.dba.DbaConnect;
import sibs.deswin.lib.dba.DbaConnectAdapter;
import sibs.deswin.lib.dba.SqlFieldCollection;
import sibs.deswin.lib.dba.SqlSelect;
import sibs.deswin.lib.dba.SqlUpdate;
import sibs.deswin.lib.util.ILogStream;
import sibs.deswin.lib.util.LogStream;
import sibs.deswin.lib.util.Property;
import sibs.deswin.lib.util.PropertyFile;
import sibs.deswin.prt.sql.SES00;
import sibs.deswin.prt.sql.SES01;

/**
 * Classe Usada para guardar as sessoes PRT.
 */
public class PrtSessionContainer implements IPrtConstantes,Runnable {

    /**
     * Keyed by PrtSessao.getName(), so adding a session with an existing name replaces the earlier
     * entry.
     */
    private static final Hashtable<String,PrtSessao> hmSessoes=new Hashtable<String,PrtSessao>();
    private static volatile boolean                  active=false;
    /**
     * Only the thread stored here keeps looping in run, so assigning a newer thread makes an older
     * one exit after its current pass.
     */
    private static volatile Thread                   thdActivity=null;
    /**
     * Diagnostics written by the polling thread: the time of its last pass, and the session being
     * polled, which is "" between passes.
     */
    private static long lastRunThdActivity=0;
    private static String curPrtSessionThdActivity="";
    private static DbaConnectAdapter dbca=null;
    private static IPrtSessionOwner  sesOwner=null;

	/**
	 * Must run before sessions are loaded, because loadSessions and infoSessionStatus use the
	 * owner stored here.
	 */
	public static final void start(DbaConnectAdapter pdbca,IPrtSessionOwner psesOwner) throws Exception {
	   sesOwner=psesOwner;
	   dbca=pdbca;
	   PrtSessao.setDBAConnectAdapter(pdbca);
	   loadSessions(pdbca,sesOwner);
	}

	/**
	 * The select cursor runs on dbcs while each update runs on dbcu. Both are committed and freed
	 * in the finally block even when loading fails part way.
	 */
	private static final void loadSessions(DbaConnectAdapter pdbca,IPrtSessionOwner sesOwner) throws Exception {
	    DbaConnect dbcs=null;
	    DbaConnect dbcu=null;
		try {
			SES01  ses01= new SES01();
			SES00  ses00=ses01.getData();
			ses00.PRT_APLSES.set(sesOwner.getApplName());
            SqlSelect rses=new SqlSelect(ses01);
            rses.addWhereCondition(ses00.PRT_APLSES);
			// The update sets PRT_ITCNOM where PRT_SESA01 matches, and both are fields of ses00,
			// which each fetch refills. The update therefore targets the row just fetched.
			SqlUpdate   upd=new SqlUpdate(ses01);
			SqlFieldCollection sfc=new SqlFieldCollection();
			sfc.add(ses00.PRT_ITCNOM);
			upd.setFields(sfc);
			sfc=new SqlFieldCollection();
			sfc.add(ses00.PRT_SESA01);
			upd.setWhereFields(sfc);
		    dbcs=pdbca.getDbaConnect();
            dbcu=pdbca.getDbaConnect();
            dbcs.setLogStream(sesOwner.getAppLogStream());
            dbcu.setLogStream(sesOwner.getAppLogStream());
            rses.exec(dbcs);
            while (rses.fetch()) {
               if (loadSession(sesOwner,ses00)) {
                  ses00.PRT_ITCNOM.set(sesOwner.getProcessorName());
                  upd.exec(dbcu);
               }
            }
	} finally {
	      DbaConnect.commitAndFreeConnection(dbcs);
	      DbaConnect.commitAndFreeConnection(dbcu);
	}
}
    /**
     * Returns false without touching disk when the owner is not the processor for this session.
     * Otherwise it writes <root>/<name>/<name>.prt with a main section and a "<name>.rdwr" section
     * holding host, port and RTY, before getInstance reads that file back.
     */
    private static final boolean loadSession(IPrtSessionOwner sesOwner,SES00 ses00) throws Exception {
        String sessionName=ses00.PRT_SESA01.toString().trim();
        if (!sesOwner.isProcessor(sessionName)) return false;
        File f=getSessionDir(sesOwner.getApplRoot(),sessionName);
        f.mkdirs();
        PropertyFile ppf=new PropertyFile(f, sessionName + ".prt");
        Property pptSes = new Property(sessionName);
        pptSes.setItem(_CFG_MAXILT,ses00.PRT_JANQNT.toString());
        pptSes.setItem(_CFG_APLDTA,ses00.PRT_DADSES.toGui());
        pptSes.setItem(_CFG_SNDHDR,ses00.PRT_HDRSES.toGui());
        pptSes.setItem(_CFG_SESTYP,ses00.PRT_SESTIP.toGui());
        pptSes.setItem("logroot",sesOwner.getApplLogRoot());
        pptSes.setItem("rscdgn",ses00.PRT_DSGSES.toGui());
        ppf.add(pptSes);
        pptSes = new Property(sessionName+".rdwr");
        pptSes.setItem("HstName",ses00.PRT_HSTSES.toGui());
        pptSes.setItem("HstPort",ses00.PRT_PORSES.toString());
        pptSes.setItem("RTY",ses00.PRT_TENLIG.toString());
        ppf.add(pptSes);
        ppf.writeTo();
        ILogStream log=sesOwner.getAppLogStream();
        log.info(ses00);
        log.info(ppf.toXML());
        // If a session with this name is already registered, getInstance returns it unchanged and
        // the file just written is not applied to it.
        PrtSessao ses=getInstance(sesOwner.getApplRoot(),sessionName);
        ses.addClient(sesOwner.getApplPrtCliente());
        return true;
    }
    /**
     * obter uma sessao, ou instanciar uma sessao, a partir do nome da mesma.
     * @param sesidt nome da sessao.
     * @return instancia de sessao.
     */
    public static synchronized PrtSessao getInstance(String root,String sesidt)
            throws Exception {
        // The class lock makes this check-then-create sequence atomic against other getInstance
        // calls.
        PrtSessao prtses = getSessao(sesidt);
        if (null != prtses)
            return prtses;

        File cfgFile=getSessionDir(root,sesidt);
        String sesname = cfgFile.getName();
        PropertyFile ppf = new PropertyFile(cfgFile, sesname + ".prt");
        Property ppy = (Property) ppf.getProperty(sesname);
        if (null == ppy) {
            ppy = new Property(sesname);
            ppf.add(ppy);
        }
        String aux=ppy.getItem(_CFG_SESTYP);
        // A missing session type defaults to receptor and is saved to the file.
        if (null==aux) {
            aux="R";
            ppy.setItem(_CFG_SESTYP,aux);
            ppf.writeTo();
        }
        aux=aux.toUpperCase();
        // Only the first letter counts, case-insensitively: "emissor" becomes "EMISSOR" and gives
        // a PrtEmissor. Any other letter writes "?" to the file and falls through to the exception
        // below.
        if (aux.startsWith("E") || aux.startsWith("S")) {
            prtses=new PrtEmissor();
        } else if (aux.startsWith("R")) {
            prtses=new PrtReceptor();
        } else {
            ppy.setItem(_CFG_SESTYP,"?");
            ppf.writeTo();
        }

        if (null 	== prtses)
            throw new Exception("Sessao Inexistente");

        // Without a logroot item, logs go to a logs folder beside the property file, and the
        // session name is appended either way, e.g. logs/A1 for session A1.
        String logroot=ppy.getItem("logroot");
        if (null==logroot)
            logroot = ppf.getFile().getParent() + File.separatorChar + "logs";
        logroot = logroot + File.separatorChar + sesname;
        prtses.setLogStream(new LogStream(logroot, LogStream.FILE));
        prtses.getLogStream().setWriteFlush(true);
        prtses.config(ppf, ppy);
        prtses.start();

        return prtses;
    }

    /**
     * Rejects names that resolve outside root, such as "../x". The trailing separator keeps a root
     * of /prt from accepting a sibling like /prt2.
     */
    private static File getSessionDir(String root,String sesidt) throws Exception {
        File dir=new File(root,sesidt);
        String basePath=new File(root,".").getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath=basePath+File.separator;
        if (!dir.getCanonicalPath().startsWith(basePath))
            throw new Exception("Sessao Inexistente");
        return dir;
    }

    /**
     * Adicionar Sessao ao Hashtable.
     */
    public static void add(PrtSessao pSES) {
        synchronized (hmSessoes) {
            hmSessoes.put(pSES.getName(),pSES);
            // stop clears active, so the next add starts a fresh thread, and the old thread leaves
            // its loop because thdActivity no longer points to it.
            if (! active) {
                Thread thdActivt=new Thread(new PrtSessionContainer());
                thdActivt.setDaemon(true);
                thdActivity=thdActivt;
                active=true;
                thdActivt.start();
            }
        }
    }

    public static void infoSessionStatus(PrtSessao prtses,int status)  {
        if (null!=sesOwner) {
            // Status 1 marks the session ready with the owner, and any other value removes it.
            // Calls are ignored before start has set an owner.
            if (1==status) {
                sesOwner.addReady(prtses);
            } else {
                sesOwner.rmvReady(prtses);
            }
        }
    }

    /**
     * Remover Sessao ao Hashtable.
     */
    public static synchronized void remove(PrtSessao pSES) {
        hmSessoes.remove(pSES.getName());
    }

    /**
     * Obter sessao do Hashtable
     */
    public static synchronized PrtSessao getSessao(String sesidt) {
        return hmSessoes.get(sesidt);
    }

    /**
     * terminar a execucao das sessoes.
     */
    public static synchronized void stop() {
        PrtSessao ses      = null;
        Enumeration itr = getSessoes();
        while (itr.hasMoreElements()) {
            ses = (PrtSessao) itr.nextElement();
            // Errors from one session are ignored so every remaining session is still stopped.
            try { ses.stop();  } catch (Exception e) {}
        }
        hmSessoes.clear();
        active=false;
    }

    /**
     * Obter enumerador para as sessoes.
     */
    public static Enumeration getSessoes() {
        return hmSessoes.elements();
    }
    public static String getCurPrtSessionThdActivity() {
       return curPrtSessionThdActivity;
    }
    public static long getLastRunThdActivity() {
       return lastRunThdActivity;
    }

    /**
     * Each pass waits 5 seconds, then calls recMensagens on every registered session. A failure in
     * one session is printed and polling moves on to the next.
     */
    public void run() {
       PrtSessao prtSes=null;
       // termina com o stop, ou quando outra thread a substitui
       while (active && thdActivity==Thread.currentThread()) {
         try {
            curPrtSessionThdActivity="";
            Thread.sleep(5000l);
            lastRunThdActivity=System.currentTimeMillis();
            Enumeration itr = getSessoes();
            while (itr.hasMoreElements()) {
               prtSes = (PrtSessao)itr.nextElement();
               curPrtSessionThdActivity=prtSes.getName();
               try { prtSes.recMensagens(); 
                } catch (Throwable ex) { 
                    System.err.println(this +":EX:["+prtSes+"]:"+ex); 
                }
            }
          } catch (Throwable tr) {
              System.err.println(this+":TR:"+tr);
          }
       }
    }
}

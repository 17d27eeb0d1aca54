/*
 * Servlet context listener: at web application start it stores in the static rootPrt the path of a
 * prt directory under WEB-INF, printing any exception instead of failing startup. At shutdown it
 * stops the PrtSessionContainer.
 */
package sibs.deswin.prt;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class PrtCtxListener implements ServletContextListener
{
  /**
   * Stays null until contextInitialized succeeds.
   */
  public static String rootPrt = null;
  public PrtCtxListener()
  {
  }
  public void contextInitialized(ServletContextEvent sce)
  {
   ServletContext ctx = sce.getServletContext();
   try{
     rootPrt = new File(ctx.getRealPath("/WEB-INF/"),"prt").toString();
   }catch(Exception e)
   {
     e.printStackTrace();
   }
  }
  public void contextDestroyed(ServletContextEvent sce)
  {
   PrtSessionContainer.stop();
  }
}

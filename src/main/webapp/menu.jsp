<%@ page contentType="text/html; charset=UTF-8" %>
<%-- o gateway (SAServer com o PrtMonitorCmd) a consultar --%>
<%
  Object gwn = request.getAttribute("GWN");
  Object gwp = request.getAttribute("GWP");
  if (null == gwn) gwn = "127.0.0.1";
  if (null == gwp) gwp = "";
%>
<form method="GET" action="<%= request.getContextPath() %>/prtmon">
<input type="hidden" name="TRN" value="LIST">
<b>Monitor PRT</b>
Gateway <input name="GWN" size="20" value="<%= gwn %>">
Porta <input name="GWP" size="5" value="<%= gwp %>">
<input type="submit" value="Sessões">
</form>

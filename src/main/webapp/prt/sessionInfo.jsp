<%@ page contentType="text/html; charset=UTF-8" import="sibs.deswin.prt.mon.msg.*,sibs.deswin.prt.mon.IPrtMonConstantes" %>
<%-- TRN=SESINFO e comandos SESxxx / ILTRESET: uma sessao e as suas ILTs (MonResponseSession) --%>
<%
  MonResponseSession mrs = (MonResponseSession) request.getAttribute("MonResponseSession");
  MonSession s = mrs.SESDTL.SESMSG;
  String ops = (String) request.getAttribute("OPERACOES");
  String ses = s.SESIDT.toGui().trim();
  String lnk = request.getAttribute("URL") + "?GWN=" + request.getAttribute("GWN")
    + "&GWP=" + request.getAttribute("GWP") + "&SESIDT=" + ses;
  String[][] cmd = {
    { "ECH", "Echo" }, { "OPE", "Abrir" }, { "CLO", "Fechar" }, { "STA", "Iniciar tráfego" },
    { "STO", "Parar tráfego" }, { "CON", "Ligar" }, { "DIS", "Desligar" } };
%>
<h3>Sessão <%= ses %> <%= s.SESDGN.toGui().trim() %></h3>
<p><a href="<%= request.getAttribute("URL") %>?TRN=LIST&GWN=<%= request.getAttribute("GWN") %>&GWP=<%= request.getAttribute("GWP") %>">Sessões</a>
<% if (IPrtMonConstantes.ENABLED == ops.charAt(IPrtMonConstantes.NDX_REFRESH)) { %>
<a href="<%= request.getAttribute("RURL") %>">Actualizar</a>
<% } %>
<% for (int i = 0; i < cmd.length; i++) {
     if (IPrtMonConstantes.ENABLED == ops.charAt(i)) { %>
<a href="<%= lnk %>&TRN=SES<%= cmd[i][0] %>"><%= cmd[i][1] %></a>
<% } } %></p>
<table border="1">
<tr><td>Tipo</td><td><%= 1 == s.SESTYP.getInt() ? "Emissora" : "Receptora" %></td></tr>
<tr><td>Cabeçalho</td><td><%= s.SESHDR.toGui() %></td></tr>
<tr><td>Estado</td><td><%= s.SESSTA.toGui() %></td></tr>
<tr><td>Tráfego</td><td><%= s.SESTRF.toGui() %></td></tr>
<tr><td>Transporte</td><td><%= s.SESTRP.toGui() %></td></tr>
<tr><td>ILTs</td><td><%= s.SESNLT.getInt() %></td></tr>
<tr><td>Livres</td><td><%= s.SESFRENLT.getInt() %></td></tr>
<tr><td>Retransmissões</td><td><%= s.SESRTYNLT.getInt() %></td></tr>
</table>
<p>ILTs</p>
<table border="1">
<tr><th>ILT</th><th>Sequência</th><th>Tentativas</th><th>Hora</th><th>Cabeçalho</th><th>Mensagem</th>
<th>Comprimento</th><th>Estação</th></tr>
<% for (int i = 0; i < mrs.SESDTL.SESILT.getNumOcorrencias(); i++) {
     mrs.SESDTL.SESILT.setOcorrencia(i);
     MonILT t = mrs.SESDTL.SESILT; %>
<tr><td><a href="<%= lnk %>&TRN=ILTMSG&ILTNUM=<%= t.ILTNUM.getInt() %>"><%= t.ILTNUM.getInt() %></a></td>
<td><%= t.ILTSEQ.getInt() %></td>
<td><%= t.ILTRTY.getInt() %></td>
<td><%= t.ILTTSP.toGui() %></td>
<td><%= t.ILTHDR.toGui() %></td>
<td><%= t.ILTCMD.toGui() %></td>
<td><%= t.ILTMGL.getInt() %></td>
<td><%= t.ILTMGA.toGui() %></td></tr>
<% } %>
</table>

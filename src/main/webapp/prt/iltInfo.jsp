<%@ page contentType="text/html; charset=UTF-8" import="sibs.deswin.prt.mon.msg.*,sibs.deswin.prt.mon.IPrtMonConstantes" %>
<%-- TRN=ILTMSG: uma ILT de uma sessao e a mensagem guardada (MonResponseILT) --%>
<%
  MonResponseILT mri = (MonResponseILT) request.getAttribute("MonResponseILT");
  MonSession s = mri.SESDTL;
  MonILT t = mri.ILTDTL.ILTDTL;
  String ops = (String) request.getAttribute("OPERACOES");
  String ses = s.SESIDT.toGui().trim();
  String lnk = request.getAttribute("URL") + "?GWN=" + request.getAttribute("GWN")
    + "&GWP=" + request.getAttribute("GWP") + "&SESIDT=" + ses;
%>
<h3>Sessão <%= ses %> ILT <%= t.ILTNUM.getInt() %></h3>
<p><a href="<%= lnk %>&TRN=SESINFO">Sessão</a>
<% if (IPrtMonConstantes.ENABLED == ops.charAt(IPrtMonConstantes.NDX_REFRESH)) { %>
<a href="<%= request.getAttribute("RURL") %>">Actualizar</a>
<% } %>
<% if (IPrtMonConstantes.ENABLED == ops.charAt(IPrtMonConstantes.NDX_RESETILT)) { %>
<a href="<%= lnk %>&TRN=ILTRESET&ILTNUM=<%= t.ILTNUM.getInt() %>">Reset ILT</a>
<% } %></p>
<table border="1">
<tr><td>Estado da sessão</td><td><%= s.SESSTA.toGui() %> <%= s.SESTRF.toGui() %> <%= s.SESTRP.toGui() %></td></tr>
<tr><td>Sequência</td><td><%= t.ILTSEQ.getInt() %></td></tr>
<tr><td>Tentativas</td><td><%= t.ILTRTY.getInt() %></td></tr>
<tr><td>Hora</td><td><%= t.ILTTSP.toGui() %></td></tr>
<tr><td>Cabeçalho</td><td><%= t.ILTHDR.toGui() %></td></tr>
<tr><td>Mensagem</td><td><%= t.ILTCMD.toGui() %></td></tr>
<tr><td>Comprimento</td><td><%= t.ILTMGL.getInt() %></td></tr>
<tr><td>Estação</td><td><%= t.ILTMGA.toGui() %></td></tr>
<tr><td>Dados</td><td><pre><%= mri.ILTDTL.ILTMSG.toGui() %></pre></td></tr>
</table>

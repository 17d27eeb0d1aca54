<%@ page contentType="text/html; charset=UTF-8" import="sibs.deswin.prt.mon.msg.*" %>
<%-- TRN=LIST: as sessoes do gateway (MonResponseList) --%>
<%
  MonResponseList mrl = (MonResponseList) request.getAttribute("MonResponseList");
  String lnk = request.getAttribute("URL") + "?GWN=" + request.getAttribute("GWN")
    + "&GWP=" + request.getAttribute("GWP");
%>
<h3>Sessões <%= request.getAttribute("LABEL") %></h3>
<p><%= mrl.SESOCR.getInt() %> sessões <%= mrl.MONTHD.toGui().trim() %>
<a href="<%= request.getAttribute("RURL") %>">Actualizar</a></p>
<table border="1">
<tr><th>Sessão</th><th>Designação</th><th>Tipo</th><th>Cabeçalho</th><th>Estado</th>
<th>Tráfego</th><th>Transporte</th><th>ILTs</th><th>Livres</th><th>Retransmissões</th></tr>
<% for (int i = 0; i < mrl.SESOCR.getInt(); i++) {
     mrl.MONSES.setOcorrencia(i);
     MonSession s = mrl.MONSES;
     String ses = s.SESIDT.toGui().trim(); %>
<tr><td><a href="<%= lnk %>&TRN=SESINFO&SESIDT=<%= ses %>"><%= ses %></a></td>
<td><%= s.SESDGN.toGui() %></td>
<td><%= 1 == s.SESTYP.getInt() ? "Emissora" : "Receptora" %></td>
<td><%= s.SESHDR.toGui() %></td>
<td><%= s.SESSTA.toGui() %></td>
<td><%= s.SESTRF.toGui() %></td>
<td><%= s.SESTRP.toGui() %></td>
<td><%= s.SESNLT.getInt() %></td>
<td><%= s.SESFRENLT.getInt() %></td>
<td><%= s.SESRTYNLT.getInt() %></td></tr>
<% } %>
</table>

<%@ page contentType="text/html; charset=UTF-8" %>
<%-- o erro da transaccao (ErrorMessage) e a ligacao de volta (ErrorLink) --%>
<h3>Erro</h3>
<p><%= request.getAttribute("ErrorMessage") %></p>
<p><a href="<%= request.getAttribute("ErrorLink") %>">Voltar</a></p>

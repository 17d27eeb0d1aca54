<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Monitor PRT: o menu e o corpo que a transaccao indicou (atributos MENU e BODY) --%>
<%
  String menu = (String) request.getAttribute("MENU");
  String body = (String) request.getAttribute("BODY");
  if (null == menu) menu = "menu.jsp";
%>
<html>
<head><title>Monitor PRT</title></head>
<body>
<jsp:include page="<%= menu %>"/>
<hr>
<% if (null != body) { %>
<jsp:include page="<%= body %>"/>
<% } %>
</body>
</html>

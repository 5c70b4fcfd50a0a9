<%-- result of the webapp update (WebappManagerServlet UPDATE) --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html><head><meta charset="UTF-8"><title>Webapp update</title></head><body>
<h1>Webapp update</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error" style="color:red"><%= request.getAttribute("errorMessage") %></p><% } %>
<% if (request.getAttribute("infoMessage") != null) { %><p class="info" style="color:green"><%= request.getAttribute("infoMessage") %></p>
<pre class="version"><%= request.getAttribute("versionContent") %></pre><% } %>
<p><a href="<%= request.getContextPath() %>/webappManagerPage.jsp">Webapp manager</a></p>
</body></html>

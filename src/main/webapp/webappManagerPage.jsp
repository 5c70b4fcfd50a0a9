<%-- webapp manager (WebappManagerServlet): ZIP of the webapp, UPDATE from a ZIP holding
     _version/XXX.YYYYMMDD.VV.txt, both with the admin key (PWD) --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<% String ctx = request.getContextPath(); %>
<html><head><meta charset="UTF-8"><title>Webapp manager</title></head><body>
<h1>Webapp manager</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error" style="color:red"><%= request.getAttribute("errorMessage") %></p><% } %>
<% if (request.getAttribute("infoMessage") != null) { %><p class="info" style="color:green"><%= request.getAttribute("infoMessage") %></p><% } %>
<form method="post" action="<%= ctx %>/WebappManagerServlet">
	<input type="hidden" name="ACTION" value="ZIP">Admin key <input type="password" name="PWD"> <button type="submit">ZIP</button>
</form>
<form method="post" action="<%= ctx %>/WebappManagerServlet" enctype="multipart/form-data">
	<input type="hidden" name="ACTION" value="UPDATE">
	ZIP <input type="file" name="theFile"> Admin key <input type="password" name="PWD">
	<button type="submit">UPDATE</button>
</form>
<p><a href="<%= ctx %>/index.jsp">Menu</a></p>
</body></html>

<%-- InitServlet LOAD_XML_FILES: the definitions of xml/ have been read again --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<h1><%= h(tr(us, "LBL_LOAD_XML_FILES")) %></h1>
<p class="info" style="color:green"><%= h(tr(us, "MSG_XML_FILES_LOADED")) %></p>
<p><a href="<%= ctx %>/index.jsp"><%= h(tr(us, "LBL_MENU")) %></a></p>
</body></html>

<%-- menu (InitServlet without ACTION) --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% if (us == null) { %><p><a href="<%= ctx %>/index.jsp">index</a></p><% } else { %>
<%@ include file="/WEB-INF/jspf/menu.jspf" %>
<% } %>
</body></html>

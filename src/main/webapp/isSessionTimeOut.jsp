<%-- no session user (expired session, or no entry through index.jsp) --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html><head><meta charset="UTF-8"><title>Session timeout</title></head><body>
<h1 class="timeout">Session timeout</h1>
<p>Your session has expired. <a href="<%= request.getContextPath() %>/index.jsp">Start again</a></p>
</body></html>

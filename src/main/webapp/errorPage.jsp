<%-- error of an action (e.g. Back on an empty history): parameters titre and msg --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<h1 class="error"><%= h(request.getParameter("titre")) %></h1>
<p style="color:red"><%= h(request.getParameter("msg")) %></p>
</body></html>

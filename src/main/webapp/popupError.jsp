<%-- error of an action run in a popup (FormServlet OPEN_BLOB with YN_POPUP_ACTION): parameter msg; the popup closes --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<h1 class="error"><%= h(tr(us, request.getParameter("CTX_POPUP_ERROR"))) %></h1>
<p style="color:red"><%= h(request.getParameter("msg")) %></p>
<p><a href="javascript:window.close()"><%= h(tr(us, "LBL_CLOSE")) %></a></p>
</body></html>

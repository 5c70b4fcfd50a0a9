<%-- a list's ADD_POPUP (opened in a popup with ID_LIST): the inputs of a new row, posted to ListServlet
     ADD_FROM_POPUP, which comes back here with ADD_OK (then closePopupAndRefreshParent.jsp) or msg --%>
<% if (request.getParameter("ADD_OK") != null) { %><jsp:forward page="closePopupAndRefreshParent.jsp"><jsp:param name="WEBFORM_ID" value='<%= request.getParameter("ID_LIST") %>'/></jsp:forward><% } %>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% EditList wf = (EditList) session.getAttribute("LIST_" + request.getParameter("ID_LIST")); %>
<h1><%= h(wf.getLabel()) %></h1>
<% if (request.getParameter("msg") != null) { %><p class="error" style="color:red"><%= h(request.getParameter("msg")) %></p><% } %>
<form method="post" action="<%= ctx %>/ListServlet" id="add">
	<input type="hidden" name="ID_LIST" value="<%= h(wf.getID()) %>"><input type="hidden" name="ACTION" value="ADD_FROM_POPUP">
	<% for (Field f : wf.getRowForAdd().getFields()) { if (f.isVisible() && f.isInputField()) { %>
	<%= label(f) %> <%= input(f, wf.getID() + "." + f.getID() + "@@-1", true) %>
	<% } } %>
	<button type="submit"><%= h(tr(us, "LBL_ADD")) %></button>
</form>
</body></html>

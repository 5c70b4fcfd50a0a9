<%-- editable list (EditList, Detail): inputs of the rows, footer row to add, save, delete / undelete --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% StandardList wf = (StandardList) session.getAttribute("CURRENT_WEBFORM"); %>
<h1><%= h(wf.getLabel()) %></h1>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<form method="post" action="<%= ctx %>/ListServlet" id="edit">
	<input type="hidden" name="ID_LIST" value="<%= h(wf.getID()) %>">
	<%= table(wf, ctx, true, "") %>
	<% if (wf.hasSave()) { %><button type="submit" name="ACTION" value="SAVE"><%= h(tr(us, "LBL_SAVE")) %></button><% } %>
</form>
<%-- the footer row in a form of its own: its required inputs don't hold back SAVE --%>
<% if (wf.hasAddFooter() && wf instanceof EditList) { TRow add = ((EditList) wf).getRowForAdd(); %>
<form method="post" action="<%= ctx %>/ListServlet" id="add">
	<input type="hidden" name="ID_LIST" value="<%= h(wf.getID()) %>">
	<p class="add"><% for (Field f : add.getFields()) { if (f.isVisible() && f.isInputField()) { %>
		<%= label(f) %> <%= input(f, wf.getID() + "." + f.getID() + "@@-1", true) %>
	<% } } %><button type="submit" name="ACTION" value="ADD"><%= h(tr(us, "LBL_ADD")) %></button></p>
</form>
<% } %>
<% if (wf.hasImportXLS()) { %>
<form method="post" action="<%= ctx %>/ListServlet" enctype="multipart/form-data" id="importXls">
	<input type="hidden" name="ID_LIST" value="<%= h(wf.getID()) %>"><input type="hidden" name="ACTION" value="IMPORT_XLS">
	<%= h(tr(us, "LBL_IMPORT_XLS")) %> <input type="file" name="<%= h(wf.getID()) %>.IMPORT_XLS" accept=".xls" required>
	<button type="submit"><%= h(tr(us, "LBL_IMPORT")) %></button>
</form>
<% } %>
</body></html>

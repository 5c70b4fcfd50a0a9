<%-- editable list (EditList, Detail): inputs of the rows, footer row to add, save, delete / undelete --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% StandardList wf = (StandardList) session.getAttribute("CURRENT_WEBFORM"); %>
<h1><%= h(wf.getLabel()) %></h1>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<form method="post" action="<%= ctx %>/ListServlet" id="edit">
	<input type="hidden" name="ID_LIST" value="<%= h(wf.getID()) %>">
	<%= table(wf, ctx, true, "") %>
	<% String caller = ""; for (Field f : wf.getBaseRow().getFields()) { if (f instanceof FieldDB && !StringUtilities.getNString(((FieldDB) f).getForeignIdList()).equals("")) { caller = caller.equals("") ? f.getID() : caller; %>
	<p class="foreign"><%= h(f.getLabel()) %> ... <% for (int i = 0; i < wf.getTTable().getVRow().size(); i++) { %><button type="submit" name="ACTION" value="FOREIGN_LIST" formtarget="<%= ((FieldDB) f).isForeignListPopup() ? "popup" : "_self" %>" onclick="this.form.CALLER_ID_FIELD.value='<%= h(f.getID()) %>'; this.form.NR_ROW.value='<%= i %>'"><%= i + 1 %></button> <% } %></p>
	<% } } %>
	<% if (!caller.equals("")) { %><input type="hidden" name="CALLER_ID_FIELD" value="<%= h(caller) %>"><input type="hidden" name="NR_ROW" value="0"><% } %>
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
<% if (wf.hasAddPopup()) { %><p><a href="<%= ctx %>/popupAddListItem.jsp?ID_LIST=<%= h(wf.getID()) %>" target="popup"><%= h(tr(us, "LBL_ADD_POPUP")) %></a></p><% } %>
<%= closePopup(ctx, wf, us) %>
</body></html>

<%-- tree view (TreeView): the rows under a node for each value of the group fields --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% TreeView wf = (TreeView) session.getAttribute("CURRENT_WEBFORM"); %>
<h1><%= h(wf.getLabel()) %></h1>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<% List<String> groups = new ArrayList<String>();
   for (Object g : wf.getVGroupField()) groups.add(((GroupField) g).getID());
   String previous = null; %>
<ul class="tree">
<% for (TRow row : wf.getTTable().getVRow()) {
	StringBuilder node = new StringBuilder();
	for (String g : groups) node.append(text(row.getField(g))).append(" ");
	if (!node.toString().equals(previous)) { if (previous != null) { %></ul></li><% } previous = node.toString(); %>
	<li class="node"><%= node %><ul>
	<% } %>
		<li class="leaf"><% for (Field f : row.getFields()) { if (f.isVisible() && !groups.contains(f.getID()) && !f.getKind().equals(FieldKind.HIDDEN)) { %><%= text(f) %> <% } } %></li>
<% } if (previous != null) { %></ul></li><% } %>
</ul>
<%-- GROUP_BY: the column put at a level of the groups (0 the first), or taken out of them (-1);
     the Excel export keeps the groups --%>
<form method="post" action="<%= ctx %>/ListServlet" id="groupBy">
	<input type="hidden" name="ID_LIST" value="<%= h(wf.getID()) %>"><input type="hidden" name="ACTION" value="GROUP_BY">
	<%= h(tr(us, "LBL_GROUP_BY")) %> <select name="idNewGroupByField"><% for (Field f : columns(wf.getBaseRow())) { %><option value="<%= h(f.getID()) %>"><%= h(f.getLabel()) %></option><% } %></select>
	<select name="posNewGroupByField"><% for (int p = 0; p <= groups.size(); p++) { %><option value="<%= p %>"><%= p + 1 %></option><% } %><option value="-1">-</option></select>
	<button type="submit"><%= h(tr(us, "LBL_SHOW")) %></button>
</form>
<%= exports(ctx, us, wf.getID(), "LIST", "EXCEL") %>
</body></html>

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
</body></html>

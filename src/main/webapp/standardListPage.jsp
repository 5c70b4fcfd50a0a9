<%-- read-only list (StandardList): search, sort, paging, open a row's form, new form --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% StandardList wf = (StandardList) session.getAttribute("CURRENT_WEBFORM"); %>
<h1><%= h(wf.getLabel()) %></h1>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<% if (wf.hasSearch()) { %>
<form method="post" action="<%= ctx %>/ListServlet" id="search">
	<input type="hidden" name="ACTION" value="SEARCH"><input type="hidden" name="ID_LIST" value="<%= h(wf.getID()) %>">
	<% for (Field f : wf.getRowSearchField().getFields()) { %>
	<%= label(f) %> <%= f.getKind().equals(FieldKind.SELECT) ? input(f, wf.getID() + "." + f.getID(), true) : "<input type='text' name='" + h(wf.getID() + "." + f.getID()) + "' value='" + h(f.getValue()) + "'>" %>
	<% } %>
	<button type="submit"><%= h(tr(us, "LBL_SEARCH")) %></button>
</form>
<% } %>
<%= table(wf, ctx, false, rowActions(wf)) %>
<%= exports(ctx, us, wf.getID(), "LIST", "PDF", "RTF", "EXCEL") %>
<%@ include file="/WEB-INF/jspf/listActions.jspf" %>
<% if (wf.hasNew()) { %><p><a href="<%= ctx %>/ListServlet?ID_LIST=<%= h(wf.getID()) %>&amp;ACTION=NEW_FORM"><%= h(tr(us, "LBL_NEW")) %></a></p><% } %>
<%= closePopup(ctx, wf, us) %>
</body></html>

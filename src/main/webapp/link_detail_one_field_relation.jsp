<%-- link detail (LinkDetail ONE_FIELD_RELATION_*): the linked values, posted as lov_ID --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% LinkDetail wf = (LinkDetail) session.getAttribute("CURRENT_WEBFORM");
   Field relation = wf.getRelationField();
   List<String> linked = wf.getTTable().getFieldValues(relation.getID()); %>
<h1><%= h(wf.getLabel()) %></h1>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<form method="post" action="<%= ctx %>/DetailServlet" id="link">
	<input type="hidden" name="ACTION" value="SAVE_LINK_DETAIL"><input type="hidden" name="DETAIL_ID" value="<%= h(wf.getID()) %>">
	<select name="lov_<%= h(wf.getID()) %>" multiple size="5">
	<% for (LabelValueBean lvb : relation.getVValue()) { %>
		<option value="<%= h(lvb.getValue()) %>"<%= linked.contains(lvb.getValue()) ? " selected" : "" %>><%= h(lvb.getLabel()) %></option>
	<% } %>
	</select>
	<button type="submit">OK</button>
</form>
</body></html>

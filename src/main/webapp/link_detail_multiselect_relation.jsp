<%-- link detail ONE_FIELD_RELATION_MULTISELECT: a check box for each value of the relation field, posted as lov_ID --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% LinkDetail wf = (LinkDetail) session.getAttribute("CURRENT_WEBFORM");
   Field relation = wf.getRelationField();
   List<String> linked = wf.getTTable().getFieldValues(relation.getID()); %>
<h1><%= h(wf.getLabel()) %></h1>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<form method="post" action="<%= ctx %>/DetailServlet" id="link">
	<input type="hidden" name="ACTION" value="SAVE_LINK_DETAIL"><input type="hidden" name="DETAIL_ID" value="<%= h(wf.getID()) %>">
	<% for (LabelValueBean lvb : relation.getVValue()) { %>
	<label><input type="checkbox" name="lov_<%= h(wf.getID()) %>" value="<%= h(lvb.getValue()) %>"<%= linked.contains(lvb.getValue()) ? " checked" : "" %>> <%= h(lvb.getLabel()) %></label><br>
	<% } %>
	<button type="submit">OK</button>
</form>
</body></html>

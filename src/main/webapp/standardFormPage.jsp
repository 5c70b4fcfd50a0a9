<%-- form (Form): its fields, its link details and its included details --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% Form wf = (Form) session.getAttribute("CURRENT_WEBFORM");
   String formKey = StringUtilities.getEString((String) session.getAttribute("CURRENT_ID_WEBFORM"), wf.getID());
   boolean rw = wf.isFormRW(); %>
<h1><%= h(wf.getLabel()) %></h1>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<% if (request.getParameter("MESSAGE") != null) { %><p class="info" style="color:green"><%= h(request.getParameter("MESSAGE")) %></p><% } %>
<form method="post" action="<%= ctx %>/FormServlet" id="form"<% for (Field f : wf.getTRow().getFields()) { if (f.getKind().equals(FieldKind.FILE)) { %> enctype="multipart/form-data"<% break; } } %>>
	<input type="hidden" name="ID_FORM" value="<%= h(formKey) %>">
	<%= formFields(wf, rw) %>
	<% for (Object id : wf.getVLinkDetailsID()) { LinkDetail ld = (LinkDetail) wf.getHsLinkDetails().get(id); %>
	<p class="linkDetail"><%= h(ld.getLabel()) %> :
		<% if (ld.getRelationField() != null) for (TRow row : ld.getTTable().getVRow()) { %>[<%= text(row.getField(ld.getRelationField().getID()), ld.getRelationField()) %>] <% } %>
		<button type="submit" name="ACTION" value="LINK_DETAIL" onclick="this.form.DETAIL_ID.value='<%= h(ld.getID()) %>'"><%= h(tr(us, "LBL_EDIT")) %></button>
	</p>
	<% } %>
	<% String caller = ""; for (Field f : wf.getBaseRow().getFields()) { if (f instanceof FieldDB && !StringUtilities.getNString(((FieldDB) f).getForeignIdList()).equals("")) { caller = caller.equals("") ? f.getID() : caller; %>
	<button type="submit" name="ACTION" value="FOREIGN_LIST" formtarget="<%= ((FieldDB) f).isForeignListPopup() ? "popup" : "_self" %>" onclick="this.form.CALLER_ID_FIELD.value='<%= h(f.getID()) %>'"><%= h(f.getLabel()) %> ...</button>
	<% } } %>
	<% if (!caller.equals("")) { %><input type="hidden" name="CALLER_ID_FIELD" value="<%= h(caller) %>"><% } %>
	<input type="hidden" name="DETAIL_ID" value="<%= wf.getVLinkDetailsID().isEmpty() ? "" : h(wf.getVLinkDetailsID().get(0)) %>">
	<% if (rw && wf.hasSave()) { %><button type="submit" name="ACTION" value="SAVE"><%= h(tr(us, "LBL_SAVE")) %></button><% } %>
	<% if (rw && wf.hasDelete() && !wf.getTRow().getRowState().equals("NEW")) { %><button type="submit" name="ACTION" value="DELETE"><%= h(tr(us, "LBL_DELETE")) %></button><% } %>
</form>
<%= exports(ctx, us, formKey, "FORM", "PDF", "RTF") %>
<% if (wf.isFormList()) { %><%= exports(ctx, us, formKey, "FORM_LIST", "PDF", "RTF") %>
<%-- the records of the form list (SELECT_FL: ID is the primary key) --%>
<p class="formList"><% for (LabelValueBean lvb : wf.getVListForm()) { %>
	<a href="<%= ctx %>/FormServlet?ID_FORM=<%= h(formKey) %>&amp;ACTION=SELECT_FL&amp;ID=<%= h(lvb.getValue()) %>"><%= h(lvb.getLabel()) %></a>
<% } %></p><% } %>
<% for (Object id : wf.getVDetailsID()) { Detail d = wf.getHsDetails().get(id); if (d != null && d.isIncluded()) { %>
<h2><%= h(d.getLabel()) %></h2>
<%= table(d, ctx, false, null) %>
<% } } %>
<%= closePopup(ctx, wf, us) %>
</body></html>

<%-- read-only form (OPEN_CARD, OPEN_FORM_RO): its fields, link details (the relation field, else the visible columns) and included details as text --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% Form wf = (Form) session.getAttribute("CURRENT_WEBFORM");
   String formKey = StringUtilities.getEString((String) session.getAttribute("CURRENT_ID_WEBFORM"), wf.getID()); %>
<h1><%= h(wf.getLabel()) %></h1>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<%= formFields(wf, false) %>
<% for (Object id : wf.getVLinkDetailsID()) { LinkDetail ld = (LinkDetail) wf.getHsLinkDetails().get(id); %>
<p class="linkDetail"><%= h(ld.getLabel()) %> :
	<% for (TRow row : ld.getTTable().getVRow()) { String t = "";
		if (ld.getRelationField() != null) t = text(row.getField(ld.getRelationField().getID()), ld.getRelationField());
		else for (Field f : columns(ld.getBaseRow())) t += (t.equals("") ? "" : " ") + text(row.getField(f.getID()), f); %>[<%= t %>] <% } %></p>
<% } %>
<%= exports(ctx, us, formKey, "FORM", "PDF", "RTF") %>
<% for (Object id : wf.getVDetailsID()) { Detail d = wf.getHsDetails().get(id); if (d != null && d.isIncluded()) { %>
<h2><%= h(d.getLabel()) %></h2>
<%= table(d, ctx, false, null) %>
<% } } %>
<%= closePopup(ctx, wf, us) %>
</body></html>

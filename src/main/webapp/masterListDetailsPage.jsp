<%-- master list (MASTER_LIST="Y" without a JSP_PAGE): its rows (SELECT_MASTER picks one), the tabs of
     its details not included (MASTER_LIST_DETAIL) with the rows of the current one for the row picked --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% StandardList wf = (StandardList) session.getAttribute("CURRENT_WEBFORM"); %>
<h1><%= h(wf.getLabel()) %></h1>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<%= table(wf, ctx, false, "SELECT_MASTER" + (StringUtilities.getNString(wf.getIdForm()).equals(wf.getID()) ? "" : " OPEN_FORM")) %>
<% if (wf.getSelectedIndex() >= 0) { %>
<% TRow picked = wf.getTTable().getVRow().get(wf.getSelectedIndex()); %>
<h2><% for (Field f : columns(wf.getBaseRow())) { %><%= text(picked.getField(f.getID()), f) %> <% } %></h2>
<%= tabs(wf, ctx + "/ListServlet?ID_LIST=" + h(wf.getID()) + "&amp;ACTION=MASTER_LIST_DETAIL&amp;DETAIL_ID=", ctx) %>
<% } %>
</body></html>

<%-- a tab of a master list opened for the row picked (ListServlet MASTER_LIST_DETAIL): the tabs with the
     rows of the current one, and the way back to the master list --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% StandardList wf = (StandardList) session.getAttribute("CURRENT_WEBFORM"); %>
<h1><%= h(wf.getLabel()) %> (<%= wf.getSelectedIndex() + 1 %>)</h1>
<%= tabs(wf, ctx + "/ListServlet?ID_LIST=" + h(wf.getID()) + "&amp;ACTION=MASTER_LIST_DETAIL&amp;DETAIL_ID=", ctx) %>
<p><a href="<%= ctx %>/<%= h(wf.getJspPage()) %>"><%= h(wf.getLabel()) %></a></p>
</body></html>

<%-- a tab of a master form opened (FormServlet MASTER_FORM_DETAIL): the tabs with the rows of the
     current one, and the way back to the form --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% Form wf = (Form) session.getAttribute("CURRENT_WEBFORM"); %>
<h1><%= h(wf.getLabel()) %> <%= h(wf.getValueForTitleField()) %></h1>
<%= tabs(wf, ctx + "/FormServlet?ID_FORM=" + h(wf.getID()) + "&amp;ACTION=MASTER_FORM_DETAIL&amp;DETAIL_ID=", ctx) %>
<p><a href="<%= ctx %>/<%= h(wf.getJspPage()) %>"><%= h(wf.getLabel()) %></a></p>
</body></html>

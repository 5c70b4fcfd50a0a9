<%-- link detail of another relation type (LinkDetail saves only the ONE_FIELD_RELATION_* ones): its rows, read only --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% LinkDetail wf = (LinkDetail) session.getAttribute("CURRENT_WEBFORM"); %>
<h1><%= h(wf.getLabel()) %></h1>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<%= table(wf, ctx, false, null) %>
</body></html>

<%-- master list (MasterList): its entries and the detail of the selected one --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% MasterList master = (MasterList) session.getAttribute("MASTER_" + session.getAttribute("CURRENT_ID_MASTER"));
   StandardList wf = master.getVMainList().isEmpty() ? null : (StandardList) session.getAttribute("LIST_" + master.getId_detail()); %>
<h1><%= h(master.getLabel()) %></h1>
<ul class="master">
<% for (int i = 0; i < master.getVMainList().size(); i++) { LabelValueBean lvb = master.getVMainList().get(i); %>
	<li><% if (i == master.getCurrentIndex()) { %><b><%= h(lvb.getLabel()) %></b><% } else { %><a href="<%= ctx %>/MasterListServlet?ACTION=SELECT&amp;MASTER_INDEX=<%= i %>"><%= h(lvb.getLabel()) %></a><% } %></li>
<% } %>
</ul>
<% if (wf != null) { %>
<h2><%= h(wf.getLabel()) %></h2>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<%= table(wf, ctx, false, null) %>
<% } %>
</body></html>

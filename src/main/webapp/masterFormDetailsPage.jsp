<%-- master form (Form MASTER_FORM="Y"): the form, a tab for each detail not included (MASTER_FORM_DETAIL)
     with the rows of the current one, and its included details (OPEN_DETAIL reloads one: the detail
     then comes here as the current webform, its form is its opener) --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% WebForm current = (WebForm) session.getAttribute("CURRENT_WEBFORM");
   Form wf = (Form) (current instanceof Form ? current : current.getWebFormOpener());
   boolean rw = wf.isFormRW();
   List<String> included = new ArrayList<String>();
   for (String id : wf.getVDetailsID()) { if (wf.getHsDetails().get(id).isIncluded()) included.add(id); } %>
<h1><%= h(wf.getLabel()) %></h1>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<% if (request.getParameter("MESSAGE") != null) { %><p class="info" style="color:green"><%= h(request.getParameter("MESSAGE")) %></p><% } %>
<form method="post" action="<%= ctx %>/FormServlet" id="form">
	<input type="hidden" name="ID_FORM" value="<%= h(wf.getID()) %>">
	<%= formFields(wf, rw) %>
	<input type="hidden" name="DETAIL_ID" value="<%= included.isEmpty() ? "" : h(included.get(0)) %>">
	<% if (rw && wf.hasSave()) { %><button type="submit" name="ACTION" value="SAVE"><%= h(tr(us, "LBL_SAVE")) %></button><% } %>
	<% for (String id : included) { %><button type="submit" name="ACTION" value="OPEN_DETAIL" onclick="this.form.DETAIL_ID.value='<%= h(id) %>'"><%= h(wf.getHsDetails().get(id).getLabel()) %></button><% } %>
</form>
<%= tabs(wf, ctx + "/FormServlet?ID_FORM=" + h(wf.getID()) + "&amp;ACTION=MASTER_FORM_DETAIL&amp;DETAIL_ID=", ctx) %>
<% for (String id : included) { Detail d = wf.getHsDetails().get(id); %>
<h2><%= h(d.getLabel()) %></h2>
<%= table(d, ctx, false, null) %>
<% } %>
</body></html>

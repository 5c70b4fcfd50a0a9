<%-- complete form (CompleteForm not SEQUENTIAL): all its webforms in one page, the current one marked;
     SAVE saves them all, SAVE_CURRENT the current one, GOTO_WEBFORM saves the current one and makes
     another one current --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% CompleteForm cform = (CompleteForm) session.getAttribute("CURRENT_WEBFORM");
   List<String> ids = cform.getListIdWebFormToDisplay(); %>
<h1><%= h(cform.getLabel()) %></h1>
<% if (!StringUtilities.getNString(cform.getErrorMessage()).equals("")) { %><p class="error" style="color:red"><%= h(cform.getErrorMessage()) %></p><% } %>
<form method="post" action="<%= ctx %>/CompleteFormServlet" id="cform">
	<input type="hidden" name="CURRENT_ID_WEBFORM" value="<%= h(StringUtilities.getEString((String) session.getAttribute("CURRENT_ID_WEBFORM"), cform.getID())) %>">
	<input type="hidden" name="IDX_WEBFORM" value="">
	<% for (int i = 0; i < ids.size(); i++) { WebForm wf = cform.getWebFormForId(ids.get(i)); %>
	<% if (ids.get(i).equals(cform.getCurrentTabID())) { %>
	<h2 class="current"><%= h(wf.getLabel()) %> <button type="submit" name="ACTION" value="SAVE_CURRENT"><%= h(tr(us, "LBL_SAVE")) %></button></h2>
	<% } else { %>
	<h2><button type="submit" name="ACTION" value="GOTO_WEBFORM" onclick="this.form.IDX_WEBFORM.value='<%= i %>'"><%= h(wf.getLabel()) %></button></h2>
	<% } %>
	<%@ include file="/WEB-INF/jspf/messages.jspf" %>
	<% if (wf instanceof Form) { %><%= formFields((Form) wf, true) %><% } else if (wf instanceof StandardList) { %><%= table((StandardList) wf, ctx, wf instanceof EditList, null) %><% } %>
	<% } %>
	<p><button type="submit" name="ACTION" value="SAVE"><%= h(tr(us, "LBL_SAVE")) %></button></p>
</form>
</body></html>

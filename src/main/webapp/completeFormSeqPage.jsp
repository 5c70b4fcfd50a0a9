<%-- complete form in sequence (CompleteForm TYPE="SEQUENTIAL"): the current step, previous / next / save --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% CompleteForm cform = (CompleteForm) session.getAttribute("CURRENT_WEBFORM");
   WebForm wf = cform.getWebFormForId(cform.getCurrentTabID());
   List<String> steps = cform.getListIdWebFormToDisplay(); %>
<h1><%= h(cform.getLabel()) %></h1>
<% if (!StringUtilities.getNString(cform.getErrorMessage()).equals("")) { %><p class="error" style="color:red"><%= h(cform.getErrorMessage()) %></p><% } %>
<p class="steps"><% for (String id : steps) { WebForm step = cform.getWebFormForId(id); %><%= id.equals(wf.getID()) ? "<b>" + h(step.getLabel()) + "</b>" : h(step.getLabel()) %> &gt; <% } %></p>
<h2><%= h(wf.getLabel()) %></h2>
<%@ include file="/WEB-INF/jspf/messages.jspf" %>
<form method="post" action="<%= ctx %>/CompleteFormServlet" id="cform">
	<input type="hidden" name="CURRENT_ID_WEBFORM" value="<%= h(StringUtilities.getEString((String) session.getAttribute("CURRENT_ID_WEBFORM"), cform.getID())) %>">
	<% if (wf instanceof Form) { %><%= formFields((Form) wf, true) %><% } else if (wf instanceof StandardList) { %><%= table((StandardList) wf, ctx, wf instanceof EditList, null) %><% } %>
	<% if (steps.indexOf(wf.getID()) > 0) { %><button type="submit" name="ACTION" value="PREVIOUS"><%= h(tr(us, "LBL_PREVIOUS")) %></button><% } %>
	<% if (steps.indexOf(wf.getID()) < steps.size() - 1) { %><button type="submit" name="ACTION" value="NEXT"><%= h(tr(us, "LBL_NEXT")) %></button><% } else { %>
	<button type="submit" name="ACTION" value="SAVE"><%= h(tr(us, "LBL_SAVE")) %></button><% } %>
</form>
</body></html>

<%-- end of a popup opened from the list WEBFORM_ID (popupAddListItem.jsp, ADD_SELECTED, a webform
     opened in a popup): the window that opened it shows the list again, read from the database
     (CLOSE_POPUP_POST_TREATMENT at its place in the history); the popup closes --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% String id = StringUtilities.getNString(request.getParameter("WEBFORM_ID"));
   List<org.project.trunks.navigation.NavigationItem> history = us.getHistory();
   int pos = history.size() - 1;
   for (int i = 0; i < history.size(); i++) { if (id.equals(history.get(i).getIdType())) pos = i; } %>
<p><a id="opener" href="<%= ctx %>/ListServlet?ID_LIST=<%= h(java.net.URLEncoder.encode(id, "UTF-8")) %>&amp;ACTION=CLOSE_POPUP_POST_TREATMENT&amp;CURRENT_HISTORY_POS=<%= pos %>"><%= h(id) %></a></p>
<script>if (window.opener) { window.opener.location.href = document.getElementById('opener').href; window.close(); }</script>
</body></html>

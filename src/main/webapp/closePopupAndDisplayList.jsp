<%-- a row picked in a list opened in a popup (StandardList.selectItem): the window that opened the
     popup shows its webform, now the current one, with the value picked; the popup closes --%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<% WebForm wf = (WebForm) session.getAttribute("CURRENT_WEBFORM"); %>
<p><a id="opener" href="<%= ctx %>/<%= h(wf.getJspPage()) %>"><%= h(wf.getLabel()) %></a></p>
<script>if (window.opener) { window.opener.location.href = document.getElementById('opener').href; window.close(); }</script>
</body></html>

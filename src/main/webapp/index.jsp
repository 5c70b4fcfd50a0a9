<%-- Entry of the demo (the framework has no login): creates the database on its first call, the
     session user "demo" (GenericUserSession as session attribute "Session", registered in the
     SessionManager) and shows the opening actions. --%>
<%@ page import="java.sql.*,java.nio.charset.StandardCharsets,org.project.trunks.connection.DBManager" %>
<%
	synchronized (application) {
		DBManager dbm = new DBManager();
		Connection con = dbm.getConnection();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table'")) {
			if (rs.next() && rs.getInt(1) == 0) {
				for (String file : new String[] {"schema.sql", "seed.sql"}) {
					String sql = new String(application.getResourceAsStream("/WEB-INF/db/" + file).readAllBytes(), StandardCharsets.UTF_8);
					for (String statement : sql.split(";")) {
						if (!statement.trim().isEmpty())
							st.executeUpdate(statement);
					}
				}
				con.commit();
			}
		} finally {
			dbm.closeConnection(con);
		}
	}
	if (org.project.trunks.user.SessionManager.getInstance().getSession(request) == null) {
		org.project.trunks.user.GenericUserSession user = new org.project.trunks.user.GenericUserSession(request, "demo", "1", "ADMIN");
		session.setAttribute("Session", user);
		org.project.trunks.user.SessionManager.getInstance().addSession(user);
	}
%>
<%@ include file="/WEB-INF/jspf/common.jspf" %>
<%@ include file="/WEB-INF/jspf/menu.jspf" %>
</body></html>

/*
 * Part of the stand-in for the prediction game's server (see PredictServer), written for this
 * project: the game's server is not part of this code.
 */
package be.telmemex.predict.server;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.data.Field;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.mobile.webservices.api.v1.data.MergeDataDto;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.EditList;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TRowTreated;
import org.project.trunks.webform.WebForm;
import org.project.trunks.webform.WebFormManager;
import org.project.trunks.webform.dto.TComplexFormMobileDTO;
import org.project.trunks.webform.dto.TFieldDTO;
import org.project.trunks.webform.dto.THelperDTO;
import org.project.trunks.webform.dto.TListMobileDTO;
import org.project.trunks.webform.dto.TRowDTO;

import com.sun.net.httpserver.HttpExchange;

/**
 * The data exchanges of the app, served by the framework's server half: the lists of
 * xml/list.xml (and the complete form LOAD_REF of xml/completeForm.xml) read through
 * WebFormManager and sent as TListMobileDTO / TComplexFormMobileDTO (Java-serialized, GZIP,
 * Base64: what WsUtilities.unzip reads), and the rows the app sends saved by
 * WebFormDBManager.mergeData. Each call runs with a GenericUserSession holding the custom params
 * the app sends (#CODE_COMP#, #PARTICIPANT_ID#...; #ID_USER# is the checked user's), attached to
 * a request that stands in for the servlet container's.
 */
public class MobileWebformApi
{
	private static final Log log = LogFactory.getLog(MobileWebformApi.class);

	/**
	 * Folder of list.xml and completeForm.xml: xml/ of the working directory (the framework's
	 * ResourceManager opens a "file:///" path as a file path without that prefix).
	 */
	static final String XML_DIRECTORY = "file:///xml";

	/**
	 * POST api/v1/predict/loadREF_zippedAndBase64encodedList?login=&amp;pwd=: the lists of the
	 * complete form LOAD_REF, without those whose hash the app sends back (LIST_HASH fields).
	 */
	static ResponseDTO<String> loadRef(Map<String, String> query, HttpExchange exchange) throws Exception
	{
		TRowDTO params = PredictServer.readBody(exchange, TRowDTO.class);
		String[] user = findUser("SELECT ID_USER, LOGIN, PROFILE FROM PARTICIPANT WHERE LOGIN = ? AND PWD = ?", query.get("login"), query.get("pwd"));
		if (user == null)
			return PredictServer.refused("Wrong login or password.");
		HttpServletRequest request = openSession(user, params);
		try
		{
			CompleteForm cform = WebFormManager.getCompleteForm("LOAD_REF", request, XML_DIRECTORY);
			if (!cform.loadFromDB(new TRow(), request))
				return PredictServer.refused(cform.getErrorMessage());
			TComplexFormMobileDTO dto = new TComplexFormMobileDTO(cform, params);
			log.info("<<<< MobileWebformApi.loadRef(" + user[1] + ") - " + dto.getLists().size() + " list(s) sent");
			return PredictServer.success(zip(dto));
		}
		finally
		{
			closeSession(request);
		}
	}

	/**
	 * POST trunks/mobile/webform/getListData_zippedAndBase64encoded?id_list=&amp;id_user=&amp;login=:
	 * one list of xml/list.xml.
	 */
	static ResponseDTO<String> getListData(Map<String, String> query, HttpExchange exchange) throws Exception
	{
		TRowDTO params = PredictServer.readBody(exchange, TRowDTO.class);
		String[] user = findUser("SELECT ID_USER, LOGIN, PROFILE FROM PARTICIPANT WHERE LOGIN = ? AND ID_USER = ?", query.get("login"), query.get("id_user"));
		if (user == null)
			return PredictServer.refused("Unknown user.");
		HttpServletRequest request = openSession(user, params);
		try
		{
			StandardList list = WebFormManager.getList(StringUtilities.getNString(query.get("id_list")), false, request, XML_DIRECTORY);
			if (list == null)
				return PredictServer.refused("Unknown list '" + query.get("id_list") + "'.");
			list.loadFromDB();
			if (!StringUtilities.getNString(list.getErrorMessage()).equals(""))
				return PredictServer.refused(list.getErrorMessage());
			return PredictServer.success(zip(new TListMobileDTO(list)));
		}
		finally
		{
			closeSession(request);
		}
	}

	/**
	 * POST trunks/mobile/webform/mergeData?login=: saves the rows of the sent table (MATCH_SCORE,
	 * TOP6) through the edit list of the same id; a row is updated, else inserted, and only the
	 * user's own rows are taken (PredictUserSession). No message when all went well.
	 */
	static ResponseDTO<String> mergeData(Map<String, String> query, HttpExchange exchange) throws Exception
	{
		MergeDataDto mergeDataDto = PredictServer.readBody(exchange, MergeDataDto.class);
		TRowDTO params = mergeDataDto.getParams();
		String[] user = findUser("SELECT ID_USER, LOGIN, PROFILE FROM PARTICIPANT WHERE LOGIN = ? AND ID_USER = ?", query.get("login"),
				params == null ? null : THelperDTO.getFieldValue(params, "#ID_USER#"));
		if (user == null)
			return PredictServer.refused("Unknown user.");
		String listId = mergeDataDto.gettListDTO().getId();
		HttpServletRequest request = openSession(user, params);
		try
		{
			StandardList list = WebFormManager.getList(StringUtilities.getNString(listId), true, request, XML_DIRECTORY);
			if (!(list instanceof EditList))
				return PredictServer.refused("No data '" + listId + "' to save.");
			EditList editList = (EditList) list;
			// the sent fields without a field in the definition (SYNC_STATUS...) are left out
			for (TRowDTO rowDto : mergeDataDto.gettListDTO().getRows())
			{
				TRow row = editList.getTTable().duplicateBaseRow();
				for (TFieldDTO fieldDto : rowDto.getFields())
				{
					Field field = row.getField(fieldDto.getId());
					if (field != null)
						field.setValue(StringUtilities.getNString(fieldDto.getValue()));
				}
				editList.getTTable().getVRow().add(row);
			}

			GenericUserSession session = SessionManager.getInstance().getSession(request);
			WebFormDBManager dbm = new WebFormDBManager(null, session.getLanguage(), listId, session);
			Connection conn = dbm.getConnection();
			try
			{
				List<TRowTreated> results = dbm.mergeData(editList, session, conn);
				dbm.commit(conn);
				// null: the definition has nothing to update
				if (results == null)
					results = new ArrayList<TRowTreated>();
				int nbSaved = 0;
				for (TRowTreated result : results)
				{
					if (result.getStatus().equals("INSERTED") || result.getStatus().equals("UPDATED"))
						nbSaved++;
				}
				log.info("<<<< MobileWebformApi.mergeData(" + listId + ", " + user[1] + ") - " + nbSaved + "/" + results.size() + " row(s) saved");
				return PredictServer.success(nbSaved + "/" + results.size());
			}
			catch (Exception e)
			{
				dbm.rollback(conn, e);
				return PredictServer.refused(e.getMessage());
			}
			finally
			{
				dbm.closeConnection(conn);
			}
		}
		finally
		{
			closeSession(request);
		}
	}

	/**
	 * ID_USER, LOGIN and PROFILE of the participant the query finds, null when none.
	 */
	private static String[] findUser(String sql, String value1, String value2) throws Exception
	{
		try (Connection conn = PredictDatabase.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql))
		{
			stmt.setString(1, StringUtilities.getNString(value1));
			stmt.setString(2, StringUtilities.getNString(value2));
			try (ResultSet rs = stmt.executeQuery())
			{
				return rs.next() ? new String[] {rs.getString(1), rs.getString(2), rs.getString(3)} : null;
			}
		}
	}

	/**
	 * Java serialization, GZIP, Base64: the reverse of WsUtilities.unzip.
	 */
	static String zip(Serializable object) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes)))
		{
			out.writeObject(object);
		}
		return Base64.encodeBase64String(bytes.toByteArray());
	}

	/**
	 * What the servlet container and the framework's filters would give a call: a request with
	 * its session, the user's GenericUserSession in it (attribute "Session", SessionManager), and
	 * the request in the ThreadLocalHashtable.
	 */
	private static HttpServletRequest openSession(String[] user, TRowDTO params)
	{
		String language = StringUtilities.getEString(params == null ? null : THelperDTO.getFieldValue(params, "#LANGUAGE#"), "EN");
		HttpServletRequest request = newRequest(new Locale(language));
		PredictUserSession session = new PredictUserSession(request, user[1], user[0], user[2]);
		if (params != null && params.getFields() != null)
		{
			for (TFieldDTO field : params.getFields())
			{
				if (field.getId() != null && field.getValue() != null)
					session.getHsCustomParams().put(field.getId(), field.getValue());
			}
		}
		session.getHsCustomParams().put("#ID_USER#", user[0]);
		request.getSession().setAttribute("Session", session);
		SessionManager.getInstance().addSession(session);
		ThreadLocalHashtable.getInstance().put("request", request);
		return request;
	}

	private static void closeSession(HttpServletRequest request)
	{
		SessionManager.getInstance().removeSession(request);
		ThreadLocalHashtable.getInstance().clear();
	}

	/**
	 * A request with a locale and a session (id, attributes); the rest answers null, false or 0.
	 */
	private static HttpServletRequest newRequest(Locale locale)
	{
		String sessionId = UUID.randomUUID().toString();
		Map<String, Object> sessionAttributes = new Hashtable<String, Object>();
		Map<String, Object> requestAttributes = new Hashtable<String, Object>();
		ServletContext context = proxy(ServletContext.class, (name, args) -> null);
		HttpSession session = proxy(HttpSession.class, (name, args) -> {
			switch (name)
			{
				case "getId": return sessionId;
				case "getServletContext": return context;
				case "getAttributeNames": return Collections.enumeration(new ArrayList<String>(sessionAttributes.keySet()));
				default: return attribute(sessionAttributes, name, args);
			}
		});
		return proxy(HttpServletRequest.class, (name, args) -> {
			switch (name)
			{
				case "getSession": return session;
				case "getLocale": return locale;
				case "getCookies": return new Cookie[0];
				case "getContextPath": return "";
				case "getParameterNames":
				case "getAttributeNames": return Collections.emptyEnumeration();
				case "getParameterMap": return Collections.emptyMap();
				default: return attribute(requestAttributes, name, args);
			}
		});
	}

	private static Object attribute(Map<String, Object> attributes, String name, Object[] args)
	{
		switch (name)
		{
			case "getAttribute": return attributes.get(args[0]);
			case "setAttribute":
				if (args[1] == null)
					attributes.remove(args[0]);
				else
					attributes.put((String) args[0], args[1]);
				return null;
			case "removeAttribute": return attributes.remove(args[0]);
			default: return null;
		}
	}

	private interface Answer
	{
		Object get(String name, Object[] args);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Answer answer)
	{
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
			if (method.getName().equals("equals"))
				return self == args[0];
			if (method.getName().equals("hashCode"))
				return System.identityHashCode(self);
			Object result = answer.get(method.getName(), args);
			Class<?> returnType = method.getReturnType();
			// null, false or 0 for what is not answered
			return result == null && returnType.isPrimitive() && returnType != void.class ? Array.get(Array.newInstance(returnType, 1), 0) : result;
		});
	}

	/**
	 * The game's session: a participant saves only his own rows (FK_USER or ID_USER of the row
	 * equal to his ID_USER).
	 */
	private static class PredictUserSession extends GenericUserSession
	{
		PredictUserSession(HttpServletRequest request, String login, String idUser, String profile)
		{
			super(request, login, idUser, profile);
		}

		@Override
		public boolean hasWebFormAccessRW(WebForm webform, TRow row, Connection conn)
		{
			Field owner = row.getField("FK_USER") != null ? row.getField("FK_USER") : row.getField("ID_USER");
			return owner == null || getID_User().equals(owner.getValue());
		}
	}
}

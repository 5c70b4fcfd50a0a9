/*
 * Builds fields from XML definitions for a web request and expands placeholder keywords in their
 * values. initField takes the user session from the HTTP session and initializes the field in the
 * session language. It then runs each value, default, search default, range bound and list entry
 * through replaceValue, and finally swaps ID and owner placeholders for values from the data
 * object or the field. replaceValue turns keywords into the current date, the owner, user session
 * data, custom parameters or the result of an SQL query; otherwise it keeps the current value. The
 * userSession field is shared by both methods, so user keywords are expanded only once a session
 * is known.
 */
package org.project.trunks.data;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XmlObject;

public class WebFieldHelper extends FieldHelper {

    private static final Log log = LogFactory.getLog(WebFieldHelper.class);

    /**
     * Set by the second constructor or replaced in initField from the HTTP session attribute
     * "Session". When it is null, replaceValue skips the user and custom-parameter keywords.
     */
    IGenericUserSession userSession = null;

    public WebFieldHelper(DataObject _dObject, HttpServletRequest _request) {
        // The data object supplies the IDs that initField substitutes for #ID#, #ID_START#,
        // #ID_EXTENDED# and #ID_CHILD#.
        super(_request);
        dataObject = _dObject;
    }

    public WebFieldHelper(IGenericUserSession _userSession) {
        // Sets no data object, so initField leaves the ID placeholders as they are; the session
        // alone feeds replaceValue's user keywords.
        userSession = _userSession;
    }

    // init the field with the session language and replace keywords in its values
    @Override
public FieldDB initField(XmlObject xField) {
        FieldDB field = null;

        try {
            // A session is used if it existed before this request or already holds the "Session"
            // attribute. A brand-new empty session falls through to the else branch below.
            if (request != null && request.getSession() != null
                    && (!request.getSession().isNew() || request.getSession().getAttribute("Session") != null)) {
                // This overwrites any session passed to the second constructor.
                userSession = (IGenericUserSession) request.getSession().getAttribute("Session");

                // ***** Get Field
                field = userSession != null ? super.initField(xField, userSession.getLanguage()) : super.initField(xField);
                // Each value is passed as both the default and the current value, so a keyword is
                // replaced and anything else comes back unchanged, passed through getNString. The
                // roles named here keep date keywords active; for example, a default search value
                // of #SYSDATE# becomes today's date in the field's date format.
                try {
                    // Manage keywords
                    // VALUE
                    field.setValue(replaceValue(field.getValue(), field.getValue(), "VALUE", field));
                    // DEFAULT_VALUE
                    field.setDefaultValue(replaceValue(field.getDefaultValue(), field.getDefaultValue(), "DEFAULT_VALUE", field));
                    // DEFAULT_SEARCH_VALUE
                    field.setDefaultSearchValue(replaceValue(field.getDefaultSearchValue(), field.getDefaultSearchValue(),
                            "DEFAULT_SEARCH_VALUE", field));
                    // DEFAULT_SEARCH_BETWEEN_VAL_INF
                    field.setBetweenValInf(replaceValue(field.getBetweenValInf(), field.getBetweenValInf(), "DEFAULT_SEARCH_BETWEEN_VAL_INF",
                            field));
                    // DEFAULT_SEARCH_BETWEEN_VAL_SUP
                    field.setBetweenValSup(replaceValue(field.getBetweenValSup(), field.getBetweenValSup(), "DEFAULT_SEARCH_BETWEEN_VAL_SUP",
                            field));
                    // LIST
                    if (field.getVValue() != null) {
                        // List entries use the role VALUE, so #SYSDATE# in a label or a value also
                        // expands to the date.
                        for (int i = 0; i < field.getVValue().size(); i++) {
                            LabelValueBean vv = field.getVValue().get(i);
                            vv.setLabel(replaceValue(vv.getLabel(), vv.getLabel(), "VALUE", field));
                            vv.setValue(replaceValue(vv.getValue(), vv.getValue(), "VALUE", field));
                            if (vv.getAttributes() != null) {
                                for (int j = 0; j < vv.getAttributes().length; j++) {
                                    // Attribute pairs use the three-argument overload, which takes
                                    // no field.
                                    vv.getAttributes()[j].setLabel(replaceValue(vv.getAttributes()[j].getLabel(), vv.getAttributes()[j].getLabel(), "VALUE"));
                                    vv.getAttributes()[j].setValue(replaceValue(vv.getAttributes()[j].getValue(), vv.getAttributes()[j].getValue(), "VALUE"));
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    // Keyword errors are logged and swallowed, so the placeholder step below still
                    // runs on the field.
                    log.error("<<<<< WebFieldHelper.initField - ERROR when setting value", th);
                }

                // ***** manage predefined value
                // replace #ID# keywords by the data object ids
                // TODO: manage predefined value base on xfield fields attributes !
                if (dataObject != null && StringUtilities.getNString(field.getValue()).equals("#ID#")) {
                    field.setValue(dataObject.getID());
                } else if (dataObject != null && StringUtilities.getNString(field.getDefaultValue()).equals("#ID#")) {
                    field.setDefaultValue(dataObject.getID());
                } else if (dataObject != null && StringUtilities.getNString(field.getForcedValue()).equals("#ID#")) {
                    field.setForcedValue(dataObject.getID());
                } else if (dataObject != null && StringUtilities.getNString(field.getValue()).equals("#ID_START#")) {
                    field.setValue(dataObject.getID_start());
                } else if (dataObject != null && StringUtilities.getNString(field.getDefaultValue()).equals("#ID_START#")) {
                    field.setDefaultValue(dataObject.getID_start());
                } else if (dataObject != null && StringUtilities.getNString(field.getForcedValue()).equals("#ID_START#")) {
                    field.setForcedValue(dataObject.getID_start());
                } else if (dataObject != null && StringUtilities.getNString(field.getValue()).equals("#ID_EXTENDED#")) {
                    field.setValue(dataObject.getID_extended());
                } else if (dataObject != null && StringUtilities.getNString(field.getDefaultValue()).equals("#ID_EXTENDED#")) {
                    field.setDefaultValue(dataObject.getID_extended());
                } else if (dataObject != null && StringUtilities.getNString(field.getForcedValue()).equals("#ID_EXTENDED#")) {
                    field.setForcedValue(dataObject.getID_extended());
                } else if (dataObject != null && StringUtilities.getNString(field.getValue()).equals("#ID_CHILD#")) {
                    field.setValue(dataObject.getID_child());
                } else if (dataObject != null && StringUtilities.getNString(field.getDefaultValue()).equals("#ID_CHILD#")) {
                    field.setDefaultValue(dataObject.getID_child());
                } else if (dataObject != null && StringUtilities.getNString(field.getForcedValue()).equals("#ID_CHILD#")) {
                    field.setForcedValue(dataObject.getID_child());
                } else if (StringUtilities.getNString(field.getValue()).equals("#OWNER#")) {
                    field.setValue(field.getOwner());
                } else if (StringUtilities.getNString(field.getDefaultValue()).equals("#OWNER#")) {
                    field.setDefaultValue(field.getOwner());
                } else if (StringUtilities.getNString(field.getForcedValue()).equals("#OWNER#")) {
                    field.setForcedValue(field.getOwner());
                }
            } else {
                log.error("WebFieldHelper.initField - session is null - RequestContextFilter is maybe not defined (see web.xml)");
                // Falls back to plain initialization, so no keywords are expanded.
                field = super.initField(xField);
            }
        } catch (Exception e) {
            // On any exception, the field is returned as far as it was built, which is null if the
            // base initialization itself failed.
            log.error("WebFieldHelper.initField - EXCEPTION : '" + e.getMessage() + "'", e);
        }
        return field;
    }

    public String replaceValue(String defaultValue, String currentValue, String role, Field field) {
        // Keywords are matched against defaultValue. currentValue is what comes back when nothing
        // matches or when a query fails.
        String replacedValue = StringUtilities.getNString(defaultValue);
        String value = StringUtilities.getNString(currentValue);
        String roleNeeded = StringUtilities.getNString(role);
        // Date keywords are expanded only for these roles. For example,
        // "DEFAULT_SEARCH_BETWEEN_VAL_SUP" starts with DEFAULT_SEARCH_ and qualifies; under any
        // other role, #SYSDATE# is not expanded and falls through to the later checks.
        boolean bWriteMode = roleNeeded.equals("VALUE") || roleNeeded.startsWith("DEFAULT_VALUE") || roleNeeded.startsWith("DEFAULT_SEARCH_");

        if (replacedValue.equals("#SYSDATE#") && bWriteMode) {
            if (field != null) {
                // Formats the current local time with the field's date pattern; without a field,
                // DateUtil chooses the format.
                return DateUtil.currentTimeToString(new SimpleDateFormat(field.getFormatDate()));
            } else {
                return DateUtil.getSysdate();
            }
        } else if (replacedValue.equals("#UTC_SYSDATE#") && bWriteMode) {
            if (field != null) {
                // The same keyword in UTC, formatted through java.time using the same pattern
                // string.
                return DateTimeFormatter.ofPattern(field.getFormatDate()).format(OffsetDateTime.now(ZoneOffset.UTC));
            } else {
                return DateUtil.getUTCSysdate();
            }
        } else if (replacedValue.equals("#OWNER#")) {
            // Applies under any role. With no field, the current value is kept.
            return field != null ? field.getOwner() : value;
        }

        // User keywords need a session. Without one they fall through and come back as the current
        // value, unless they start with #DB#.
        if (userSession != null) {
            if (replacedValue.equals("#USER#") || replacedValue.equals("#LOGIN#")) {
                // #USER# is handled like #LOGIN#
                return userSession.getLogin();
            } else if (replacedValue.equals("#ID_USER#")) {
                return userSession.getID_User();
            } else if (replacedValue.equals("#PROFILE#")) {
                return userSession.getProfile();
            } else if (replacedValue.equals("#LANGUAGE#")) {
                return userSession.getLanguage();
            } else {
                // user custom params are looked up in "hsCustomParams"
                String customParam = (String) userSession.getHsCustomParams().get(replacedValue);
                // The lookup key is the whole defaultValue, so a custom parameter is found only
                // under its exact text. A miss falls through to the #DB# check.
                if (customParam != null) {
                    return customParam;
                }
            }
        }
        // For "#DB#SELECT COUNT(*) FROM T", the split gives ["", "SELECT COUNT(*) FROM T"], and
        // element 1 is run as the query. If nothing follows the marker, the array has one element,
        // and the resulting index error is caught and logged. A second #DB# inside the text cuts
        // the query off there.
        if (replacedValue.startsWith("#DB#")) {
            try {
                if (field != null) {
                    log.debug("WebFieldHelper.replaceValue[" + field.getID() + "][" + replacedValue + "][#DB#]...");
                }
                // get sql value
                String sqlExpression = replacedValue.split("#DB#")[1];
                // A new manager is created on each call. Its single-value result replaces the
                // current value, with null passed through getNString.
                WebFormDBManager manager = new WebFormDBManager();
                value = StringUtilities.getNString(manager.selectSingleValue(sqlExpression));
            } catch (Throwable t) {
                log.error("WebFieldHelper.replaceValue[" + replacedValue + "][#DB#] - ERROR : '" + t.getMessage() + "'", t);
            }
            // Returned whether or not the query succeeded; on failure this is still the current
            // value.
            return value;
        }
        return value;
    }
}

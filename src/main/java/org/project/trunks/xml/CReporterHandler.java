/*
 * Collects SAX parse problems and turns schema validation messages into French messages for users.
 * The fatalError, error and warning callbacks each append a prefixed message with line and column
 * to their own list without throwing, and the status methods read those lists. After parsing,
 * formatAllMessages rewrites the fatal and error lists in place through formatMessage, leaving
 * warnings as they are. formatMessage shares a table keyed by error position across calls, so a
 * facet message such as minLength, pattern, enumeration or maxLength is dropped and its details
 * are merged into the "The value ... of element ... is not valid" message that follows it at the
 * same position.
 */
package org.project.trunks.xml;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.StringUtilities;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class CReporterHandler extends DefaultHandler {

	private static final Log log = LogFactory.getLog(CReporterHandler.class);
	
	/**
	 * Each list holds messages in arrival order, and formatAllMessages relies on that order.
	 */
	protected List<String> vFatalErrors = new ArrayList<String>();
	protected List<String> vErrors = new ArrayList<String>();
	protected List<String> vWarnings = new ArrayList<String>();
	
	public CReporterHandler() {
		super();
	}

	/**
	 * A single warning makes the status invalid while hasErrorStatus stays false.
	 */
	public boolean hasValidStatus() {
		return (this.vFatalErrors.size() == 0 && this.vErrors.size() == 0 && this.vWarnings.size() == 0);
	}

	public boolean hasErrorStatus() {
		if (this.vFatalErrors.size() > 0) {
			return true;
		}
		if (this.vErrors.size() > 0) {
			return true;
		}
		return false;
	}
	
	public boolean hasWarningStatus() {
		if (this.vWarnings.size() > 0) {
			return true;
		}
		return false;
	}

	protected String getFormattedMessage(SAXParseException exception) {
		String message = "(" + exception.getLineNumber() + ", " + exception.getColumnNumber() + ") : '" + exception.getMessage() + "'";

		return message;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		// No exception is rethrown, so the handler only records the problem.
		String logMessage = "[Fatal error] " + getFormattedMessage(exception);
		this.vFatalErrors.add(logMessage);
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		String logMessage = "[Error] " + getFormattedMessage(exception);
		this.vErrors.add(logMessage);
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		String logMessage = "[Warning] " + getFormattedMessage(exception);
		this.vWarnings.add(logMessage);
	}

	public void formatAllMessages() {
		// One table serves both loops, so an entry recorded while formatting a fatal error can
		// also be used by an error at the same position.
		Hashtable<String, String> htMessagesToFormat = new Hashtable<String, String>();
		
		for (int i = 0; i < this.getVFatalErrors().size(); i++) {
			String formattedMessage = formatMessage(this.getVFatalErrors().get(i), htMessagesToFormat);
			if (formattedMessage == null) {
				// Removing shifts later messages left, so i is stepped back to revisit the one
				// that moved into slot i.
				this.getVFatalErrors().remove(i);
				i--;
			}else {
				this.getVFatalErrors().set(i, formattedMessage);
			}
		}

		for (int i = 0; i < this.getVErrors().size(); i++) {
			String formattedMessage = formatMessage(this.getVErrors().get(i), htMessagesToFormat);
			if (formattedMessage == null) {
				this.getVErrors().remove(i);
				i--;
			}else {
				this.getVErrors().set(i, formattedMessage);
			}
		}
	}
	
	/**
	 * <p>Formats all the standard XML error messages.</p>
	 */
	public static String formatMessage(String message, Hashtable<String, String> htMessagesToFormat) {
		log.debug("<<< CReportHandler.formatMessage : '" + message + "'");

		if (message == null) {
			return null;
		}

		// For "[Error] (12, 5) : 'cvc-...'" the position is "[Error] (12, 5)", which becomes
		// "[Erreur] (12, 5)"; "[Fatal error]" keeps its lowercase word.
		String position = getErrorPositionInfo(message);
		// EN : We format the position of the error
		// FR : On formate le niveau de l'erreur
		position = position.replaceFirst("Error", "Erreur");
		// Removing ".'" strips the period and closing quote added after a parser sentence, which
		// is why the patterns below end without them.
		message = message.replaceAll(" for type 'null'", "").replaceAll("\\.'", "");

		// Only the empty-value minLength case is recorded, as MANDATORY; every minLength message
		// is dropped either way.
		if (message.indexOf("cvc-minLength-valid") != -1) {
			if (message.contains("Value '' with length = '0' is not facet-valid with respect to minLength '1'")) {
				htMessagesToFormat.put(position, "MANDATORY");
			}
			return null;
		}
		
		// cvc-datatype-valid.1.2.1 : '' is not a valid value for 'list type'.
		Pattern patternCvcDatatypeValid = Pattern.compile(".*cvc-datatype-valid.*list type 'null'.*");
		// Datatype messages about list type 'null' are dropped, and other datatype messages
		// continue down the checks.
		if (message.contains("cvc-datatype-valid")) {
			if (patternCvcDatatypeValid.matcher(message).find()) {
				return null;
			}
		}
		
		// EN : Duplicate unique value [ID Value:<key>]
		// FR : Valeur d'unicité dupliquée [ID Value:<key>]
		if (message.contains("Duplicate unique value")){
			Pattern patternDuplicateUniqueValue = Pattern.compile(".*Duplicate unique value \\[ID Value:(.*)].*");
			Matcher matcherDuplicateUniqueValue = patternDuplicateUniqueValue.matcher(message);
			if (matcherDuplicateUniqueValue.find()) {
				// Because the pattern starts and ends with .*, replaceAll("$1") replaces the whole
				// message with the captured group, which extracts it; the same device is used
				// below.
				return position + " : L'unicité des éléments n'est pas respectée. Clé '" + matcherDuplicateUniqueValue.replaceAll("$1").trim() + "'." ;
			}
		}

		if (message.contains("starting with element")) {
			// cvc-complex-type.2.4.a: Invalid content starting with element 'CompressedSwitchedInstanceDefinitionArrayOfData'. One of '{CompressedSwitchedInstanceDefinition}' is expected.
			Pattern patternInvalidContentOfElement = Pattern.compile(".*Invalid content (?:was found )?starting with element '(.*)'.* One of '(.*)' is expected");
			Matcher matcherInvalidContentOfElement = patternInvalidContentOfElement.matcher(message);
			if (matcherInvalidContentOfElement.find()) {
				return position + " : L'élement '" + matcherInvalidContentOfElement.replaceAll("$1").trim() + "' n'est pas autorisé. Les éléments autorisés sont '" + matcherInvalidContentOfElement.replaceAll("$2").trim() + "'." ;
			}
		}
		
		if (message.contains("cvc-pattern-valid")) {
			// <Pattern value='^[<>]?=?[-]?\d+(\.\d*)?|[-]?\d+\.?$'> || <Pattern value='[-]?\d{0,3}'>
			Pattern patternPattern = Pattern.compile(".*cvc-pattern-valid: Value '(.*)' is .* pattern '(.*)'");
			Matcher matcherPattern = patternPattern.matcher(message);
			if (matcherPattern.find()) {
				// Stored as "PATTERN##" plus the pattern text, and merged when the element message
				// for this position arrives.
				htMessagesToFormat.put(position, "PATTERN##" + matcherPattern.replaceAll("$2"));
				return null;
			}
		}

		if (message.contains("cvc-enumeration-valid")) {
			// <Enumeration value='A'>
			// <Enumeration value='B'>
			// <Enumeration value='C'>
			int idx = message.lastIndexOf("'");
			// For "...enumeration '[A, B, BC, C]'. It must be a value from the enumeration", idx
			// is the quote after "]", the inner search stops before "]" and finds the quote before
			// "[", giving "[A, B, BC, C]".
			String allowedValues = message.substring(message.substring(0, idx - 1).lastIndexOf("'") + 1, idx);
			htMessagesToFormat.put(position, "ENUM##" + allowedValues);
			return null;
		}

		if (message.contains("cvc-maxLength-valid")) {
			// <MaxLength value='4'>
			Pattern patternMaxLength = Pattern.compile(".*Value '(.*)' with length = '(.*)' is not facet-valid with respect to maxLength '(.*)'.*");
			Matcher matcherMaxLength = patternMaxLength.matcher(message);
			if (matcherMaxLength.find()) {
				// Stored as "LENGTH##" plus the length and the maximum, e.g. "LENGTH##6##4", with
				// trailing quotes trimmed from each number.
				htMessagesToFormat.put(position, "LENGTH##" + StringUtilities.rtrim(matcherMaxLength.replaceAll("$2"), '\'') + "##" + StringUtilities.rtrim(matcherMaxLength.replaceAll("$3"), '\''));
				return null;
			}
		}

		//cvc-enumeration-valid: Value 'BSC' is not facet-valid with respect to enumeration '[A, B, BC, C]'. It must be a value from the enumeration.
		//cvc-minInclusive-valid: Value '' is less than minimum value allowed by facet 0.
		//cvc-pattern-valid: Value '01/01/12011 00:00' is not facet-valid with respect to pattern '\d{2}/\d{2}/\d{4}\s\d{2}:\d{2}'.
		//cvc-pattern-valid: Value 'AA' is not facet-valid with respect to pattern 'port|ROLE|(ANY|LOWER|UPPER|AA)?'.
		Pattern patternTheValueOfElementIsNotValid = Pattern.compile(".*The value '(.*)' of element '(.*)' is not valid.*");
		Matcher matcherTheValueOfElementIsNotValid = patternTheValueOfElementIsNotValid.matcher(message);
		if (matcherTheValueOfElementIsNotValid.find()) {
			// The entry recorded for this same position selects the message; when none matches,
			// control falls through to the cvc-type check.
			String params = StringUtilities.getFString(htMessagesToFormat.get(position));

			if (params.equals("MANDATORY")) {
				return position + " : La valeur du champ [" + matcherTheValueOfElementIsNotValid.replaceAll("$2") + "] est obligatoire.";
			}
			
			if (params.startsWith("PATTERN")) {
				String[] paramsTab = params.split("##");
				String myMessage = position + " : La valeur '" + matcherTheValueOfElementIsNotValid.replaceAll("$1") + "' du champ [" + matcherTheValueOfElementIsNotValid.replaceAll("$2") + "] est incorrecte";
				// Index 1 holds the pattern text recorded above.
				if (paramsTab.length > 1) {
					myMessage = myMessage + " - Format : '" + paramsTab[1] + "'";
				}
				return myMessage + ".";
			}
			if (params.startsWith("ENUM")) {
				String[] paramsTab = params.split("##");
				String myMessage = position + " : La valeur '" + matcherTheValueOfElementIsNotValid.replaceAll("$1") + "' du champ [" + matcherTheValueOfElementIsNotValid.replaceAll("$2") + "] est incorrecte";
				if (paramsTab.length > 1) {
					myMessage = myMessage + " - Valeurs permises : '" + paramsTab[1] + "'";
				}
				return myMessage + ".";
			}
			
			if (params.startsWith("LENGTH")) {
				String[] paramsTab = params.split("##");
				// Both the length and the maximum are needed; otherwise this case falls through to
				// the checks below.
				if (paramsTab.length > 2) {
					return position + " : La valeur '" + matcherTheValueOfElementIsNotValid.replaceAll("$1") + "' du champ [" + matcherTheValueOfElementIsNotValid.replaceAll("$2") + "] dont la longueur est '" + paramsTab[1] + "' dépasse le maximum de caractères autorisés : '" + paramsTab[2] + "'.";
				}
			}
		}
		
		// Reached for value messages with no recorded facet, and reports the value as missing from
		// the named collection.
		if (message.contains("cvc-type")) {
			// cvc-type.3.1.3: The value 'CB' of element 'PortRole' is not valid.
			Pattern patternCvcTypeValid = Pattern.compile(".*cvc-type.* The value '(.*)' of element '(.*)'.*");
			Matcher matcherCvcTypeValid = patternCvcTypeValid.matcher(message);
			if (matcherCvcTypeValid.find()) {
				return position + " : La valeur '" + matcherCvcTypeValid.replaceAll("$1") + "' ne référence pas une valeur de la collection '" + matcherCvcTypeValid.replaceAll("$2") + "'.";
			}
		}
		
		// Anything unmatched is returned with only the cleanup above applied.
		return message;
	}
	
	/**
	 * <p>Returns the part of the message before the first ':' (minus one character), or the whole message when there is none.</p>
	 */
	public static String getErrorPositionInfo(String message) {

		String position = "";

		// Messages built by this handler begin with a bracketed prefix, so a colon here is never
		// at index 0 and substring never gets a negative end.
		int halfWay = message.indexOf(':');

		if (halfWay != -1) {
			position = message.substring(0, halfWay - 1);
			return position;
		}

		return message;
	}

	public List<String> getVErrors() {
		return vErrors;
	}

	public void setVErrors(List<String> errors) {
		vErrors = errors;
	}

	public List<String> getVFatalErrors() {
		return vFatalErrors;
	}

	public void setVFatalErrors(List<String> fatalErrors) {
		vFatalErrors = fatalErrors;
	}

	public List<String> getVWarnings() {
		return vWarnings;
	}

	public void setVWarnings(List<String> warnings) {
		vWarnings = warnings;
	}
	
}

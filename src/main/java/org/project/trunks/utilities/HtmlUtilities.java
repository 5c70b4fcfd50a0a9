package org.project.trunks.utilities;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p> The class HtmlUtilities proposes some tools which can be useful to html data
 * generation. </p>
 * 
 */
public class HtmlUtilities {

    /* [ static stuff ] ================================================================ */

    private static final Log  log   = LogFactory.getLog(HtmlUtilities.class);

    /**
     * A reference to a character table.<br>
     * This table maps character references to characters.
     * <ul>
     * <li>HTML 4 proposes most of ISO 8859-1 </li>
     * <li>HTML 4 proposes several ISO 8879 references</li>
     * <li>HTML 4 proposes special entities. </li>
     * </ul>
     * The character references list has been extracted from HTML4 specifications :
     * <a href="http://www.w3.org/TR/REC-html40/sgml/entities.html#h-24.3.3">
     * Complete list of character entity references</a>
     */
    protected static final Map<String , Character> refChar = new HashMap<String, Character>(1000);

    /**
     * Reverted map which links the previous table.
     */
    protected static final Map<Character, String > charRefTable;
    
    // init static tables
    static {
        // ISO 8859-1
        refChar.put("nbsp",   (char)  160) ;
        refChar.put("iexcl",  new Character ((char) 161));
        refChar.put("cent",   new Character ((char) 162));
        refChar.put("pound",  new Character ((char) 163));
        refChar.put("curren", new Character ((char) 164));
        refChar.put("yen",    new Character ((char) 165));
        refChar.put("brvbar", new Character ((char) 166));
        refChar.put("sect",   new Character ((char) 167));
        refChar.put("uml",    new Character ((char) 168));
        refChar.put("copy",   new Character ((char) 169));
        refChar.put("ordf",   new Character ((char) 170));
        refChar.put("laquo",  new Character ((char) 171));
        refChar.put("not",    new Character ((char) 172));
        refChar.put("shy",    new Character ((char) 173));
        refChar.put("reg",    new Character ((char) 174));
        refChar.put("macr",   new Character ((char) 175));
        refChar.put("deg",    new Character ((char) 176));
        refChar.put("plusmn", new Character ((char) 177));
        refChar.put("sup2",   new Character ((char) 178));
        refChar.put("sup3",   new Character ((char) 179));
        refChar.put("acute",  new Character ((char) 180));
        refChar.put("micro",  new Character ((char) 181));
        refChar.put("para",   new Character ((char) 182));
        refChar.put("middot", new Character ((char) 183));
        refChar.put("cedil",  new Character ((char) 184));
        refChar.put("sup1",   new Character ((char) 185));
        refChar.put("ordm",   new Character ((char) 186));
        refChar.put("raquo",  new Character ((char) 187));
        refChar.put("frac14", new Character ((char) 188));
        refChar.put("frac12", new Character ((char) 189));
        refChar.put("frac34", new Character ((char) 190));
        refChar.put("iquest", new Character ((char) 191));
        refChar.put("Agrave", new Character ((char) 192));
        refChar.put("Aacute", new Character ((char) 193));
        refChar.put("Acirc",  new Character ((char) 194));
        refChar.put("Atilde", new Character ((char) 195));
        refChar.put("Auml",   new Character ((char) 196));
        refChar.put("Aring",  new Character ((char) 197));
        refChar.put("AElig",  new Character ((char) 198));
        refChar.put("Ccedil", new Character ((char) 199));
        refChar.put("Egrave", new Character ((char) 200));
        refChar.put("Eacute", new Character ((char) 201));
        refChar.put("Ecirc",  new Character ((char) 202));
        refChar.put("Euml",   new Character ((char) 203));
        refChar.put("Igrave", new Character ((char) 204));
        refChar.put("Iacute", new Character ((char) 205));
        refChar.put("Icirc",  new Character ((char) 206));
        refChar.put("Iuml",   new Character ((char) 207));
        refChar.put("ETH",    new Character ((char) 208));
        refChar.put("Ntilde", new Character ((char) 209));
        refChar.put("Ograve", new Character ((char) 210));
        refChar.put("Oacute", new Character ((char) 211));
        refChar.put("Ocirc",  new Character ((char) 212));
        refChar.put("Otilde", new Character ((char) 213));
        refChar.put("Ouml",   new Character ((char) 214));
        refChar.put("times",  new Character ((char) 215));
        refChar.put("Oslash", new Character ((char) 216));
        refChar.put("Ugrave", new Character ((char) 217));
        refChar.put("Uacute", new Character ((char) 218));
        refChar.put("Ucirc",  new Character ((char) 219));
        refChar.put("Uuml",   new Character ((char) 220));
        refChar.put("Yacute", new Character ((char) 221));
        refChar.put("THORN",  new Character ((char) 222));
        refChar.put("szlig",  new Character ((char) 223));
        refChar.put("agrave", new Character ((char) 224));
        refChar.put("aacute", new Character ((char) 225));
        refChar.put("acirc",  new Character ((char) 226));
        refChar.put("atilde", new Character ((char) 227));
        refChar.put("auml",   new Character ((char) 228));
        refChar.put("aring",  new Character ((char) 229));
        refChar.put("aelig",  new Character ((char) 230));
        refChar.put("ccedil", new Character ((char) 231));
        refChar.put("egrave", new Character ((char) 232));
        refChar.put("eacute", new Character ((char) 233));
        refChar.put("ecirc",  new Character ((char) 234));
        refChar.put("euml",   new Character ((char) 235));
        refChar.put("igrave", new Character ((char) 236));
        refChar.put("iacute", new Character ((char) 237));
        refChar.put("icirc",  new Character ((char) 238));
        refChar.put("iuml",   new Character ((char) 239));
        refChar.put("eth",    new Character ((char) 240));
        refChar.put("ntilde", new Character ((char) 241));
        refChar.put("ograve", new Character ((char) 242));
        refChar.put("oacute", new Character ((char) 243));
        refChar.put("ocirc",  new Character ((char) 244));
        refChar.put("otilde", new Character ((char) 245));
        refChar.put("ouml",   new Character ((char) 246));
        refChar.put("divide", new Character ((char) 247));
        refChar.put("oslash", new Character ((char) 248));
        refChar.put("ugrave", new Character ((char) 249));
        refChar.put("uacute", new Character ((char) 250));
        refChar.put("ucirc",  new Character ((char) 251));
        refChar.put("uuml",   new Character ((char) 252));
        refChar.put("yacute", new Character ((char) 253));
        refChar.put("thorn",  new Character ((char) 254));
        refChar.put("yuml",   new Character ((char) 255));

        // ISO 8879 symbols
        refChar.put("fnof",      new Character ((char) 402));
        refChar.put("Alpha",     new Character ((char) 913));
        refChar.put("Beta",      new Character ((char) 914));
        refChar.put("Gamma",     new Character ((char) 915));
        refChar.put("Delta",     new Character ((char) 916));
        refChar.put("Epsilon",   new Character ((char) 917));
        refChar.put("Zeta",      new Character ((char) 918));
        refChar.put("Eta",       new Character ((char) 919));
        refChar.put("Theta",     new Character ((char) 920));
        refChar.put("Iota",      new Character ((char) 921));
        refChar.put("Kappa",     new Character ((char) 922));
        refChar.put("Lambda",    new Character ((char) 923));
        refChar.put("Mu",        new Character ((char) 924));
        refChar.put("Nu",        new Character ((char) 925));
        refChar.put("Xi",        new Character ((char) 926));
        refChar.put("Omicron",   new Character ((char) 927));
        refChar.put("Pi",        new Character ((char) 928));
        refChar.put("Rho",       new Character ((char) 929));
        refChar.put("Sigma",     new Character ((char) 931));
        refChar.put("Tau",       new Character ((char) 932));
        refChar.put("Upsilon",   new Character ((char) 933));
        refChar.put("Phi",       new Character ((char) 934));
        refChar.put("Chi",       new Character ((char) 935));
        refChar.put("Psi",       new Character ((char) 936));
        refChar.put("Omega",     new Character ((char) 937));
        refChar.put("alpha",     new Character ((char) 945));
        refChar.put("beta",      new Character ((char) 946));
        refChar.put("gamma",     new Character ((char) 947));
        refChar.put("delta",     new Character ((char) 948));
        refChar.put("epsilon",   new Character ((char) 949));
        refChar.put("zeta",      new Character ((char) 950));
        refChar.put("eta",       new Character ((char) 951));
        refChar.put("theta",     new Character ((char) 952));
        refChar.put("iota",      new Character ((char) 953));
        refChar.put("kappa",     new Character ((char) 954));
        refChar.put("lambda",    new Character ((char) 955));
        refChar.put("mu",        new Character ((char) 956));
        refChar.put("nu",        new Character ((char) 957));
        refChar.put("xi",        new Character ((char) 958));
        refChar.put("omicron",   new Character ((char) 959));
        refChar.put("pi",        new Character ((char) 960));
        refChar.put("rho",       new Character ((char) 961));
        refChar.put("sigmaf",    new Character ((char) 962));
        refChar.put("sigma",     new Character ((char) 963));
        refChar.put("tau",       new Character ((char) 964));
        refChar.put("upsilon",   new Character ((char) 965));
        refChar.put("phi",       new Character ((char) 966));
        refChar.put("chi",       new Character ((char) 967));
        refChar.put("psi",       new Character ((char) 968));
        refChar.put("omega",     new Character ((char) 969));
        refChar.put("thetasym",  new Character ((char) 977));
        refChar.put("upsih",     new Character ((char) 978));
        refChar.put("piv",       new Character ((char) 982));
        refChar.put("bull",      new Character ((char) 8226));
        refChar.put("hellip",    new Character ((char) 8230));
        refChar.put("prime",     new Character ((char) 8242));
        refChar.put("Prime",     new Character ((char) 8243));
        refChar.put("oline",     new Character ((char) 8254));
        refChar.put("frasl",     new Character ((char) 8260));
        refChar.put("weierp",    new Character ((char) 8472));
        refChar.put("image",     new Character ((char) 8465));
        refChar.put("real",      new Character ((char) 8476));
        refChar.put("trade",     new Character ((char) 8482));
        refChar.put("alefsym",   new Character ((char) 8501));
        refChar.put("larr",      new Character ((char) 8592));
        refChar.put("uarr",      new Character ((char) 8593));
        refChar.put("rarr",      new Character ((char) 8594));
        refChar.put("darr",      new Character ((char) 8595));
        refChar.put("harr",      new Character ((char) 8596));
        refChar.put("crarr",     new Character ((char) 8629));
        refChar.put("lArr",      new Character ((char) 8656));
        refChar.put("uArr",      new Character ((char) 8657));
        refChar.put("rArr",      new Character ((char) 8658));
        refChar.put("dArr",      new Character ((char) 8659));
        refChar.put("hArr",      new Character ((char) 8660));
        refChar.put("forall",    new Character ((char) 8704));
        refChar.put("part",      new Character ((char) 8706));
        refChar.put("exist",     new Character ((char) 8707));
        refChar.put("empty",     new Character ((char) 8709));
        refChar.put("nabla",     new Character ((char) 8711));
        refChar.put("isin",      new Character ((char) 8712));
        refChar.put("notin",     new Character ((char) 8713));
        refChar.put("ni",        new Character ((char) 8715));
        refChar.put("prod",      new Character ((char) 8719));
        refChar.put("sum",       new Character ((char) 8721));
        refChar.put("minus",     new Character ((char) 8722));
        refChar.put("lowast",    new Character ((char) 8727));
        refChar.put("radic",     new Character ((char) 8730));
        refChar.put("prop",      new Character ((char) 8733));
        refChar.put("infin",     new Character ((char) 8734));
        refChar.put("ang",       new Character ((char) 8736));
        refChar.put("and",       new Character ((char) 8743));
        refChar.put("or",        new Character ((char) 8744));
        refChar.put("cap",       new Character ((char) 8745));
        refChar.put("cup",       new Character ((char) 8746));
        refChar.put("int",       new Character ((char) 8747));
        refChar.put("there4",    new Character ((char) 8756));
        refChar.put("sim",       new Character ((char) 8764));
        refChar.put("cong",      new Character ((char) 8773));
        refChar.put("asymp",     new Character ((char) 8776));
        refChar.put("ne",        new Character ((char) 8800));
        refChar.put("equiv",     new Character ((char) 8801));
        refChar.put("le",        new Character ((char) 8804));
        refChar.put("ge",        new Character ((char) 8805));
        refChar.put("sub",       new Character ((char) 8834));
        refChar.put("sup",       new Character ((char) 8835));
        refChar.put("nsub",      new Character ((char) 8836));
        refChar.put("sube",      new Character ((char) 8838));
        refChar.put("supe",      new Character ((char) 8839));
        refChar.put("oplus",     new Character ((char) 8853));
        refChar.put("otimes",    new Character ((char) 8855));
        refChar.put("perp",      new Character ((char) 8869));
        refChar.put("sdot",      new Character ((char) 8901));
        refChar.put("lceil",     new Character ((char) 8968));
        refChar.put("rceil",     new Character ((char) 8969));
        refChar.put("lfloor",    new Character ((char) 8970));
        refChar.put("rfloor",    new Character ((char) 8971));
        refChar.put("lang",      new Character ((char) 9001));
        refChar.put("rang",      new Character ((char) 9002));
        refChar.put("loz",       new Character ((char) 9674));
        refChar.put("spades",    new Character ((char) 9824));
        refChar.put("clubs",     new Character ((char) 9827));
        refChar.put("hearts",    new Character ((char) 9829));
        refChar.put("diams",     new Character ((char) 9830));

        // Special entities
        refChar.put("quot",  new Character ((char) 34));
        refChar.put("amp",   new Character ((char) 38));
        refChar.put("lt",    new Character ((char) 60));
        refChar.put("gt",    new Character ((char) 62));
        refChar.put("OElig", new Character ((char) 338));
        refChar.put("oelig", new Character ((char) 339));
        refChar.put("Scaron", new Character ((char) 352));
        refChar.put("scaron", new Character ((char) 353));
        refChar.put("Yuml",  new Character ((char) 376));
        refChar.put("circ", new Character ((char) 710));
        refChar.put("tilde", new Character ((char) 732));
        refChar.put("ensp",  new Character ((char) 8194));
        refChar.put("emsp",  new Character ((char) 8195));
        refChar.put("thinsp", new Character ((char) 8201));
        refChar.put("zwnj",  new Character ((char) 8204));
        refChar.put("zwj",   new Character ((char) 8205));
        refChar.put("lrm",   new Character ((char) 8206));
        refChar.put("rlm",   new Character ((char) 8207));
        refChar.put("ndash",  new Character ((char) 8211));
        refChar.put("mdash", new Character ((char) 8212));
        refChar.put("lsquo", new Character ((char) 8216));
        refChar.put("rsquo",  new Character ((char) 8217));
        refChar.put("sbquo",  new Character ((char) 8218));
        refChar.put("ldquo",  new Character ((char) 8220));
        refChar.put("rdquo",  new Character ((char) 8221));
        refChar.put("bdquo",  new Character ((char) 8222));
        refChar.put("dagger", new Character ((char) 8224));
        refChar.put("Dagger", new Character ((char) 8225));
        refChar.put("permil",  new Character ((char) 8240));
        refChar.put("lsaquo",  new Character ((char) 8249));
        refChar.put("rsaquo",  new Character ((char) 8250));
        refChar.put("euro",  new Character ((char) 8364));
        
        charRefTable = new HashMap<Character, String> (refChar.size());
        for (String key : refChar.keySet()) {
            charRefTable.put(refChar.get(key), key);
        }
    }

    /**
     * Private constructor: this class only offers static tools.
     */
    private HtmlUtilities() {
        super();
    }

    /**
     * Calls a stylesheet.
     * @param source the complete source file path.
     * @param stylesheet the complete stylesheet path to call.
     * @param outputFile the complete output file path.
     */
    public static void generateHtml (String source, String stylesheet, String outputFile) throws Exception {
        log.debug("<<< HtmlUtilities.generateHtml - Begin >>>");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            TransformerFactory.newInstance().newTransformer(new StreamSource(stylesheet))
                .transform(new StreamSource(source), new StreamResult(out));
        } catch (Exception e) {
            log.debug("<<< HtmlUtilities.generateHtml - EXCEPTION : '" + e.getMessage() + "'");
            throw new Exception(" Exception - HtmlUtilities.generateHtml : " + e.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
        }
        log.debug("<<< HtmlUtilities.generateHtml - End >>>");
    }
    
    /**
     * exhaustive character reference decoding :
     * @param character the name to convert. This name has to be like : "&ouml;", "&#90;", "&oelig;". <br>
     * Conversion to lower or upper case is not done because HTML is case sensitive.
     * @return the character corresponding to the character reference passed in argument.
     * if the name sent in parameter cannot be converted, then value 0 is returned.
     */
    public static char convertToChar (String character) {
        int i = character.length();
        if (i > 0) {
            // Remove first character if it is an '&'
            if ('&' == character.charAt(0)) {
                character = character.substring(1);
                i--;
            }
            if (i > 0) {
                // Remove last character if it is an ';'
                if (';' == character.charAt(i - 1)) {
                    character = character.substring(0, (i--) - 1);
                }
                if (i > 0) {
                    // if character is a number
                    if ('#' == character.charAt(0)) {
                        int temp;
                        try {
                            temp = Integer.parseInt(character.substring(1));
                        } catch (NumberFormatException nfex) {
                            return '\u0000';
                        }
                        return (char) temp;
                    }
                    // First search if character is in the reference character table.
                    Character c = refChar.get(character);
                    if (c != null) {
                        return c.charValue();
                    }
                }
            }
        }
        return '\u0000';
    }
    
    /**
     * This method decodes a string which potentially contains entity references.
     * @return the decoded string
     */
    public static String decode (String toDecode) {
        toDecode = StringUtilities.getNString(toDecode);
        StringBuilder asb = new StringBuilder(toDecode.length());
        int next = 0, amp, end, maxIndex = toDecode.length();
        while (next < maxIndex) {
            char car = '&';
            end = next;
            // alimentation buffer
            amp = toDecode.indexOf((int) '&', next);
            if (-1 == amp) {
                break;
            }
            // Always flush...
            asb.append(toDecode.substring(end, amp));
            next = amp + 1;    // assume: at least the value 0
            if (amp < maxIndex - 1) {
                // at least one character after the '&'
                end = toDecode.indexOf((int) ';', amp);
                String buffer = null;
                if (-1 != end) {
                    buffer = toDecode.substring(amp, end + 1);
                } else {
                    buffer = toDecode.substring(amp);
                }
                car = convertToChar(buffer);
                if (car != '\u0000') {
                    next += buffer.length() - 1;
                } else {
                    car = '&';
                }
            }
            asb.append(car);
        }
        if (next < maxIndex) {
            asb.append(toDecode.substring(next));
        }
        return asb.toString();
    }
    
    /**
     * conversion into character reference
     * 
     * @param car the character to convert.
     * @return the reference character like &lt;entity name&gt; or null
     *         if there is no associated character reference.
     */
    public static String convertToString(Character car) {
      String key = charRefTable.get(car);
      return (key != null) ? "&" + key + ";" : key;
    }
  
    /**
     * convert a character unicode into a character entity like "A" which gives &#65
     * @param unicodeChar the character to encode in &#65;
     * @return the character entity associated. Ex : &#255;
     */
    public static String convertToString(int unicodeChar) {
        return "&#" + unicodeChar + ";";
    }

    /**
     * encodes all characteres including accentuated character. 
     * 
     * @param toEncode
     *            the string to encode.
     */
    public static String encode (String toEncode) {
        toEncode = StringUtilities.getNString(toEncode);
    
        StringBuilder asb = new StringBuilder(toEncode.length() * 6);
        
        for (int i = 0, size = toEncode.length(); i < size; i++) {
            char car = toEncode.charAt(i);
            Character c = new Character(car);
            String resultCar = convertToString(c);
            if (resultCar != null) {
                asb.append(resultCar);
            } else {
                if (car > 31 && car < 127) {
                    asb.append(c);
                } else {
                    asb.append(convertToString((int) c.charValue()));
                }
            }
        }
        return asb.toString();
    }

    /**
     * <p>method that returns the hexadecimal value for an RGB answer.</p>
     * @param rgb The RGB values ("221,222,221")
     * @return The hexadecimal value ("#DDDEDD")
     */
    public static String RGBtoHex(String rgb) {
        final String[] RGB = rgb.split(",");
        final int R = Integer.parseInt(RGB[0]);
        final int G = Integer.parseInt(RGB[1]);
        final int B = Integer.parseInt(RGB[2]);

        String strB = RGBtoHex(R, G, B);
        return strB;
    }

    /**
     * <p>method wich creates an hexadecimal value from R, G, B.</p>
     * @param R The RED color to convert to hexadecimal
     * @param G The GREEN color to convert to hexadecimal
     * @param B The BLUE color to convert to hexadecimal 
     * @return The hexadecimal value ("#DDDEDD")
     */
    public static String RGBtoHex(int R, int G, int B) {
        return "#" + toHex(R) + toHex(G) + toHex(B);
    }

    /**
     * <p>method wich converts an "int" value into an "hexadecimal" value.</p>
     * @param val The value to change
     * @return The hexadecimal value
     */
    public static String toHex(int val) {
        val = Math.max(0, val);
        val = Math.min(255, val);
        int mod = val % 16;
        int rad = (val-mod) / 16;
        final String number =   "0123456789ABCDEF";
        String res = "";

        res += number.charAt(rad);
        res += number.charAt(mod);

        return res;
    }

    /**
     * Converts hexadecimal colors to RGB.
     * @param hexField The hexadecimal values (format "#DDDEDD" or "DDDEDD").
     * @return The three RGB values ("221,222,221").
     */
    public static String HexToRGB(String hexField) {
        return HexToR(hexField) +","+ HexToG(hexField) +","+ HexToB(hexField);
    }

    /**
     * Converts a hexadecimal color to RED.
     * @param hexStr The hexadecimal values (format "#DDDEDD" or "DDDEDD").
     * @return The "red" value (8 bits format).
     */
    public static int HexToR(String hexStr) {
          return Integer.parseInt(cutHex(hexStr).substring(0,2),16);
    }

    /**
     * Converts a hexadecimal color to GREEN.
     * @param hexStr The hexadecimal values (format "#DDDEDD" or "DDDEDD").
     * @return The "green" value (8 bits format).
     */
    public static int HexToG(String hexStr) {
          return Integer.parseInt(cutHex(hexStr).substring(2,4),16);
    }

    /**
     * Converts a hexadecimal color to BLUE.
     * @param hexStr The hexadecimal values (format "#DDDEDD" or "DDDEDD").
     * @return The "blue" value (8 bits format).
     */
    public static int HexToB(String hexStr) {
          return Integer.parseInt(cutHex(hexStr).substring(4,6),16);
    }

    /**
     * <p>Extracts the pure hexadecimal values, hashtag excluded.</p> 
     * @param hexStr The HEXA values with hashtag
     * @return The pure HEXA values
     */
    public static String cutHex(String hexStr) {
          return (hexStr.charAt(0)=='#') ? hexStr.substring(1,7):hexStr;
    }
}

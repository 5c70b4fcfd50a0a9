package org.project.trunks.utilities;

import java.util.ArrayList;

/*******************************************************************************
 * Title: String_Tokenizer.java Description: Tokenizer dans lequel la recherche
 * des tokens peut etre de gauche a droite jusqu'a tomber sur un separateur, ou
 * bien commencer par le separateur. Remarques : - aucune verif n'est faite si
 * le delimiteur ou la chaine initiale sont vides ou null ; c'est
 * l'application client qui tient compte de ces cas. - les constructeurs
 * sans argument "beginWithDelim" sont equivalents a
 * String_Tokenizer(str,delim,true)
 * 
 *******************************************************************************/
public class String_Tokenizer {
	/**
	 * Chaine de caracteres la plus longue dont on recherchera les tokens
	 */
	private String str;

	/**
	 * Séparateurs
	 */
	private final String delim;

	/**
	 * Recherche en debutant le delimiteur ou pas
	 */
	private final boolean beginWithDelim;

	/**
	 * Constructeur par defaut
	 */
	public String_Tokenizer() {
		this.str = "";
		this.delim = "";
		this.beginWithDelim = true;
	}

	/**
	 * Constructeur prenant en argument la chaine a analyser et le separateur.
	 * Equivalent a String_Tokenizer(str,delim,true).
	 * 
	 * @param str
	 *            Chaine de caracteres la plus longue dont on recherchera les
	 *            tokens
	 * @param delim
	 *            Séparateurs
	 */
	public String_Tokenizer(final String str, final String delim) {
		this.str = str;
		this.delim = delim;
		this.beginWithDelim = true;
	}

	/**
	 * Constructeur prenant en argument la chaine a analyser, le separateur, et
	 * un boolean beginWithDelim indiquant si la recherche des tokens se fait en
	 * commencant par le delimiteur.
	 * 
	 * @param str
	 *            Chaine de caracteres la plus longue dont on recherchera les
	 *            tokens
	 * @param delim
	 *            Séparateurs
	 * @param beginWithDelim
	 *            Recherche en debutant le delimiteur ou pas
	 */
	public String_Tokenizer(final String str, final String delim,
			final boolean beginWithDelim) {
		this.str = str;
		this.delim = delim;
		this.beginWithDelim = beginWithDelim;
	}

	/**
	 * Return true s'il reste encore des tokens dans la chaine de caracteres ou
	 * false sinon.
	 * 
	 * @return true s'il reste encore des tokens dans la chaine de caracteres ou
	 *         false sinon.
	 */
	public boolean hasMoreTokens() {
		// True whenever the delimiter occurs anywhere in the remaining text, not only at its
		// start. With beginWithDelim false, text after the last delimiter stays in str and is
		// never returned: "a,b,c" with "," yields only "a" and "b". A null str throws
		// NullPointerException here.
		return (this.str.indexOf(this.delim) != -1);
	}

	/**
	 * Retourne le prochain token, a compter de la gauche.
	 * 
	 * @return le prochain token, a compter de la gauche.
	 * @throws Exception
	 *             si pas de delimiteur dans la chaine de caracteres
	 */
	public String nextToken() throws Exception {
		// Each call removes the returned token from str, so a tokenizer goes over its input only
		// once.
		if (this.beginWithDelim) {
			return nextTokenBeginWithDelim();
		} else {
			return nextTokenFinishWithDelim();
		}
	}

	/**
	 * Retourne le prochain token, a compter de la gauche, et sans commencer
	 * necessairement par le delimiteur. Le token retourné est la chaine qui
	 * precede la delimiteur le plus a la gauche. Les delimiteurs ne sont jamais
	 * retournés.
	 * 
	 * @return le prochain token, a compter de la gauche, tel que defini.
	 * @throws Exception
	 *             si pas de delimiteur dans la chaine de caracteres
	 */
	public String nextTokenFinishWithDelim() throws Exception {
		int index = this.str.indexOf(this.delim);
		if (index == -1) { // pas de delimiteur
			throw new Exception(" No Delimiter found in [ " + this.str + " ] ");
		}
		// Example: str "a,b" with delim "," gives index 1, token "a", and str becomes "b"; the
		// delimiter itself is dropped.
		String stoken = this.str.substring(0, index);
		// a ce niveau index>=0
		this.str = this.str.substring(index + this.delim.length());
		return stoken;
	}

	/**
	 * Retourne le prochain token, a compter de la gauche, en commencant
	 * necessairement par le delimiteur. Un token est donc ici la chaine de
	 * caracteres qui commence par le delimiteur le plus a la gauche et qui
	 * termine juste avant la prochain occurence du separateur. Les delimiteurs
	 * ne sont jamais retournés.
	 * 
	 * @return le prochain token, a compter de la gauche, tel que defini.
	 * @throws Exception
	 *             si pas de delimiteur dans la chaine de caracteres, ou si
	 *             la chaine ne commence pas par le delimiteur
	 */
	public String nextTokenBeginWithDelim() throws Exception {
		int index = this.str.indexOf(this.delim);
		if (index == -1) { // pas de delimiteur
			throw new Exception(" No Delimiter found in [ " + this.str + " ] ");
		}
		String stoken;
		// The remaining text must start with the delimiter. The else branch below keeps this true
		// for the next call by leaving the next delimiter at the front of str.
		if (index != 0) {
			throw new Exception(
					" The tokenizer string doesn't begin by the delimiter, String = "
							+ this.str);
		}
		// Searching from delim.length() skips the leading delimiter. For "/ZMRD/ZFRA" with "/",
		// index is 5, the token is "ZMRD" and str becomes "/ZFRA".
		index = this.str.indexOf(this.delim, this.delim.length());
		if (index == -1) { // [xyz] derniere chaine et delimiteur
			// A trailing delimiter also ends here: "/a/" yields "a" and then an empty token. Two
			// delimiters in a row likewise yield an empty token.
			stoken = this.str.substring(this.delim.length());
			this.str = "";
		} else { // troncature [ uvwxyz ] avec index > 0
			stoken = this.str.substring(this.delim.length(), index);
			this.str = this.str.substring(index);
		}
		return stoken;
	}

	/**
	 * Retourne tous les prochains tokens function de la gauche, en commencant
	 * necessairement par le delimiteur. Un token est donc ici la chaine de
	 * caracteres qui commence par le delimiteur le plus a la gauche et qui
	 * termine juste avant la prochain occurence du separateur. Les delimiteurs
	 * ne sont jamais retournés.
	 * 
	 * Application exemple de parsing des gates num : "/ZMRD/ZFRA/S/BEL"
	 * 
	 * @param text
	 *            texte a parser
	 * @param delim
	 *            separateur delimitant les tokens voulus.
	 * @return En appliquant la chaine text="/ZMRD/ZFRA/S/BEL" et le
	 *         delimiteur "/", on retourne un tableau de String contenant les
	 *         tokens "ZMRD", "ZFRA","S","BEL"
	 * @throws Exception
	 *             si "text" ne commence pas par "delim"
	 */
	public static String[] parse(final String text, final String delim)
			throws Exception {
		return parse(text, delim, true);
	}

	/**
	 * Retourne la liste des prochains tokens function de la gauche, en
	 * commencant necessairement par le delimiteur (ou pas). Un token est donc
	 * ici la chaine de caracteres qui commence par le delimiteur le plus a la
	 * gauche et qui termine juste avant la prochain occurence du separateur ;
	 * les delimiteurs ne sont jamais retournés.
	 * 
	 * Application exemple de parsing des gates num : "/ZMRD/ZFRA/S/BEL"
	 * 
	 * @param text
	 *            texte a parser
	 * @param delim
	 *            separateur delimitant les tokens voulus.
	 * @param beginWithDelim
	 *            Recherche en debutant le delimiteur ou pas
	 * @return En appliquant la chaine text="/ZMRD/ZFRA/S/BEL", le
	 *         delimiteur "/" et beginWithDelim=true, on retourne un tableau de
	 *         String contenant les tokens "ZMRD", "ZFRA","S","BEL"
	 * @throws Exception
	 *             si beginWithDelim et "text" ne commence pas par "delim"
	 */
	public static String[] parse(final String text, final String delim,
			final boolean beginWithDelim) throws Exception {
		// Text with no delimiter gives an empty array and no exception. An exception comes only
		// when, with beginWithDelim, the delimiter occurs but not at the start.
		ArrayList<String> al = new ArrayList<String>();
		String_Tokenizer st = new String_Tokenizer(text, delim, beginWithDelim);
		while (st.hasMoreTokens()) {
			al.add(st.nextToken());
		}
		if (!beginWithDelim && !al.isEmpty() && st.str.length() > 0) {
			al.add(st.str);
		}
		String[] ret = new String[al.size()];
		// The array is sized to the list, so toArray fills and returns ret itself.
		return al.toArray(ret);
	}
}

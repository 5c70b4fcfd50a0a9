/*
 * Holds the app's user and competition state in one lazily created instance that is registered
 * with MobileUserSessionManager. Screens read and write the login, team, match, participant and
 * competition values through plain accessors, and addCustomParams copies some of them, plus a time
 * stamp and its encrypted form, into request rows. resetInstance clears the identity fields but
 * keeps the language code. The competition checks compare CODE_COMP with codes from
 * ProjectSQLiteManager, and getEncryptedPwd turns a password into Base64 DES cipher text keyed by
 * an application property.
 */
package be.telmemex.predict.user;

import be.telmemex.predict.connection.ProjectSQLiteManager;
import be.telmemex.predict.data.UserFB;
import be.telmemex.predict.manager.ProjectActivityManager;

import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSession;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.webform.dto.TFieldDTO;
import org.project.trunks.webform.dto.TRowDTO;

public class UserSession extends MobileUserSession{

	static TLogger logger = new TLogger(UserSession.class);
	
	/**
	 * Tablets get the login followed by the first and last names in brackets: login u1, first A,
	 * last B gives "u1 (A B)". Other devices get only the login.
	 */
	public String getFormattedName(){
		if(isTablet()){
			return login + " ("+firstname+" "+lastname+")";
		}else{
			return login;
		}
	}

	/**
	 * The shared instance is created by the first getInstance call, and resetInstance clears it in
	 * place.
	 */
	private static UserSession _instance;
	/**
	 * CODPAY starts as an empty string, while EMAIL, ID_SQUAD and the other codes without an
	 * initializer stay null until set.
	 */
	protected String CODPAY 				= "";
	protected String EMAIL;
	protected String ID_SQUAD;
	protected String ID_SOCNET;
	protected String USERNAME_SOCNET;
	
	protected boolean synchroInProgress;
	
	protected UserFB userFB 				= null; 
	protected String type_list				= "";
	protected String CODE_COMP;
	protected String EQUIPE1;
	protected String EQUIPE2;
	protected String CODE_MATCH;
	protected String PARTICIPANT_ID;
	protected String PARTICIPANT_LOGIN;
	protected String competitionName;
	/**
	 * -1 means no logo resource has been chosen; the constructor sets it.
	 */
	protected int competitionLogoResource;
	
	protected ProjectActivityManager currentProjectActivityManager = null;

	protected String lastDataUpdateTime 	= null;
	
	/**
	 * codlan is the device language in upper case, so "fr" becomes "FR", with FR used if the
	 * locale lookup throws. CODE_COMP, competitionName and login start empty.
	 */
	public UserSession(){
		
		try{
			codlan =  Locale.getDefault().getLanguage().toUpperCase();
		}catch(Throwable e){
			codlan = "FR";    
		}
	    CODE_COMP   			= "";
	    competitionName 		= "";
	    competitionLogoResource = -1;
		login 					= "";
	}
	
	/**
	 * Creates the instance and registers it with MobileUserSessionManager on the first call; later
	 * calls return the same object.
	 */
	public static UserSession getInstance(){
		if (_instance == null){
			_instance = new UserSession();
			MobileUserSessionManager.createUserSession(_instance);
		}
		return _instance;
	}
	
	@Override
	public void resetInstance() {
		String locCodlan = null;
		if(_instance!=null){
			locCodlan = _instance.getCodlan();
		}else{
			_instance = new UserSession();
		}
		
		_instance.setLastname("");
		_instance.setFirstname("");
		_instance.setId_user("");
		_instance.setLogin("");
		_instance.setPwd("");
		_instance.setEmail("");
		_instance.setCODE_COMP("");
		_instance.setCompetitionName("");
		_instance.setConnected(false);
		_instance.setSessionActive(false);
		
		MobileUserSessionManager.createUserSession(_instance);
		
		logger.w("<<<<< ------------------------------------------------------------------------");
		logger.w("<<<<< UserSession.resetInstance... => this = "+this + " / previous codlan = "+locCodlan);
		logger.w("<<<<< ------------------------------------------------------------------------");
		if(locCodlan!=null){
			_instance.setCodlan(locCodlan);
		}
	}
	
	//Method to encrypt password
	public static String getEncryptedPwd(String pwd) throws Throwable{
		// A missing ENCRYPTION_KEY property gives a NullPointerException. DESKeySpec uses only the
		// first 8 bytes of the UTF-8 key and throws if there are fewer than 8.
		String myEncryptionKey = ApplicationProperties.getProperty("ENCRYPTION_KEY");

		byte[] arrayBytes = myEncryptionKey.getBytes("UTF8");
		SecretKeyFactory keyFactory= null;
		SecretKey key = null;
		
		KeySpec ks = new DESKeySpec(arrayBytes);
		keyFactory = SecretKeyFactory.getInstance("DES");
		key = keyFactory.generateSecret(ks);

		//created the cipher object
		Cipher cipher= Cipher.getInstance("DES");
		
		//converting the string into bytes
		byte[] plainTextBytes= pwd.getBytes("UTF8");
		
		//calling cipher object's init method and enabling it to encrypt
		cipher.init(Cipher.ENCRYPT_MODE, key);
		
		//method doFinal() of cipher is encrypting the bytes
		byte[] encryptedbytes = cipher.doFinal(plainTextBytes);

		// Base64 output is ASCII text, so building the String with the default charset keeps the
		// encoded characters.
		String encryptedString = new String(Base64.getEncoder().encode(encryptedbytes));

		return  encryptedString;
	}

	
	@Override
	public void addCustomParams(TRowDTO row) {
		if (row.getFields() == null)
			row.setFields(new ArrayList<TFieldDTO>());
		
		row.getFields().add(new TFieldDTO("#ID_USER#", id_user));
		row.getFields().add(new TFieldDTO("#LANGUAGE#", codlan));
		row.getFields().add(new TFieldDTO("#ID_SQUAD#", ID_SQUAD));
		row.getFields().add(new TFieldDTO("#CODE_COMP#", CODE_COMP));
		row.getFields().add(new TFieldDTO("#PARTICIPANT_ID#", PARTICIPANT_ID));

		try {
			DateUtil du = new DateUtil();
			    			
			String timeStamp = du.getUniqueTime();
			row.getFields().add(new TFieldDTO("#TS#", timeStamp));

			// #TSC# holds the same time stamp passed through CryptoManager.encrypt with the
			// "PBKDF2" argument.
			String pwdEnc = CryptoManager.encrypt("PBKDF2", timeStamp);
			row.getFields().add(new TFieldDTO("#TSC#", pwdEnc));
		} catch (Throwable e) {
			logger.e("<<<<< UserSession.addCustomParams - ERROR" , e);
		}
	}
	
	/**
	 * A null CODE_COMP gives false. Its seven codes are exactly the three from
	 * isWorldCupCompetition plus the four from isCompetitionEuro, so a new code must be added here
	 * and to the matching narrower check.
	 */
	public boolean isInternationalCompetition(){
		if(CODE_COMP==null) return false;
		return CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_EURO2016FOOT) 
				|| CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_RUSSIA2018FOOT)
				|| CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_FRANCE2019FOOT)
				|| CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_EURO2020FOOT)
				|| CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_QATAR2022FOOT)
				|| CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_EURO2024FOOT)
				|| CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_CMU2026FOOT);
	}
	
	/**
	 * Three of the seven codes listed in isInternationalCompetition.
	 */
	public boolean isWorldCupCompetition(){
		if(CODE_COMP==null) return false;
		return CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_RUSSIA2018FOOT)
				|| CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_QATAR2022FOOT)
				|| CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_CMU2026FOOT);
	}
	
	/**
	 * The other four international codes, including CODE_COMP_FRANCE2019FOOT.
	 */
	public boolean isCompetitionEuro(){
		if(CODE_COMP==null) return false;
		return CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_EURO2016FOOT) 
				|| CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_FRANCE2019FOOT)
				|| CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_EURO2020FOOT)
				|| CODE_COMP.equals(ProjectSQLiteManager.CODE_COMP_EURO2024FOOT);
	}

	public String getPARTICIPANT_ID() {
		return PARTICIPANT_ID;
	}

	public void setPARTICIPANT_ID(String pARTICIPANT_ID) {
		PARTICIPANT_ID = pARTICIPANT_ID;
	}
	
	public String getPARTICIPANT_LOGIN() {
		return PARTICIPANT_LOGIN;
	}

	public void setPARTICIPANT_LOGIN(String pARTICIPANT_LOGIN) {
		PARTICIPANT_LOGIN = pARTICIPANT_LOGIN;
	}
	
	public UserFB getUserFB() {
		return userFB;
	}

	public void setUserFB(UserFB userFB) {
		this.userFB = userFB;
	}
	
	public String getType_list() {
		return type_list;
	}

	public void setType_list(String type_list) {
		this.type_list = type_list;
	}

	public String getLastDataUpdateTime() {
		return lastDataUpdateTime;
	}

	public void setLastDataUpdateTime(String lastDataUpdateTime) {
		this.lastDataUpdateTime = lastDataUpdateTime;
	}

	public String getCODPAY() {
		return CODPAY;
	}

	public void setCODPAY(String cODPAY) {
		CODPAY = cODPAY;
	}

	public String getID_SQUAD() {
		return ID_SQUAD;
	}

	public void setID_SQUAD(String iD_SQUAD) {
		ID_SQUAD = iD_SQUAD;
	}

	public String getEmail() {
		return EMAIL;
	}

	public void setEmail(String eMAIL) {
		EMAIL = eMAIL;
	}
	
	public String getIdSOCNET() {
		return ID_SOCNET;
	}

	public void setIdSOCNET(String iD_SOCNET) {
		ID_SOCNET = iD_SOCNET;
	}
	
	public String getUsernameSOCNET() {
		return USERNAME_SOCNET;
	}

	public void setUsernameSOCNET(String uSERNAME_SOCNET) {
		USERNAME_SOCNET = uSERNAME_SOCNET;
	}

	public boolean isSynchroInProgress() {
		return synchroInProgress;
	}

	public void setSynchroInProgress(boolean synchroInProgress) {
		this.synchroInProgress = synchroInProgress;
	}
	
	public ProjectActivityManager getCurrentProjectActivityManager() {
		return currentProjectActivityManager;
	}

	public void setCurrentProjectActivityManager(
			ProjectActivityManager currentProjectActivityManager) {
		this.currentProjectActivityManager = currentProjectActivityManager;
	}
	
	
	public String getCODE_COMP() {
		return CODE_COMP;
	}

	/**
	 * Changing this code changes the answers of the three competition checks; resetInstance sets
	 * it to an empty string, for which all three return false.
	 */
	public void setCODE_COMP(String cODE_COMP) {
		CODE_COMP = cODE_COMP;
	}

	/**
	 * Returns -1 until a logo resource has been set.
	 */
	public int getCompetitionLogoResource() {
		return competitionLogoResource;
	}

	public void setCompetitionLogoResource(int competitionLogoResource) {
		this.competitionLogoResource = competitionLogoResource;
	}

	public String getCompetitionName() {
		return competitionName;
	}

	public void setCompetitionName(String competitionName) {
		this.competitionName = competitionName;
	}

	public String getCODE_MATCH() {
		return CODE_MATCH;
	}

	public void setCODE_MATCH(String cODE_MATCH) {
		CODE_MATCH = cODE_MATCH;
	}

	public String getEQUIPE1() {
		return EQUIPE1;
	}

	public void setEQUIPE1(String eQUIPE1) {
		EQUIPE1 = eQUIPE1;
	}

	public String getEQUIPE2() {
		return EQUIPE2;
	}

	public void setEQUIPE2(String eQUIPE2) {
		EQUIPE2 = eQUIPE2;
	}

}

package org.project.trunks.business;

import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.utilities.StringUtilities;

/**
 * Static helper that builds and sends one MIME mail. Every send overload is synchronized on the
 * class, so sends run one at a time. Failures come back as the returned string instead of being
 * thrown; an empty string means success.
 */
public class JavaMail
{
	

	
//	logger related parameters
	private static final Log log = LogFactory.getLog( JavaMail.class );
	


	/**
	 * Send a email to the given email addresses.
	 * <p>
	 * All given parameters are &quot;one dimension&quot; parameters.
	 * </p>
	 *
	 * @param sMailServer (string) Name of mail server
	 * @param sFrom (string) Email address of sender
	 * @param sTo (string) Email addresses to send mail, separated by semi colon
	 * @param sCC (string) (optional) Email addresses to send in copy mail, separated by semi colon
	 * @param sBCC (string) (optional) Email addresses to send in blind copy mail, separated by semi colon
	 * @param sSubject (string) (optional) Subject of message
	 * @param sMessage (string) (optional) Body of message or a file name which contains the body of message
	 * @param sEncoding (string) (optional) Encoding of mail
	 * @param sFileName (string) (optional) Name(s) of file attaching to email (with full path), separated by semi colon
	 * @return &quot;&quot; if success or error message. 
	 */
	public static synchronized String send( final String sMailServer, final String sFrom, final String sTo, final String sCC, final String sBCC, final String sSubject, final String sMessage, final String sEncoding, final String sFileName )
	{
		return send( sMailServer, sFrom, sTo, sCC, sBCC, sSubject, sMessage, sEncoding, sFileName, null );
	}
	
	/**
	 * Send a email to the given email addresses.
	 * <p>
	 * All given parameters are &quot;one dimension&quot; parameters.
	 * </p>
	 *
	 * @param sMailServer (string) Name of mail server
	 * @param sFrom (string) Email address of sender
	 * @param sTo (string) Email addresses to send mail, separated by semi colon
	 * @param sCC (string) (optional) Email addresses to send in copy mail, separated by semi colon
	 * @param sBCC (string) (optional) Email addresses to send in blind copy mail, separated by semi colon
	 * @param sSubject (string) (optional) Subject of message
	 * @param sMessage (string) (optional) Body of message or a file name which contains the body of message
	 * @param sEncoding (string) (optional) Encoding of mail
	 * @param sFileName (string) (optional) Name(s) of file attaching to email (with full path), separated by semi colon
	 * @param pjAttach (array) (optional) pairs of attachment file name and text content
	 * @return &quot;&quot; if success or error message. 
	 */
	
	public static synchronized String send( final String sMailServer, final String sFrom, final String sTo, final String sCC, final String sBCC, final String sSubject, final String sMessage, final String sEncoding, final String sFileName, final String[] pjAttach )
	{
		return send( sMailServer, sFrom, sTo, sCC, sBCC, sSubject, sMessage, sEncoding, sFileName, pjAttach, null, null, null );
	}

	/**
	 * Send a email to the given email addresses.
	 * <p>
	 * All given parameters are &quot;one dimension&quot; parameters.
	 * </p>
	 *
	 * @param sMailServer (string) Name of mail server
	 * @param sFrom (string) Email address of sender
	 * @param sTo (string) Email addresses to send mail, separated by semi colon
	 * @param sCC (string) (optional) Email addresses to send in copy mail, separated by semi colon
	 * @param sBCC (string) (optional) Email addresses to send in blind copy mail, separated by semi colon
	 * @param sSubject (string) (optional) Subject of message
	 * @param sMessage (string) (optional) Body of message or a file name which contains the body of message
	 * @param sEncoding (string) (optional) Encoding of mail
	 * @param sFileName (string) (optional) Name(s) of file attaching to email (with full path), separated by semi colon
	 * @param pjAttach (array) (optional) pairs of attachment file name and text content
	 * @param properties (Properties) Java properties to set to override default ones
	 * @param smtpAuthUser (string) Smtp User for Authentication
	 * @param smtpAuthPassword (string) Smtp User Password for Authentication
	 * @return &quot;&quot; if success or error message. 
	 */
	
	public static synchronized String send( final String sMailServer, final String sFrom, final String sTo, final String sCC, final String sBCC, final String sSubject, final String sMessage, final String sEncoding, final String sFileName, final String[] pjAttach, final Properties properties, final String smtpAuthUser, final String smtpAuthPassword )
	{
		return send( sMailServer, sFrom, sTo, sCC, sBCC, sSubject, sMessage, sEncoding, sFileName, pjAttach, properties, smtpAuthUser, smtpAuthPassword, null);
	}

	/**
	 * Send a email to the given email addresses.
	 * <p>
	 * All given parameters are &quot;one dimension&quot; parameters.
	 * </p>
	 *
	 * @param sMailServer (string) Name of mail server
	 * @param sFrom (string) Email address of sender
	 * @param sTo (string) Email addresses to send mail, separated by semi colon
	 * @param sCC (string) (optional) Email addresses to send in copy mail, separated by semi colon
	 * @param sBCC (string) (optional) Email addresses to send in blind copy mail, separated by semi colon
	 * @param sSubject (string) (optional) Subject of message
	 * @param sMessage (string) (optional) Body of message or a file name which contains the body of message
	 * @param sEncoding (string) (optional) Encoding of mail
	 * @param sFileName (string) (optional) Name(s) of file attaching to email (with full path), separated by semi colon
	 * @param pjAttach (array) (optional) pairs of attachment file name and text content
	 * @param properties (Properties) Java properties to set to override default ones
	 * @param smtpAuthUser (string) Smtp User for Authentication
	 * @param smtpAuthPassword (string) Smtp User Password for Authentication
	 * @param replyTo (string) Reply to
	 * @return &quot;&quot; if success or error message. 
	 */
	
	public static synchronized String send( final String sMailServer, final String sFrom, final String sTo, final String sCC, final String sBCC, final String sSubject, final String sMessage, final String sEncoding, final String sFileName, final String[] pjAttach, final Properties properties, final String smtpAuthUser, final String smtpAuthPassword , final String replyTo)
	{

// variables declaration

		String sReturn = "";
		Properties property = null;


// Check mandatory arguments and initialize mandatory values not provided

		String sEncode = sEncoding;
		// The server name may be left out only when the caller gives properties; the host then
		// comes from those properties.
		if( ( sMailServer == null || "".equals( sMailServer ) ) && properties == null )
		{
			sReturn = "Error : sMailServer Parameter is mandatory.";
			return sReturn;
		}
		if( sFrom == null || "".equals( sFrom ) )
		{
			sReturn = "Error : sFrom Parameter is mandatory.";
			return sReturn;
		}
		if( sTo == null || "".equals( sTo ) )
		{
			sReturn = "Error : sTo Parameter is mandatory (at least one address must be specified).";
			return sReturn;
		}
		// sEncode is passed as the MIME content type of the body, so it must be a type such as
		// text/plain, not a charset name.
		if( sEncoding == null || "".equals( sEncoding ) )
		{
			sEncode = "text/plain";
		}

// Set file attachments

		final StringTokenizer stFile;
		if( sFileName == null || "".equals( sFileName ) )
		{
			stFile = null;
		}
		else
		{
			// StringTokenizer skips empty tokens, so "a;;b" yields only the two names a and b.
			stFile = new StringTokenizer( sFileName, ";" );
		}

// Get application mail server properties and initialize default properties

		if ( properties == null ) 
		{
			// Without caller properties, the JVM-wide system properties are changed in place. The
			// host, port and SSL flag set here stay visible to any later code in the same JVM.
			property = System.getProperties();
			property.put( "mail.smtp.host", sMailServer );
			// The client property MAIL.PORT wins over the application property trunks.mail.port.
			// When both are empty, no port is set and the JavaMail default applies.
			String portValue = StringUtilities.getNString(org.project.trunks.utilities.Properties.getProperty("application_client", "MAIL.PORT"));
			if(StringUtils.isEmpty(portValue)) {
				portValue = StringUtilities.getNString(ApplicationProperties.getProperty("trunks.mail.port"));
			}
			if (! portValue.equals("")) property.put("mail.smtp.port", portValue);
			manageSSL(property);
		} 
		else 
		{
			// Caller properties are used as given. The host is added to them only when they lack
			// one and sMailServer is non-empty, so the caller's object is modified.
			property = properties;
			// if the sMailserver has been given we update the property in case not specified yet
			if (properties.getProperty("mail.smtp.host") == null && ! StringUtilities.getNString(sMailServer).equals("")) properties.put( "mail.smtp.host", sMailServer );
		}

		// getInstance creates a new session on each call, built with the properties in use.
		final Session session = Session.getInstance( property, null );
		try
		{

// Set message parameters

			final MimeMessage message = new MimeMessage( session );
			message.setFrom( new InternetAddress( sFrom ) );
			message.addRecipients( Message.RecipientType.TO, InternetAddress.parse( sTo ) );
			if( sCC != null && !"".equals( sCC ) )
			{
				message.addRecipients( Message.RecipientType.CC, InternetAddress.parse( sCC ) );
			}
			if( sBCC != null && !"".equals( sBCC ) )
			{
				message.addRecipients( Message.RecipientType.BCC, InternetAddress.parse( sBCC ) );
			}
			if( replyTo != null && !"".equals( replyTo ) )
			{
				message.setReplyTo(InternetAddress.parse( replyTo ));
			}
			// A null subject removes the Subject header.
			message.setSubject( sSubject );
			final Multipart multipart = new MimeMultipart();
			final MimeBodyPart messageBodyPart = new MimeBodyPart();
			try( final FileReader fileReader = new FileReader( sMessage ) )
			{
				// sMessage is first tried as a file path. If it cannot be opened or read, the text
				// itself becomes the body. A body text that names a readable file is replaced by
				// that file's contents.
				// The file is read in 64 KiB chunks.
				StringBuilder readText = new StringBuilder(65536);
				char[] content = new char[65536];
				int readCount;
				while( ( readCount = fileReader.read( content ) ) != -1 )
				{
					readText.append( content, 0, readCount );
				}
				messageBodyPart.setContent( readText.toString(), sEncode );
			}
			catch( Exception e )
			{
				// This catch also covers a failure of setContent inside the try, so the text is
				// then set as the body instead.
				messageBodyPart.setContent( sMessage, sEncode );
			}
			multipart.addBodyPart( messageBodyPart );
			if( stFile != null )
			{
				while( stFile.hasMoreTokens() )
				{
					final String sTemp = stFile.nextToken();
					try
					{
						// A name that does not exist or is a directory is skipped silently. Only
						// an exception stops the send, and then nothing is sent.
						final File fileExist = new File( sTemp );

// The attach file must exists and be a real file (not a directory)

						if( fileExist.exists() && fileExist.isFile() )
						{
							final MimeBodyPart mimeBodyPart = new MimeBodyPart();
							final FileDataSource fileDataSource = new FileDataSource( fileExist );
							mimeBodyPart.setDataHandler( new DataHandler( fileDataSource ) );
							mimeBodyPart.setFileName( fileExist.getName() );
							multipart.addBodyPart( mimeBodyPart );
						}
					}
					catch( Exception e )
					{
						sReturn = "Error getting file to attach to email. Exception : " + e.getMessage() + ".";
						return sReturn;
					}
				}
			}
			if( pjAttach != null )
			{
				// pjAttach is read as pairs: the even index is the file name and the odd index is
				// the text. For example, {"a.txt","hi"} gives one text part named a.txt. With an
				// odd length the last pair throws, the error is returned and nothing is sent.
				for( int i = 0; i < pjAttach.length; i += 2 )
				{
					try
					{
						final MimeBodyPart mimeBodyPart = new MimeBodyPart();
						mimeBodyPart.setText( pjAttach[i + 1] );
						mimeBodyPart.setFileName( pjAttach[i] );
						multipart.addBodyPart( mimeBodyPart );
					}
					catch( Exception e )
					{
						sReturn = "Error setting attach to email. Exception : " + e.getMessage() + ".";
						return sReturn;
					}
				}
			}

//	Set the multipart message to the email message and send message

			message.setContent( multipart );
			message.setSentDate( new Date( ) );
			// With no auth user, the static Transport.send connects using the session properties.
			// Otherwise an explicit SMTP connection is opened with the given credentials.
			if (StringUtilities.getNString(smtpAuthUser).equals("")) 
			{
				Transport.send( message );
			} 
			else 
			{
				final Transport transport = session.getTransport("smtp");
				try
				{
					// The host comes from the properties in use, so when caller properties are given,
					// their host is used rather than sMailServer.
					transport.connect((String)property.get( "mail.smtp.host" ), smtpAuthUser, smtpAuthPassword);
					transport.sendMessage(message, message.getAllRecipients());
				}
				finally
				{
					transport.close();
				}
			}
		}
		catch( Exception e )
		{
			// Parse, transport and authentication errors all end here with only the exception
			// message.
			sReturn = "Error sending email. Exception : " + e.getMessage() + ".";
		}

		return sReturn;
	}

	/**
	 * Sets the "mail.smtp.ssl.enable" property if the property "MAIL.SSL" (or, by default, the application property "trunks.mail.ssl") has a true value.
	 * 
	 * @param property the property to setup
	 */
	private static void manageSSL(Properties property) {
		// The client property MAIL.SSL wins. The application property trunks.mail.ssl is the
		// default, and false applies when both are missing.
		boolean mailSslValue = StringUtilities.stringToBoolean(org.project.trunks.utilities.Properties.getProperty("application_client", "MAIL.SSL"), 
				StringUtilities.stringToBoolean(ApplicationProperties.getProperty("trunks.mail.ssl"), false));
				if (mailSslValue) 
				{
					// The flag is stored as a Boolean object, so Properties.getProperty returns
					// null for it; only get sees it.
					property.put( "mail.smtp.ssl.enable", true);
					log.debug("<<<<<<<<<<<< JavaMail.manageSSL - SSL is enabled");
				}
	
	}


}

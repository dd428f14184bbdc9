package com.ibm.websphere.personalization.rules.email;

import com.ibm.misc.BASE64Encoder;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.util.EJSUtil;
import com.ibm.websphere.personalization.util.WASUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * An EmailDispatcher is used to send an emails over the internet via JavaMail.
 */
public class EmailDispatcher {

    
    /**
	 * Copyright string.
	 */
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
	"(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights" +
	" - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/** 
	 * Logger.
	 */
	private static final Logger log = LogFactory.getLog(EmailDispatcher.class);

	private static final String HEADER_COOKIE = "cookie";
	 private static final String LTPA_TOKEN_PREFIX = WASUtils.getLtpaTokenPrefix();
	    
    /*
     * JavaMails Session
     */
    private static Session sessionResource ;

    /*
     * JavaMails Session
     */
    private Session session ;
    
    /**
	 * The default port number to be used for accessing the email content server 
	 */
	public static int emailPortDefault = 80;
	

	/**
	 * The port number to be used for accessing the email content server
	 */
	public static int emailPort = emailPortDefault;

	/**
	 * The JNDI name of the e-mail session
	 */
    public static String jndiName ; 

    // look up the jndi name if it exists (this should be setup by the administrator)
    // in the PersonalizationService.properties file
    static{
        // look up the port number from the PersonalizationService.properties file.
		//The default port number to access the email content server is 80
		try {
			emailPort = Integer.parseInt( PersConfig.getString("email.contentServer.port" , 
                    Integer.toString(emailPortDefault)));
		} catch (RuntimeException e) { 
			log.error(EmailDispatcher.class.getName(), "<static init>", "error setting email content server port", e);
		}  
        String sessionJndiName = PersConfig.getString("email.session.jndiName");
        if(sessionJndiName!=null)
            setSessionResource(sessionJndiName);
        else
            if (log.isDebugEnabled())
            
            log.debug("<init>", "The mail session has not been specified in your PersonalizationService.properties file.  Please specify a jndi name for a mail session and restart.");
    }

    /**
     * Construct a EmailDispatcher.
     */
    public EmailDispatcher() throws PersonalizationException {

        if (log.isEntryExitEnabled())
            log.entering(EmailDispatcher.class.getName(), "EmailDispatcher");
        
        // Without any mail session there is nothing to connect to
        if ((session == null) && (sessionResource==null))
            throw new PersonalizationException(1, "The mail host is either down, or it has not been properly setup.");
        
        session = connect();
        
        if (log.isEntryExitEnabled())
            log.exiting(EmailDispatcher.class.getName(), "EmailDispatcher");
    }

    /**
     * method to set the session resource.
     * This should be set in your Jndi.
     */
    public static Session setSessionResource(String jndi){
        if (log.isEntryExitEnabled())
            log.entering(EmailDispatcher.class.getName(), "setSessionResource", new Object []{jndi});
        
        
        // Get the initial context
        InitialContext jndiContext = EJSUtil.getInitialContext();
        Object jndiObj = null;
        try {
            jndiObj = jndiContext.lookup(jndi);
            if ((jndiObj != null) && (jndiObj instanceof Session)) {
                
                //do a simple connection to valid session. If you are not able
                //to get a valid transport, then the mail server is not properly setup
                // or configured.
                Session sess = (Session)jndiObj;
                try {
                	Transport transport = sess.getTransport("smtp");
                	if (transport != null) {
                		transport.connect();
                		transport.close();
                		sessionResource = sess;               		
                	} else {
                  	    //Unable to get smtp transport - skip email action
                		log.debug("setSessionResource", "Unable to get SMTP transport. You will be unable to send personalized e-mail.");
                	}
                } catch (Exception sfe) {
            	    //Unable to connect to JavaMail session
                	log.debug("setSessionResource", "Unable to connect to JavaMail session. " +
                			"The Mail host is either down, or it has not been properly setup. " +
                			"You will be unable to send personalized e-mail.");
                }
                	
            }else
                if (log.isDebugEnabled())
                    log.debug("setSessionResource", "could not find mail session", new Object []{jndi});
            
        } catch (NamingException e) {
            log.debug("setSessionResource", "Mail session could not be found.  You will be unable to send personalized e-mail.");
        } 
        if (log.isEntryExitEnabled())
            log.exiting(EmailDispatcher.class.getName(), "setSessionResource", sessionResource);
        
        return sessionResource ; 
    }

    private Session connect() {
        if (log.isEntryExitEnabled())
            log.entering(EmailDispatcher.class.getName(), "connect");
        
        // Check to see if a session has already been set.
        if (this.session == null) {
            // If there is a JNDI session resource use it, otherwise
            // get the default session.
            if (sessionResource != null) {
                session = sessionResource ;
            } else {
                Properties props = System.getProperties();
                session = Session.getDefaultInstance(props, null);
            }           
        }
        if (log.isEntryExitEnabled())
            log.exiting(EmailDispatcher.class.getName(), "connect", session);
        
        return session;
    }

    //Open a connection to the requested body content source.
    private URLConnection getBody(URL bodyURL, String userId, EmailRequest emailRequest, HashMap<String, String> extraParameterMap)
    		throws MalformedURLException, IOException {

    	final String methodName = "getBody";
    	if (log.isEntryExitEnabled())
    		log.entering(EmailDispatcher.class.getName(), methodName, new Object[] {
    				bodyURL, userId, emailRequest, extraParameterMap });


    	String urlParams = "";
    	if (userId != null) {
    		urlParams = addParameter(urlParams, "pzn.emailRecipient", userId);
    	}
    	if (extraParameterMap != null && ! extraParameterMap.isEmpty()) {
    		for (Map.Entry<String, String> entry : extraParameterMap.entrySet()) {
    			urlParams = addParameter(urlParams, entry.getKey(), entry.getValue());
    		}
    	}

    	if (log.isDebugEnabled())
    		log.debug(methodName, String.format("urlParams[%s]", urlParams));
    	// A body URL that has a query already takes the parameters after an "&".
    	URLConnection urlConnection = new URL(bodyURL.toExternalForm()
    			+ (bodyURL.getQuery() != null ? urlParams.replaceFirst("^\\?", "&") : urlParams)).openConnection();
    	setupRequestHeaders(urlConnection, emailRequest);
    	
    	if (log.isEntryExitEnabled())
    		log.exiting(EmailDispatcher.class.getName(), "getBody", urlConnection);

    	return urlConnection;
    }

    private String addParameter(String urlParams, String parameterName, String parameterValue) throws UnsupportedEncodingException {

    	String paramPrefix = "&";
    	if (! urlParams.contains("?")) {
    		// first param with ?
    		paramPrefix = "?";
    	}

    	urlParams += String.format("%s%s=%s", 
    			paramPrefix, URLEncoder.encode(parameterName, "UTF-8"), URLEncoder.encode(parameterValue, "UTF-8"));
    	return urlParams;
    }
    
    //This will get the contents from the specified connection.
    public String readBody(URLConnection connection)
            throws IOException, EmailException {
        
        if (log.isEntryExitEnabled())
            log.entering(EmailDispatcher.class.getName(), "readBody", new Object [] {connection});
        
        String body = "";
        String type = connection.getContentType();
        if (log.isDebugEnabled())
            log.debug("readBody", "connection type", type);
        
        if ((type != null) && (!type.toUpperCase().startsWith("TEXT"))) {
            throw new EmailException("The email body must be text based. " + type + " is not supported.");
        }
        
        BufferedReader reader = null;
        String line = "";
        try {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()) );    	
        } catch (IOException e){
            log.debug("readBody", "Either a file is not found, or the file belongs to a " +
                    "secured application to which the user running this e-mail action does not have access.");
            log.throwing(EmailDispatcher.class.getName(), "readBody", e);
            throw e;
        }
        try {
            while ( (line = reader.readLine()) != null )
                body += line + "\n";               
        } finally {
            reader.close();
        }
        
        if (log.isEntryExitEnabled())
            log.exiting(EmailDispatcher.class.getName(), "readBody", body);
        
        return body;
    }
    
    /**
     * Send the given Mime message using the Java Mail Services.
     * 
     * @param msg EmailRequest
     * @throws PersonalizationException thrown if no mail session is established or the request is null.
     * @throws MessagingException
     */
    public void send(EmailRequest msg, RequestContext requestContext) 
    	throws PersonalizationException, MessagingException, MalformedURLException, IOException {

        // If there is a mail session and message send the mail
        if ((session != null) && (msg != null)) {            
            send(session, msg, requestContext);
        } else {
            throw new PersonalizationException(1, "Mail server session not established or email undefined.");
        }
    }
    
    /**
     * Send the given Mime message using the Java Mail Services.
     * 
     * @param session Mail services session
     * @param msg Email Request
     * @throws MessagingException
     * @throws IOException
     * @throws SendFailedException
     * @throws EmailException 
     */
    public void send(Session session, EmailRequest msg, RequestContext requestContext)
        throws MessagingException, IOException,
            	SendFailedException, EmailException {
        
        if (log.isEntryExitEnabled())
            log.entering(EmailDispatcher.class.getName(), "send", new Object [] {session, msg});

        /*
         * If the content is null then read the content.
         */
        if (msg.getMailContents() == null) {
        	URLConnection connection = getBody(msg.getBodyURL(), msg.getBodyUserId(), msg,
        			(HashMap<String, String>)requestContext.getRequestAttribute("pzn.email.jsp.extra.parameters"));
        	msg.setMailContent(readBody(connection));
        	msg.setMailContentType(connection.getContentType());
        }
        if (!requestContext.isPreviewMode()) {
            // Get the message sender, recipient and related information.
            MimeMessage emailMessage = new MimeMessage(session);
            emailMessage.setFrom(msg.getFrom());
            emailMessage.setSubject(msg.getSubject());
            
    		InternetAddress[] tos = msg.getTo();
    		InternetAddress[] ccs = msg.getcc();
    		InternetAddress[] bccs = msg.getbcc();
    		emailMessage.addRecipients(MimeMessage.RecipientType.TO, tos);
       		if (ccs != null && ccs.length > 0) {
    			emailMessage.addRecipients(MimeMessage.RecipientType.CC, ccs);        			
       		}
       		if (bccs != null && bccs.length > 0) {
    			emailMessage.addRecipients(MimeMessage.RecipientType.BCC, bccs);        			
       		}
 
            // Set the content of the message
    		emailMessage.setContent(msg.getMailContents(), msg.getMailContentType());            
            
            if (log.isDebugEnabled())
                log.debug("send", "message", emailMessage);
            
            Transport.send(emailMessage);
            msg.setSent(true);
        }
        if (log.isEntryExitEnabled())
            log.exiting(EmailDispatcher.class.getName(), "send");

    }

    
	protected void setupRequestHeaders(URLConnection urlConnection, EmailRequest emailRequest)
			throws ProtocolException {
		   if (log.isEntryExitEnabled())
	            log.entering(EmailDispatcher.class.getName(), "setupRequestHeaders", new Object [] {urlConnection, emailRequest});
		addAuthenticationToConnection(urlConnection, emailRequest);
		String token = emailRequest.getLtpaToken();
		if ((token != null) && (token.trim().length() > 0)) {
			urlConnection.setRequestProperty(HEADER_COOKIE, LTPA_TOKEN_PREFIX + token);
		}
		  if (log.isEntryExitEnabled())
	            log.exiting(EmailDispatcher.class.getName(), "setupRequestHeaders");
	}

	private void addAuthenticationToConnection(URLConnection urlConnection, EmailRequest emailRequest) 
			throws ProtocolException {

		   if (log.isEntryExitEnabled())
	            log.entering(EmailDispatcher.class.getName(), "addAuthenticationToConnection", new Object [] {urlConnection, emailRequest});
		   if (emailRequest.isAuthenticated() && emailRequest.getSecurityUserId() != null && emailRequest.getSecurityUserId().trim().length() > 0) {
			   if (log.isDebugEnabled())
			   log.debug("addAuthenticationToConnection", "is authenticated");
				String userid = emailRequest.getSecurityUserId();
				String secret = userid;
				String userPass = userid + ":" + secret;
				byte[] userPassB;
				String encodedStr;
				String headerValue;
				try {
					userPassB = userPass.getBytes("UTF-8");
					encodedStr = new BASE64Encoder().encode(userPassB);
					headerValue = "Basic " + encodedStr;
				} catch (UnsupportedEncodingException e) {
					log.throwing(EmailDispatcher.class.getName(), "addAuthenticationToConnection",e);
					throw new UnsupportedOperationException(e.getMessage());
				}
				   if (log.isDebugEnabled())
					   log.debug("addAuthenticationToConnection", "adding auth header");

				urlConnection.addRequestProperty("Authorization", headerValue);
			}
		   
           if (log.isEntryExitEnabled())
	            log.exiting(EmailDispatcher.class.getName(), "addAuthenticationToConnection");
	}

   
}

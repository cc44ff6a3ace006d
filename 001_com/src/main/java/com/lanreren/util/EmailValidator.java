/*
 * Sorts an e-mail address into one EmailStatus by checks run in order: null input, then a SKIP
 * marker, then JavaMail syntax validation, then a DNS lookup of name server records for the
 * domain. Only an address that passes every check gets VALID.
 */
package com.lanreren.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

/**
 * Provides e-mail address validation checks.
 */
public final class EmailValidator{

	/**
	 * Checks the syntax of the given e-mail address and whether its domain has name servers.
	 */
	public static EmailStatus validateEmailDomain( String email ) {
		if (email==null)
			return EmailStatus.NO_VALUE;
		// The input is upper-cased before the compare, so the marker matches in any letter case.
		if (EmailStatus.SKIP.toString().equals(email.toUpperCase()))
			return EmailStatus.SKIP;

		// built in check
		try {
			InternetAddress emailAddr = new InternetAddress(email);
			emailAddr.validate();
		}
		catch (AddressException ex) {
			return EmailStatus.WRONG_SYNTAX;
		}

		String host = email.substring(email.indexOf('@') + 1, email.length());

		try {
			Hashtable<String,String> env = new Hashtable<String,String>();
			// Selects the JDK's JNDI DNS provider, so the lookup goes to DNS rather than a
			// directory server.
			env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
			// Asks only for NS records; the domain needs no MX record to pass.
			Attributes attrs = new InitialDirContext( env ).getAttributes( host, new String[] { "NS" } );
			Attribute attr = attrs.get("NS");
			if (attr==null)
				return EmailStatus.UNABLE_TO_REACH_EMAIL_SERVER;
			List<String> names = new ArrayList<String>();
			NamingEnumeration<?> serverNames = attr.getAll();
			while ( serverNames.hasMore() ){
				String name = (String) serverNames.next();
				// Removes the trailing root dot of a fully qualified name, so "ns1.example.com."
				// becomes "ns1.example.com".
				if (name.endsWith("."))
					name = name.substring(0, name.length()-1);
				names.add(name);
			}
			if (names.size()==0)
				return EmailStatus.UNABLE_TO_REACH_EMAIL_SERVER;
		}
		catch ( NamingException e ) {
			// Any naming failure during the lookup or the enumeration gives this status as well.
			return EmailStatus.UNABLE_TO_REACH_EMAIL_SERVER;
		}

		return EmailStatus.VALID;
	}

	
	
}

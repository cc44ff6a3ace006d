package com.lanreren.util;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public final class EmailValidator {

	// 1- check format of email
	// 2- check domain
	/**
	 * Checks for the email to be valid
	 */
	public static EmailStatus validateEmail(String emailID) {
		// A null address yields NO_VALUE. The text "skip" in any letter case yields SKIP before
		// any syntax or DNS check.
		if (emailID == null)
			return EmailStatus.NO_VALUE;
		else if (EmailStatus.SKIP.toString().equals(emailID.toUpperCase()))
			return EmailStatus.SKIP;
		else {
			String emailDomain;

			try {
				InternetAddress emailAddr = new InternetAddress(emailID);
				emailAddr.validate();
			} catch (AddressException ex) {
				return EmailStatus.WRONG_SYNTAX;
			}

			emailDomain = emailID.substring(emailID.indexOf('@') + 1, emailID.length());

			try {
				ArrayList<String> dnsArray;

				// Only NS records are looked up. Any NS record counts as reachable, and a failed
				// lookup counts as unreachable.
				dnsArray = lookupNameServers(emailDomain);

				switch (dnsArray.size()) {
				case 0: // No DNS => abort
					return EmailStatus.UNABLE_TO_REACH_EMAIL_SERVER;
				default: // 1 or more => OK
					return EmailStatus.VALID;
				}
			} // try
			catch (NamingException e) {
				return EmailStatus.UNABLE_TO_REACH_EMAIL_SERVER;
			}
		}
	} // validateEmail

	/*
	 * Looks up the name servers (NS records) of the given domain.
	 */
	private static ArrayList<String> lookupNameServers(String domainName) throws NamingException {

		// Get a DirContext object that we can use to make DNS queries.
		Hashtable<String, String> lHashtable = new Hashtable<>();
		// The JDK's JNDI DNS provider is used. No provider URL is set, so its default name servers
		// are queried.
		lHashtable.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");

		javax.naming.directory.InitialDirContext idc = new javax.naming.directory.InitialDirContext(lHashtable);

		// Get the NS records for the domain
		Attributes attributes = idc.getAttributes(domainName, new String[] { "NS" });
		Attribute attribute = attributes.get("NS");

		// If the domain has no NS records, return an empty list.
		if (attribute == null) {
			return new ArrayList<>();
		}

		// If we've got them, convert the results to hostnames.
		ArrayList<String> servers = new ArrayList<>();
		NamingEnumeration<?> renum = attribute.getAll();

		while (renum.hasMore()) {
			String hostname;

			// Each NS value is a host name string.
			hostname = ((String) renum.next());

			// The returned host name may end with a trailing period; strip it.
			if (hostname.endsWith(".")) {
				// E.g. "ns1.example.org." becomes "ns1.example.org".
				hostname = hostname.substring(0, hostname.length() - 1);
			}
			servers.add(hostname);
		}

		// return a possibly-empty array
		return servers;

	} // lookupNameServers

} // class

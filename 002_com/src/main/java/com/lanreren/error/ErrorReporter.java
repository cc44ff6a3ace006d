/*
 * Each public method logs a message through SLF4J, shows it with showDialog and returns the exact
 * text shown. The report and showError overloads only delegate. A Throwable goes to showException
 * when it is an Exception, which hands AppException on to showAppException; any other Throwable
 * goes to showThrowable. Message texts come from ErrorCode or from Messages.lookup keys, and every
 * dialog title embeds AppInfo.getName().
 */
package com.lanreren.error;

import com.lanreren.app.AppInfo;
import com.lanreren.core.messages.Messages;

import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This handler display errors or critical messages to the user.
 *
 */
public class ErrorReporter {

	private static Logger logger = LoggerFactory
			.getLogger(ErrorReporter.class);

	public static String showError(ErrorCode code, String... parameters) {
		String message;

		// With parameters, the code's text is used as a format pattern; without them it is
		// appended unformatted, so placeholders such as %s stay literal. Example: text "x %s" with
		// parameter "y" gives "x y", a newline, then the ERROR_CODE line filled with the
		// constant's name.
		if (parameters.length > 0) {
			message = String.format(code.getMessage(), (Object[]) parameters)
					+ "\n" + String.format(Messages.lookup("ERROR_CODE"),
							code.name());
		} else {
			message = code.getMessage() + "\n"
					+ String.format(Messages.lookup("ERROR_CODE"), code.name());
		}

		logger.error("ERROR {}\n", message);

		showDialog(null, message,
				String.format(Messages.lookup("ERROR_TITLE"), AppInfo.getName()),
				JOptionPane.ERROR_MESSAGE, null);

		return message;
	}

	public static String showAppException(AppException e) {
		// The AppException constructor has already formatted the message. The enum has no toString
		// override, so it prints as its constant name in the ERROR_CODE line.
		String message = e.getMessage() + "\n"
				+ String.format(Messages.lookup("ERROR_CODE"), e.getErrorCode());

		logger.error("ERROR {}\n", message);
		System.out.println(message);
		// The cause's stack trace is logged when there is one, otherwise the exception's own, so
		// the log shows where the underlying failure started.
		if (e.getCause() != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.getCause().printStackTrace(pw);
			logger.error(sw.toString());
		} else {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			logger.error(sw.toString());
		}

		showDialog(null, message,
				String.format(Messages.lookup("ERROR_TITLE"), AppInfo.getName()),
				JOptionPane.ERROR_MESSAGE, null);

		return message;
	}

	public static String showMessage(String message) {

		logger.error("ERROR {}\n", message);

		showDialog(null, message,
				String.format(Messages.lookup("ERROR_TITLE"), AppInfo.getName()),
				JOptionPane.ERROR_MESSAGE, null);

		return message;
	}

	public static String showException(Exception e) {
		if (e instanceof AppException) {
			return showAppException((AppException) e);
		} else {

			// Besides being logged, the trace also goes to standard error, while the dialog shows
			// only toString(), the class name and message.
			e.printStackTrace();
			String message = e.toString();
			logger.error("Exception {}\n", message);

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			logger.error(sw.toString());

			showDialog(
					null, message, String.format(Messages.lookup("ERROR_TITLE"),
							AppInfo.getName()), JOptionPane.ERROR_MESSAGE,
					null);
			return message;
		}
	}

	public static String showThrowable(Throwable e) {
		String message = e.toString();
		logger.error("Throwable {}\n", message);

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		logger.error(sw.toString());
		e.printStackTrace();

		showDialog(null, message,
				String.format(Messages.lookup("ERROR_TITLE"), AppInfo.getName()),
				JOptionPane.ERROR_MESSAGE, null);

		return message;
	}

	/**
	 * Show a message box, or print the message where there is no display.
	 */
	private static void showDialog(Object parent, String message, String title, int type, Object icon) {
		// Swing cannot open a dialog without a display, so headless runs print "title: message" to
		// standard error. The parent and icon arguments are not used.
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(title + ": " + message);
		} else {
			JOptionPane.showMessageDialog(null, message, title, type, null);
		}
	}

	public static String report(Throwable e) {
		return e instanceof Exception ? showException((Exception) e) : showThrowable(e);
	}

	public static String report(ErrorCode code, String... parameters) {
		return showError(code, parameters);
	}

	public static String report(String message) {
		return showMessage(message);
	}

	public static String showError(String message) {
		return showMessage(message);
	}

	/**
	 * Routed to showWarning, so key is looked up in Messages and the dialog is a warning titled
	 * with the warning text, not an error.
	 */
	public static String showError(String key, String[] parameters) {
		return showWarning(key, parameters);
	}

	public static String showError(Throwable e) {
		return report(e);
	}

	public static String showWarning(String message, String... parameters) {
		// message is a lookup key, not the text itself; the looked-up value is then formatted with
		// the parameters.
		String messageFormatted = String.format(Messages.lookup(message),
				(Object[]) parameters);

		logger.error("USER WARNING {}\n", messageFormatted);
		showDialog(null, messageFormatted,
				String.format("%s %s", Messages.lookup("common.WARNING"),
						AppInfo.getName()),
				JOptionPane.WARNING_MESSAGE, null);

		return messageFormatted;
	}
}

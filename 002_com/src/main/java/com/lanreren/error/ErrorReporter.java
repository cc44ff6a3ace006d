package com.lanreren.error;

import com.lanreren.core.AppInfo;
import com.lanreren.core.coverage.Messages;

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

		if (parameters.length > 0) {
			message = String.format(code.getMessage(), (Object[]) parameters)
					+ "\n" + String.format(Messages.get("ERROR_CODE"),
							code.name());
		} else {
			message = code.getMessage() + "\n"
					+ String.format(Messages.get("ERROR_CODE"), code.name());
		}

		logger.error("ERROR {}\n", message);

		JOptionPane.showMessageDialog(null, message,
				String.format(Messages.get("ERROR_TITLE"), AppInfo.getName()),
				JOptionPane.ERROR_MESSAGE, null);

		return message;
	}

	public static String showAppException(AppException e) {
		String message = e.getMessage() + "\n"
				+ String.format(Messages.get("ERROR_CODE"), e.getErrorCode());

		logger.error("ERROR {}\n", message);
		System.out.println(message);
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

		JOptionPane.showMessageDialog(null, message,
				String.format(Messages.get("ERROR_TITLE"), AppInfo.getName()),
				JOptionPane.ERROR_MESSAGE, null);

		return message;
	}

	public static String showMessage(String message) {

		logger.error("ERROR {}\n", message);

		JOptionPane.showMessageDialog(null, message,
				String.format(Messages.get("ERROR_TITLE"), AppInfo.getName()),
				JOptionPane.ERROR_MESSAGE, null);

		return message;
	}

	public static String showException(Exception e) {
		if (e instanceof AppException) {
			return showAppException((AppException) e);
		} else {

			e.printStackTrace();
			String message = e.toString();
			logger.error("Exception {}\n", message);

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			logger.error(sw.toString());

			JOptionPane.showMessageDialog(
					null, message, String.format(Messages.get("ERROR_TITLE"),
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

		JOptionPane.showMessageDialog(null, message,
				String.format(Messages.get("ERROR_TITLE"), AppInfo.getName()),
				JOptionPane.ERROR_MESSAGE, null);

		return message;
	}

	public static String showWarning(String message, String... parameters) {
		String messageFormatted = String.format(Messages.get(message),
				(Object[]) parameters);

		logger.error("USER WARNING {}\n", messageFormatted);
		JOptionPane.showMessageDialog(null, messageFormatted,
				String.format("%s %s", Messages.get("common.WARNING"),
						AppInfo.getName()),
				JOptionPane.WARNING_MESSAGE, null);

		return messageFormatted;
	}
}

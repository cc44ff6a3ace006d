/*
 * Parses the command line with Apache Commons CLI, reloads the Logback configuration from a
 * bundled resource, logs the session, and then runs one command: add a document to a folder's
 * .cover project, print help, run reports, delete report files, open one file for syntax checking,
 * or open the editor. Before any command runs, three steps happen in order: the SGLDE engine must
 * load, the language and statistics choices are applied, and the application state must be
 * activated. Commands are tested in a fixed if-else order, so when several are given only the
 * first match runs. Parse errors are shown together with the usage text. Other exceptions go to
 * ErrorReporter, and the progress display kept by the run command is hidden in the finally block.
 */
package com.lanreren;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import com.privilix.sglde.SgldeEngine;
import com.lanreren.core.AppInfo;
import com.lanreren.core.Preferences;
import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.licensing.AppState;
import com.lanreren.licensing.ProductFeature;
import com.lanreren.persistence.RequirementFile;
import com.lanreren.runner.CommandLineRunnable;
import com.lanreren.dialogs.EmailRegistration;
import com.lanreren.gui.main.MainFrame;
import com.lanreren.report.ReportBuilder;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.util.gui.ProgressCmdline;
import com.lanreren.util.gui.ProgressManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.util.Locale;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Command {

	/**
	 * Static logger used both by main and by logSession; the appenders behind it change once main
	 * resets the Logback context.
	 */
	private static Logger logger = LoggerFactory.getLogger(Command.class);

	/**
	 * The warning is suppressed because OptionBuilder is used through chained static calls.
	 */
	@SuppressWarnings("static-access")
	public static void main(String[] args) {

		// The option table is built before the try so that the ParseException handler can print
		// the same table as usage text.
		final Options cmdOptions = new Options();
		// Checker command
		Option checkOption = OptionBuilder.withArgName(".cover file path").hasArg()
				.withDescription("Command : computes coverage and generates text report").create("run");
		// The descriptions of the report options below take the option name from
		// checkOption.getOpt(), so they mention "-run" even if that name changes.
		cmdOptions.addOption(checkOption);

		// The report flags take no argument and are not read in this method; the parsed
		// CommandLine is passed to CommandLineRunnable in the run and clean branches.
		cmdOptions.addOption("rxml", false,
				String.format("Option for -%s command : adds XML coverage report to the report list",
						checkOption.getOpt()));
		cmdOptions.addOption("rpdf", false,
				String.format("Option for -%s command : add PDF coverage report to the report list",
						checkOption.getOpt()));
		cmdOptions.addOption("rcxls", false,
				String.format("Option for -%s command : add EXCEL coverage report to the report list",
						checkOption.getOpt()));
		cmdOptions.addOption("rsxls", false,
				String.format("Option for -%s command : add EXCEL statement report to the report list",
						checkOption.getOpt()));
		cmdOptions.addOption("reca", false, String.format(
				"Option for -%s command : add Eclipse content assistant XMl import file", checkOption.getOpt()));
		cmdOptions.addOption("rjava", false,
				String.format("Option for -%s command : add Java enum export", checkOption.getOpt()));
		// Language and general options
		cmdOptions.addOption("english", false, "Option : Forces english language");
		// If both language flags are given, the if-else further down applies English and ignores
		// German.
		cmdOptions.addOption("german", false, "Option : Forces german language");
		cmdOptions.addOption("nostat", false, "Option : Never send statistics");
		cmdOptions.addOption("logdebug", false, "Option : Set log level to debug");
		// -help only takes effect when -add is absent, because -add is tested first.
		cmdOptions.addOption("help", false, "Command : Displays the command line help");
		// Add
		Option addOption = OptionBuilder.withArgName("document path").hasArg()
				.withDescription("Command : Adds a file to the project of the current folder").create("add");
		cmdOptions.addOption(addOption);
		// Edit
		Option editOption = OptionBuilder.withArgName(".cover file path").hasArg()
				.withDescription("Command : open editor on the project cover file").create("edit");
		cmdOptions.addOption(editOption);
		// Clean
		Option cleanOption = OptionBuilder.withArgName(".cover file path").hasArg()
				.withDescription("Command : delete reports").create("clean");
		// The checkonly option below takes its value from the option table itself rather than from
		// OptionBuilder.
		cmdOptions.addOption(cleanOption);
		// Checker only
		cmdOptions.addOption("checkonly", true,
				"Option : Force checker only. Value is file to check.");

		// Set only after a run has finished, so that the finally block can hide the display; it
		// stays null for every other command and when startup fails early.
		ProgressManager pmgr = null;
		try {
			final CommandLineParser parser = new BasicParser();
			// BasicParser throws ParseException for an unknown option or a missing option
			// argument, and the first catch block handles it.
			CommandLine cmd = parser.parse(cmdOptions, args);

			// Log parametering and session
			final boolean isLogDebug = cmd.hasOption("logdebug");
			// The choice of resource depends on -logdebug; the leading slash resolves it from the
			// classpath root.
			final String logfile = isLogDebug ? "/logback_debug.xml" : "/logback_info.xml";
			{
				final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
				// The cast assumes Logback is the SLF4J binding; any other binding causes a
				// ClassCastException that the generic catch reports. Calling reset first drops the
				// existing appenders, so the loaded configuration replaces the default instead of
				// being added to it.
				lc.reset();
				JoranConfigurator jc = new JoranConfigurator();
				jc.setContext(lc);
				jc.doConfigure(Command.class.getResourceAsStream(logfile));
			}
			// Called after reconfiguration so that the session details go to the configured
			// appenders.
			logSession(cmd);

			// We must have the SGLDE library to continue
			if (!SgldeEngine.isAvailable()) {
				// SgldeEngine.isAvailable keeps a successfully loaded engine, so later calls reuse
				// it; if no engine loads, startup stops here with E25.
				throw new AppException(ErrorCode.E25, "");
			}
			// Language
			if (cmd.hasOption("english")) {
				// The default locale is set before any frame or report is created, so everything
				// created later uses it.
				Locale.setDefault(Locale.ENGLISH);
				logger.info("Language : Force English");
			} else if (cmd.hasOption("german")) {
				Locale.setDefault(Locale.GERMAN);
				logger.info("Language : Force German");
			} else {
				logger.info("Language : Default language");
			}
			// Statistics
			if (cmd.hasOption("nostat")) {
				// The preference is written before the activation check, so it applies even when
				// startup stops there.
				Preferences.getInstance().setStatisticsDisabled(true);
				logger.info("Option : force no statistics");
			}

			// Stop unless the application state allows to continue
			if (!AppState.getInstance().isActivated())
				return;

			// Class.forName initializes ProjectProperties, which runs its static initializers
			// before any project is loaded.
			Class.forName(ProjectProperties.class.getName());

			// New item ------------------------------------------------------------------
			if (cmd.hasOption("add")) {
				logger.info("Command : CMDL_ADD");
				final String newFilePath = cmd.getOptionValue("add");
				if (newFilePath == null)
					throw new AppException(ErrorCode.E06, "unknown new file");
				final File newFile = new File(newFilePath);
				if (!newFile.exists())
					throw new AppException(ErrorCode.E06, newFilePath);
				// Load/create default project
				File projectFile = newFile.getParentFile();
				// getParentFile returns null for a bare file name such as "req.docx"; the absolute
				// current directory is then searched instead.
				if (projectFile == null)
					projectFile = Paths.get("").toAbsolutePath().toFile();
				// The suffix match is case-sensitive, so "A.COVER" is not counted.
				final File[] files = projectFile.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".cover");
					}
				});
				// listFiles returns null when the folder cannot be read, and that case is counted
				// as zero files.
				final int coverFileCount = files == null ? 0 : files.length;
				// Exactly one .cover file is reused as the project. With zero or several, for
				// example a.cover and b.cover, the target becomes "new project.cover" in the same
				// folder, and the exists check below loads it if an earlier add already created
				// it.
				switch (coverFileCount) {
				case 1:
					projectFile = (File) files.clone()[0];
					break;
				default:
					projectFile = new File(projectFile, "new project.cover");
				}
				// Project exists, then load
				if (projectFile != null && projectFile.exists()) {
					// If add returns false, the file was refused (for example it is already
					// present), and E08 is raised before the project is saved.
					ReqProject project = ReqProject.create().load2(projectFile.getPath());
					if (!project.getAnalyzedFiles().add(RequirementFile.createFromFile(newFile, project))) {
						throw new AppException(ErrorCode.E08, newFile.getName());
					}
					project.save();
					// Project does not exist in disk
				} else {
					ReqProject project = ReqProject.create();
					if (!project.getAnalyzedFiles().add(RequirementFile.createFromFile(newFile, project))) {
						throw new AppException(ErrorCode.E08, newFile.getName());
					}
					// A new project has no location yet, so saveAs writes it to the chosen path.
					project.saveAs(projectFile);
				}
				// Commit runs only after the project has been saved; an exception thrown earlier
				// skips it.
				AppState.getInstance().commit();
			}
			// Help only ------------------------------------------------------------------
			else if (cmd.hasOption("help")) {
				logger.info("Command : CMDL_LANG_HELP");
				final HelpFormatter formatter = new HelpFormatter();
				// printHelp writes to standard output, not to the log.
				formatter.printHelp("lanreren.exe command [options]", cmdOptions);
				AppState.getInstance().commit();
			}
			// Run ----------------------------------------------------------------------------------------
			else if (cmd.hasOption("run")) {
				// The run command depends on the CommandLine product feature; without it, E14 is
				// raised before any project is loaded.
				if (!ProductFeature.CommandLine.isAvailable())
					throw new AppException(ErrorCode.E14, "");
				logger.info("Command : CMDL_RUN");
				// getProjectPath raises E06 for a missing or non-existent path before load2 is
				// called.
				String projectFilePath = getProjectPath(cmd, "run");
				final ProgressCmdline progress = new ProgressCmdline();
				// An empty line, then the product name, is printed as a banner before the work
				// starts.
				progress.note("");
				progress.note(AppInfo.getFullName());
				ReqProject project = ReqProject.create().load2(projectFilePath);
				OutputMutable buffer = OutFactory.getInstance().createOutput();
				// run executes on this thread, so pmgr is assigned only after it returns and is
				// never assigned when run throws.
				new CommandLineRunnable(progress, project, buffer, cmd).run();
				pmgr = progress;
				AppState.getInstance().commit();
			}
			// Clean-up ---------------------------------------------------------------------------------------
			else if (cmd.hasOption("clean")) {
				logger.info("Command : CMDL_CLEAN");
				final String projectFilePath = getProjectPath(cmd, "clean");
				ReqProject project = ReqProject.create().load2(projectFilePath);
				final OutputMutable buffer = OutFactory.getInstance().createOutput();
				// No progress display is passed because this runner is only used to list the
				// configured report files.
				final CommandLineRunnable commandLineRunnable = new CommandLineRunnable(null,
						project, buffer, cmd);
				// Missing report files are skipped, and a failed delete is logged without
				// throwing, so the remaining reports are still processed.
				for (ReportBuilder rb : commandLineRunnable.getReports()) {
					final File file = rb.getReportFile();
					{
						if (file.exists()) {
							if (file.delete())
								logger.info("{} deleted", file.getPath());
							else
								logger.info("{} failed to be deleted", file.getPath());
						}
					}
				}
			}
			// Check only -------------------------------------------------------------------------------------
			else if (cmd.hasOption("checkonly")) {
				logger.info("Command : CMDL_CHECK_ONLY");
				// Here the option value is a single document to check, not a .cover project.
				final String projectFilePath = cmd.getOptionValue("checkonly");
				// Load project
				if (projectFilePath == null)
					throw new AppException(ErrorCode.E06, "unknown new file");
				final File projectFile = new File(projectFilePath);
				if (!projectFile.exists())
					throw new AppException(ErrorCode.E06, projectFilePath);
				ReqProject project = ReqProject.create();
				RequirementFile requirementFile = RequirementFile.createFromFile(projectFile, project);
				// The file is parsed in SYNTAX_FULL mode, and the editor opens on a project that
				// holds only this file.
				requirementFile.setParsingMode(PARSINGMODE.SYNTAX_FULL);
				if (!project.getAnalyzedFiles().add(requirementFile)) {
					throw new AppException(ErrorCode.E08, projectFile.getName());
				}
				new MainFrame(project);
			}
			// Edit only -------------------------------------------------------------------------------------
			else if (cmd.hasOption("edit")) {
				// In each editor branch, email registration comes before the frame is created.
				EmailRegistration.registerEmail();
				logger.info("Command : CMDL_EDIT");
				ReqProject project = ReqProject.create().load2(cmd.getOptionValue("edit"));
				// Create main editor frame
				new MainFrame(project);
			} else if (args.length == 1 && new File(args[0]).exists()
					&& "cover".equals(FilenameUtils.getExtension(args[0]).toLowerCase())) {
				// This branch is reached only with exactly one argument naming an existing file
				// whose extension is "cover" in any case; for example, "Demo.COVER" matches.
				EmailRegistration.registerEmail();
				logger.info("Command : CMDL_EDIT direct file path, opens for edition");
				ReqProject project = ReqProject.create().load2(args[0]);
				// Create main editor frame
				new MainFrame(project);
			} else {
				// With no recognised command, the editor opens on a new empty project.
				EmailRegistration.registerEmail();
				logger.info("Command : none, opens empty editor");
				// Create main editor frame
				new MainFrame(ReqProject.create());
			}
			// Also logged after the help, clean and editor branches, which do not commit the
			// application state.
			logger.info("Starting succeded.");
		}

		catch (ParseException e) {
			logger.error("Starting failed.", e);
			final StringWriter w = new StringWriter();
			PrintWriter pw = new PrintWriter(w);
			final HelpFormatter fmt = new HelpFormatter();
			fmt.printHelp(pw, 60, "projectfile.cover", "", cmdOptions, 1, 1, "", true);
			ErrorReporter.showMessage(e.getMessage() + "\n" + w.toString());
		} catch (Exception e) {
			logger.error("Starting failed.", e);
			// Covers AppException and any other failure, including the Logback cast and load
			// errors.
			ErrorReporter.showException(e);
		} finally {
			// Runs on success and on failure alike; pmgr is non-null only after a completed run.
			if (pmgr != null)
				pmgr.hide();
		}
	}

	/**
	 * Writes a banner, the native library path, memory figures, every system property, and then
	 * the leftover arguments and parsed options.
	 */
	private static void logSession(CommandLine cmd) {
		logger.info("");
		logger.info("*** LANREREN SESSION ***");
		logger.info("");
		{
			String val = System.getProperty("java.library.path");
			logger.info("java.library.path: {}", val);
		}
		{
			Runtime runtime = Runtime.getRuntime();
			final long totalMemory = runtime.totalMemory();
			final long maxMemory = runtime.maxMemory();
			final long freeMemory = runtime.freeMemory();
			// Byte counts are divided by 1048576 as doubles, so 268435456 bytes is logged as 256.0
			// MiB.
			logger.info("Total Memory: {} ({} MiB)", totalMemory, (double) totalMemory / (double) (1024 * 1024));
			logger.info("Max Memory: {} ({} MiB)", maxMemory, (double) maxMemory / (double) (1024 * 1024));
			logger.info("Free Memory: {} ({} MiB)", freeMemory, (double) freeMemory / (double) (1024 * 1024));
		}
		// JVM
		for (Object key : System.getProperties().keySet()) {
			// Every property is logged at info level, so java.home and os.name appear twice in the
			// log.
			logger.info("{} : {}", key, System.getProperty(key.toString()));
		}
		{
			String val = System.getProperty("java.home");
			logger.info("java.home : {}", val);
			val = System.getProperty("os.name");
			logger.info("os.name : {}", val);
		}
		// Cmd line components
		for (int i = 0; i < cmd.getArgs().length; i++) {
			// Leftover arguments are logged at debug level, while options are logged at info level
			// below.
			logger.debug("Command line argument #{}={}", i, cmd.getArgs()[i]);
		}
		if (cmd.getArgs().length == 0)
			logger.debug("Command line argument: none");
		// Cmd line
		for (Option option : cmd.getOptions()) {
			// For options that take an argument, the type and the parsed value are logged after
			// the option name.
			if (option.hasArg())
				logger.info("Command line option: {} {}={}", option.getOpt(), option.getType(), option.getValue());
			else
				logger.info("Command line option: {}", option.getOpt());
		}
	}

	/**
	 * Returns the path string unchanged once it is non-null and points to an existing file;
	 * otherwise E06 is raised with the missing path, or with "unknown project file" when there is
	 * no path.
	 */
	private static String getProjectPath(CommandLine cmd, String cmdKey) throws AppException {
		final String projectFilePath = cmd.getOptionValue(cmdKey);
		// Load project
		if (projectFilePath == null)
			throw new AppException(ErrorCode.E06, "unknown project file");
		final File projectFile = new File(projectFilePath);
		if (!projectFile.exists())
			throw new AppException(ErrorCode.E06, projectFilePath);
		return projectFilePath;
	}

}

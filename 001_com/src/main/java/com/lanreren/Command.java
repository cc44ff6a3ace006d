/*
 * Parses the command line with Apache Commons CLI, reloads Logback from a classpath resource
 * chosen by -logdebug, and logs memory figures and every system property. It then runs startup
 * steps in a fixed order: engine availability check, language override, statistics preference,
 * then the license prompt. After that it runs at most one command, tested in this order: add,
 * help, run, clean, checkonly, edit, a lone existing .cover path, and otherwise an empty editor.
 * If several commands are given, only the first one in that order runs. Parse errors are reported
 * together with a usage text, and all other failures go through ErrorReporter.
 */
package com.lanreren;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import com.privilix.sglde.SgldeEngine;
import com.lanreren.app.AppInfo;
import com.lanreren.app.AppPreferences;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.core.feature.Feature;
import com.lanreren.core.feature.LicenseManager;
import com.lanreren.dialogs.NewsletterSubscription;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.f.pageview.MainFrame;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.project.file.ProjectImpl;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.report.Report;
import com.lanreren.task.CliReportTask;
import com.lanreren.util.gui.ProgressCmdline;
import com.lanreren.util.gui.ProgressManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.util.Locale;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for command line execution
 */
public class Command {

   // Logger for this class
   private static Logger logger = LoggerFactory.getLogger(Command.class);

   /**
    * @param args main input parameters
    */
   public static void main(String[] args) {
      // Declared outside the try block so the ParseException handler can print usage from the same
      // option set.
      Options cmdOptions = null;
      ProgressManager pMan = null;
      // Create command line options
      cmdOptions = new Options();
      // -run takes the project path as its argument. The r* flags below are plain switches that
      // only matter alongside it: CliReportTask receives the whole parsed CommandLine.
      cmdOptions.addOption(Option.builder().option("run").argName(".cover file path").hasArg().desc("Command : computes coverage and generates text report")
            .build());
      cmdOptions.addOption("rxml", false, String.format("Option for -%s command : adds XML coverage report to the report list", "run"));
      cmdOptions.addOption("rpdf", false, String.format("Option for -%s command : add PDF coverage report to the report list", "run"));
      cmdOptions.addOption("rcxls", false, String.format("Option for -%s command : add EXCEL coverage report to the report list", "run"));
      cmdOptions.addOption("rsxls", false, String.format("Option for -%s command : add EXCEL statement report to the report list", "run"));
      cmdOptions.addOption("reca", false, String.format("Option for -%s command : add Eclipse content assistant XMl import file", "run"));
      cmdOptions.addOption("rjava", false, String.format("Option for -%s command : add Java enum export", "run"));

      cmdOptions.addOption("english", false, "Option : Forces english language");
      cmdOptions.addOption("german", false, "Option : Forces german language");
      cmdOptions.addOption("nostat", false, "Option : Never send statistics");
      cmdOptions.addOption("logdebug", false, "Option : Set log level to debug");
      cmdOptions.addOption("help", false, "Command : Displays the command line help");
      cmdOptions.addOption(Option.builder().option("add").argName("document path").hasArg().desc("Command : Adds a file to the project of the current folder")
            .build());
      cmdOptions.addOption(Option.builder().option("edit").argName(".cover file path").hasArg().desc("Command : open editor on the project cover file").build());
      cmdOptions.addOption(Option.builder().option("clean").argName(".cover file path").hasArg().desc("Command : delete reports").build());
      // Force checker only on the given file
      cmdOptions.addOption("checkonly", true, "Option : Force checker only. Value is file to check.");
      try {
         boolean runDebugLog = false;
         // Create the command line parser
         DefaultParser parser = new DefaultParser();
         // Throws ParseException for an unknown option or for -run, -add, -edit, -clean or
         // -checkonly given without a value. The first catch block handles it.
         CommandLine cmdLine = parser.parse(cmdOptions, args);

         // Init logging levels, before anything else
         runDebugLog = cmdLine.hasOption("logdebug");

         LoggerContext context;
         ILoggerFactory ilf = LoggerFactory.getILoggerFactory();
         // This cast only works when Logback is the SLF4J binding. Otherwise the
         // ClassCastException falls to the generic catch block.
         context = (LoggerContext) ilf;
         // Reset discards whatever configuration was loaded at startup, so only the resource
         // chosen below applies.
         context.reset();

         JoranConfigurator configurator = new JoranConfigurator();
         configurator.setContext(context);
         // The leading slash makes getResourceAsStream resolve from the classpath root instead of
         // this class's package.
         String logbackFile = runDebugLog ? "/logback_debug.xml" : "/logback_info.xml";
         configurator.doConfigure(Command.class.getResourceAsStream(logbackFile));

         logger.info("");
         logger.info("*** LANREREN SESSION ***");
         logger.info("");
         String libPath = System.getProperty("java.library.path");
         logger.info("java.library.path: {}", libPath);
         // 1024 * 1024 = 1048576. Dividing by a double keeps the fraction, so 268435456 bytes is
         // logged as 256.0 MiB.
         final long MiB = 1024 * 1024;
         Runtime runtime = Runtime.getRuntime();
         long total = runtime.totalMemory();
         long max = runtime.maxMemory();
         long free = runtime.freeMemory();
         logger.info("Total Memory: {} ({} MiB)", total, total / (double) MiB);
         logger.info("Max Memory: {} ({} MiB)", max, max / (double) MiB);
         logger.info("Free Memory: {} ({} MiB)", free, free / (double) MiB);
         // Dumps every system property at info level, so the log holds the full runtime
         // environment of the session.
         for (Object rk : System.getProperties().keySet()) {
            logger.info("{} : {}", rk, System.getProperty(rk.toString()));
         }
         
         // Logged again explicitly
         logger.info("java.home : {}", System.getProperty("java.home"));
         logger.info("os.name : {}", System.getProperty("os.name"));

         // Analyzes command line settings
         for (int i = 0; i < cmdLine.getArgs().length; i++) {
            logger.debug("Command line argument #{}={}", i, cmdLine.getArgs()[i]);
         }
         // getArgs holds only leftover non-option tokens, so a run with only options logs "none".
         if (cmdLine.getArgs().length == 0) {
            logger.debug("Command line argument: none");
         }

         for (Option option : cmdLine.getOptions()) {
            // For options that take a value, the configured type and the parsed value are logged
            // beside the option name.
            if (option.hasArg()) {
               logger.info("Command line option: {} {}={}", option.getOpt(), option.getType(), option.getValue());
            } else {
               logger.info("Command line option: {}", option.getOpt());
            }
         }

         // Look for SGL engine
         if (!SgldeEngine.isAvailable()) {
            // The engine is checked before the license prompt, so a missing engine stops startup
            // with E25 before any dialog appears.
            throw new AppException(ErrorCode.E25, "");
         }

         // Initialize global language (user can force english or german)
         if (cmdLine.hasOption("english")) {
            // Locale.setDefault changes resource lookup for the rest of the JVM. If both -english
            // and -german are given, English wins because of the else-if.
            Locale.setDefault(Locale.ENGLISH);
            logger.info("Language : Force English");
         } else if (cmdLine.hasOption("german")) {
            Locale.setDefault(Locale.GERMAN);
            logger.info("Language : Force German");
         }
         logger.info("Language : Default language");

         if (cmdLine.hasOption("nostat")) {
            // Stored through the shared AppPreferences singleton, so later code reading that
            // preference sees statistics as disabled.
            AppPreferences.getInstance().setStatisticsDisabled(true);
            logger.info("Option : force no statistics");
         }

         // Prompts for user evaluation confirmation
         if (!LicenseManager.getInstance().promptLicense()) {
            // Declining the prompt ends main quietly: no command runs and no error is reported.
            return;
         }

         // Early initialize standard properties
         Class.forName(StandardProperties.class.getName());

         // Command line asks for a file only
         if (cmdLine.hasOption("add")) {
            // -add attaches an existing document to the project found in that document's own
            // directory.
            logger.info("Command : CMDL_ADD");
            String filePath;
            filePath = cmdLine.getOptionValue("add");
            if (filePath == null) {
               throw new AppException(ErrorCode.E06, "unknown new file");
            }
            File newFile = new File(filePath);
            if (!newFile.exists()) {
               throw new AppException(ErrorCode.E06, filePath);
            }
            // Is there an existing project in the directory ?
            File parentDir = newFile.getParentFile();
            // A bare file name has no parent, so the absolute current working directory is
            // searched instead.
            if (parentDir == null) {
               parentDir = Paths.get("").toAbsolutePath().toFile();
            }
            File[] candidates = parentDir.listFiles(new CoverFileFilter());
            File candidateFile = null;
            // A project is reused only when exactly one file passes CoverFileFilter. Zero or
            // several candidates both select "new project.cover" in that directory. For example,
            // two .cover files lead to that default name.
            switch (candidates != null ? candidates.length : 0) {
               case 1:
                  candidateFile = candidates[0];
                  break;
               default:
                  candidateFile = new File(parentDir, "new project.cover");
                  break;
            }
            // candidateFile is never null here, so only its existence matters. An existing file,
            // including an existing "new project.cover", is opened and updated in place. Otherwise
            // a fresh project is written to that path.
            if (candidateFile != null && candidateFile.exists()) {
               // Loads Project
               ReqProject project = ReqProject.create().open(candidateFile.getPath());
               // When the file set's add returns false, the command stops with E08 naming the
               // file, and nothing is saved.
               if (!project.getAnalyzeFiles().add(ProjectReqFile.createFromFile(newFile, project))) {
                  throw new AppException(ErrorCode.E08, newFile.getName());
               }
               // Save project
               project.save();
            } else {
               // if no candidate project, "Create" new project
               ReqProject project = ReqProject.create();
               if (!project.getAnalyzeFiles().add(ProjectReqFile.createFromFile(newFile, project))) {
                  throw new AppException(ErrorCode.E08, newFile.getName());
               }
               // Save project with new path
               project.saveTo(candidateFile);
            }
            // The license state is cleared after the add, help and run commands.
            LicenseManager.getInstance().clearLicense();
         } else if (cmdLine.hasOption("help")) {
            // Command line displays help
            logger.info("Command : CMDL_LANG_HELP");
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp("lanreren.exe command [options]", cmdOptions);
            LicenseManager.getInstance().clearLicense();
         } else if (cmdLine.hasOption("run")) {
            // -run needs the CommandLine feature to be available, otherwise it stops with E14.
            if (!Feature.CommandLine.isAvailable())
               throw new AppException(ErrorCode.E14, "");
            logger.info("Command : CMDL_RUN");
            // getOptionPath has already confirmed that the path exists. A missing file gives E06
            // before the project is opened.
            String projectPath = getOptionPath(cmdLine, "run");
            ProgressCmdline progress = new ProgressCmdline();
            progress.note("");
            progress.note(AppInfo.getNameAndVersion());
            // Loads Project
            ProjectImpl project = ReqProject.create().open(projectPath);
            // Create job and Run it
            OutputMutable out = OutFactory.getInstance().createOutput();
            // The job gets the parsed command line so it can read the report switches such as
            // -rxml and -rpdf.
            CliReportTask job = new CliReportTask(progress, project, out, cmdLine);
            job.run();
            // System.exit(0) ends the JVM right after the job, so no later branch or logging in
            // this method runs.
            pMan = progress;
            LicenseManager.getInstance().clearLicense();
            // Quit
            System.exit(0);
         } // cmdLine -run
         else if (cmdLine.hasOption("clean")) {
            logger.info("Command : CMDL_CLEAN");
            String projectPath = getOptionPath(cmdLine, "clean");
            ProjectImpl project = ReqProject.create().open(projectPath);
            OutputMutable out = OutFactory.getInstance().createOutput();
            // -clean builds the same report list as -run, but with no progress display. It only
            // deletes report files that already exist, and a failed delete is logged rather than
            // thrown.
            CliReportTask job = new CliReportTask(null, project, out, cmdLine);
            Report[] reports = job.createReports();
            for (Report report : reports) {
               File reportFile = report.getReportFile();
               if (reportFile.exists()) {
                  if (reportFile.delete()) {
                     logger.info("{} deleted", reportFile.getPath());
                  } else {
                     logger.info("{} failed to be deleted", reportFile.getPath());
                  }
               }
            }
         } // cmdLine -clean
         else if (cmdLine.hasOption("checkonly")) {
            logger.info("Command : CMDL_CHECK_ONLY");
            String filePath;
            filePath = cmdLine.getOptionValue("checkonly");
            if (filePath == null) {
               throw new AppException(ErrorCode.E06, "unknown new file");
            }
            File newFile = new File(filePath);
            if (!newFile.exists()) {
               throw new AppException(ErrorCode.E06, filePath);
            }
            // Creates a new project holding only the checked file
            ReqProject project = ReqProject.create();
            ProjectReqFile reqfile = ProjectReqFile.createFromFile(newFile, project);
            // -checkonly wraps the single file in a new project that is never saved, sets full
            // syntax parsing on it, and opens that project in the main window.
            reqfile.setParsingMode(PARSINGMODE.SYNTAX_FULL);
            if (!project.getAnalyzeFiles().add(reqfile)) {
               throw new AppException(ErrorCode.E08, newFile.getName());
            }
            new MainFrame(project);
         } // cmdLine -checkonly
         else if (cmdLine.hasOption("edit")) {
            logger.info("Command : CMDL_EDIT");
            // Unlike -run and -clean, -edit does not check beforehand that the path exists; that
            // is left to open.
            new MainFrame(ReqProject.create() //
                  .open(cmdLine.getOptionValue("edit")));
         } // also handle the first argument only equals to cover path
         else if (args.length == 1 && new File(args[0]).exists() //
               && FilenameUtils.getExtension(args[0]).toLowerCase().equals("cover")) {
            // This branch is reached only for exactly one raw argument that exists and has a cover
            // extension in any letter case, such as "Plan.COVER".
            NewsletterSubscription.promptAndSubscribe();
            logger.info("Command : CMDL_EDIT direct file path, opens for edition");
            new MainFrame(ReqProject.create() //
                  .open(args[0]));
         } else {
            NewsletterSubscription.promptAndSubscribe();
            logger.info("Command : none, opens empty editor");
            new MainFrame(ReqProject.create());
         }
         // For the GUI branches this line is reached once the frame is constructed, not when the
         // window closes.
         logger.info("Starting succeded.");
      } catch (ParseException exp) {
         // oops, something went wrong
         logger.error("Starting failed.", exp);
         StringWriter wr = new StringWriter();
         new HelpFormatter().printHelp(new PrintWriter(wr), 60, "projectfile.cover", "", cmdOptions, 1, 1, "", true);
         ErrorReporter.report(exp.getMessage() + "\n" + wr.toString());
      } catch (Exception e) {
         logger.error("Starting failed.", e);
         ErrorReporter.report(e);
      } finally {
         if (pMan != null) {
            pMan.hide();
         }
      }
   }

   /**
    * Returns the raw option value unchanged once it is non-null and names an existing file. It
    * throws E06 otherwise.
    */
   private static String getOptionPath(CommandLine cmdLine, String command) throws AppException {
      String projectPath;
      projectPath = cmdLine.getOptionValue(command);
      if (projectPath == null) {
         throw new AppException(ErrorCode.E06, "unknown project file");
      }
      File projectFile = new File(projectPath);
      if (!projectFile.exists()) {
         throw new AppException(ErrorCode.E06, projectPath);
      }
      return projectPath;
   }
}

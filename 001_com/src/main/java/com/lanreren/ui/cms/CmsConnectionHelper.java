/*
 * Exports and imports CMS connection settings as connection files. Both paths use the same steps:
 * a CmsPlugin supplies the property definitions, a PropertyContainerMemory holds the values,
 * editConnectionSettings shows them in the project property editor, and ConnectionFile.Content
 * moves the values between that container and a file. Export starts from an empty container and
 * asks where to save. Import finds the plugin from the file's readers, fills the container from
 * the file and writes back to the same file. Read and write failures are reported through
 * ErrorReporter rather than thrown.
 */
package com.lanreren.ui.cms;

import com.fasterxml.jackson.core.exc.StreamWriteException;
import com.fasterxml.jackson.databind.DatabindException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.core.messages.Messages;
import com.lanreren.reader.ReaderSelector;
import com.lanreren.reader.common.api.CmsPlugin;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderFactory;
import com.lanreren.reader.common.implement.cms.ConnectionFile;
import com.lanreren.dialogs.FileDialogs;
import com.lanreren.ui.editor.ProjectEditors;
import com.lanreren.f.pageview.MainFrame;
import com.lanreren.util.project.PropertyContainerMemory;
import com.lanreren.util.project.PropertyDefinition;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

public final class CmsConnectionHelper
{
   
   /**
    * If the editor is cancelled, nothing is written or added. If the save dialog returns no file,
    * nothing is written or added either. Otherwise the chosen file is passed to filesModel after
    * the save attempt.
    */
   public static void exportConnection(CmsPlugin plugin, File in,
         MainFrame guiFrame, PageFilesController filesModel)
   {
      List<PropertyDefinition> connectionSettings =
            plugin.getCmsConnectionProperties();
      PropertyContainerMemory c = new PropertyContainerMemory();
      boolean ok = editConnectionSettings(plugin, connectionSettings, c);
      if (ok == false)
         return;

      ConnectionFile.Content content =
            ConnectionFile.Content.of(c, connectionSettings);

      // Only the first extension the plugin declares as a Reader is used, both as the dialog
      // filter and as the forced suffix.
      String ext = ((Reader) plugin).getExtensions()[0];
      String[] allowedExt = new String[] { ext };
      Optional<File> selectedFile = Optional
            .ofNullable(
                  FileDialogs.chooseSaveFile(
                        in, guiFrame,
                        Messages.lookup("WizardCoverHandler.CHOOSEFILEGROUPNAME"),
                        allowedExt)
                  );
      // Appends the extension when the chosen name lacks it. With ext "cms", "site" becomes
      // "site.cms" and "site.txt" becomes "site.txt.cms". "site.CMS" is kept as it is, because the
      // comparison ignores case.
      if (selectedFile.isPresent()
            && !FilenameUtils.getExtension(selectedFile.get().getPath())
                  .equalsIgnoreCase(ext))
      {
         selectedFile = Optional
               .of(new File((selectedFile.get()).getPath() + "." + ext));
      }

      saveConnectionFile(content, selectedFile);

      if (selectedFile.isPresent())
      {
         filesModel.addFile(selectedFile.get());
      }
   }
   
   /**
    * Callers treat a false result as a cancel and skip saving. The help page is passed only when
    * the plugin returns one.
    */
   private static boolean editConnectionSettings(CmsPlugin plugin,
         List<PropertyDefinition> connectionSettings,
         PropertyContainerMemory c)
   {
      String title = String
            .format("%s connection settings", plugin.getCmsName());
      return ProjectEditors.instance().openPropertyEditor(c, title, Optional.empty(),
            Optional.empty(), connectionSettings,
            Optional.ofNullable(plugin.getCmsHelpPage()));
   }
   
   /**
    * An empty Optional writes nothing and reports nothing. Every write failure becomes an E04
    * report carrying the exception message, so callers never see an exception.
    */
   private static void saveConnectionFile(ConnectionFile.Content content,
         Optional<File> selectedFile)
   {
      try
      {
         if (selectedFile.isPresent()) 
            content.save(selectedFile.get());
      }
      catch (StreamWriteException e)
      {
         ErrorReporter.report(ErrorCode.E04, e.getMessage());
      }
      catch (DatabindException e)
      {
         ErrorReporter.report(ErrorCode.E04, e.getMessage());
      }
      catch (IOException e)
      {
         ErrorReporter.report(ErrorCode.E04, e.getMessage());
      }
   }
   
   /**
    * Only the first reader returned for the file is checked, so the result is empty if that reader
    * is not a CmsPlugin, even when a later one is. A file the factory rejects with
    * UnsupportedOperationException also gives an empty result.
    */
   public static Optional<CmsPlugin> findCmsPlugin(File file)
   {
      try
      {
         List<Reader> result = ReaderFactory.instance().getReaders(file);
         if (result.size() > 0 && (result.get(0) instanceof CmsPlugin))
         {
            return Optional.of((CmsPlugin) result.get(0));
         }
      }
      catch (UnsupportedOperationException e)
      {
         // unsupported file: no plugin
      }

      return Optional.empty();
   }
   
   /**
    * An unknown file type throws IllegalArgumentException instead of returning quietly. A file
    * that fails to load ends the import after loadConnectionContent has reported E10 with the file
    * name.
    */
   public static void importConnection(File file,
         PageFilesController filesModel)
   {
      CmsPlugin plugin = CmsConnectionHelper.findCmsPlugin(file).orElseThrow(
            () -> new IllegalArgumentException("Unsupported CMS file."));

      ConnectionFile.Content content =
            loadConnectionContent(file).orElse(null);

      if (content == null) return;

      PropertyContainerMemory c = new PropertyContainerMemory();
      List<PropertyDefinition> connectionSettings =
            plugin.getCmsConnectionProperties();
      // The stored values are copied in before editing, so the editor opens with the file's
      // current settings.
      content.to(c, connectionSettings);

      file.getParentFile();
      boolean ok = editConnectionSettings(plugin, connectionSettings, c);

      if (ok)
      {
         // The content is rebuilt from the edited container and overwrites the file it was loaded
         // from.
         content = ConnectionFile.Content.of(c, connectionSettings);
         saveConnectionFile(content, Optional.of(file));
      }
   }
   
   private static Optional<ConnectionFile.Content> loadConnectionContent(
         File file)
   {
      try
      {
         return Optional.of(ConnectionFile.Content.load(file));
      }
      catch (IOException e)
      {
         ErrorReporter.report(ErrorCode.E10, file.getName(), e.getMessage());
         return Optional.empty();
      }
   }
   
   /**
    * Yields each registered reader that is also a CmsPlugin. If listing the readers fails with
    * IOException, the stream is empty.
    */
   public static Stream<CmsPlugin> getCmsPlugins()
   {
      try
      {
         return ReaderSelector.getAllReaders().stream()
               .filter(reader -> reader instanceof CmsPlugin)
               .map(CmsPlugin.class::cast);
      }
      catch (IOException e)
      {
         return Stream.empty();
      }
   }
}

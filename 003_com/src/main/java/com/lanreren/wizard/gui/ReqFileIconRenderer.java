/*
 * Renders a table cell holding a requirement file as its label plus a composed icon. The base icon
 * comes from the file's CMS plugin, then from the system icon, then from a bundled document icon,
 * in that order. A 12x12 badge for the parsing mode is drawn into the bottom-right corner. The
 * badge is scaled into its own image before drawing, so the base icon keeps its native size; cells
 * whose value is not a ReqFile get no icon.
 */
package com.lanreren.wizard.gui;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.reader.common.api.CmsPlugin;
import com.lanreren.wizard.cover.CmsConnectionHelper;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Table cell renderer displaying the original file icon, with a small-scale
 * parsing mode badge.
 */
@NullMarked
class ReqFileIconRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(@Nullable JTable table, @Nullable Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The default renderer sets the text, colours and border for selection and focus; only the
        // icon is replaced below.
        JLabel label = (JLabel) super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);

        if (value instanceof ReqFile reqFile) {
            Image baseImage = null;
            // -1 marks that there is no base image yet; the later check treats any non-positive
            // size as unusable.
            int width = -1;
            int height = -1;

            // CMS file type icon
            Optional<?> optPlugin = CmsConnectionHelper.findCmsPlugin(reqFile.toFile());
            // When a CMS plugin matches the file, its icon takes precedence over the system icon.
            if (optPlugin.isPresent()) {
                Icon cmsIcon = ((CmsPlugin) optPlugin.get()).getCmsIcon();
                if (cmsIcon != null) {
                    baseImage = iconToImage(cmsIcon);
                    width = baseImage.getWidth(null);
                    height = baseImage.getHeight(null);
                }
            }

            // System icon for other file types
            if (baseImage == null && reqFile.exists()) {
                // Reached only when no CMS icon was found and the file exists on disk, since the
                // system icon lookup needs a real file.
                Icon sysIcon = FileSystemView.getFileSystemView().getSystemIcon(reqFile.toFile());
                if (sysIcon != null) {
                    baseImage = iconToImage(sysIcon);
                    width = baseImage.getWidth(null);
                    height = baseImage.getHeight(null);
                }
            }

            // Falls back to the bundled 16x16 document icon. Image.getWidth returns -1 while an
            // image's size is not yet known, so such an image also ends up here. Width and height
            // are then fixed at 16 rather than read from the image.
            if (baseImage == null || width <= 0 || height <= 0) {
                baseImage = Toolkit.getDefaultToolkit().getImage(
                        ReqFileIconRenderer.class.getResource(
                                "/icons/document-icon-16x16.png"));
                width = 16;
                height = 16;
            }

            // Small overlay badge indicating the parsing mode
            Image overlay = null;
            // Picks the badge for the parsing mode. NONE leaves overlay null, so the base icon is
            // drawn alone, and SYNTAX_FULL reuses the document icon as its badge.
            switch (reqFile.getParsingMode()) {
                case HEADING:
                    overlay = Toolkit.getDefaultToolkit().getImage(
                            ReqFileIconRenderer.class.getResource("/icons/heading-icon-16x16.png"));
                    break;
                case SYNTAX:
                    URL syntaxIconUrl = ReqFileIconRenderer.class.getResource("/icons/syntax-icon-16x16.png");
                    assert (syntaxIconUrl != null);
                    overlay = Toolkit.getDefaultToolkit().getImage(syntaxIconUrl);
                    break;
                case SYNTAX_FULL:
                    overlay = Toolkit.getDefaultToolkit().getImage(
                            ReqFileIconRenderer.class.getResource("/icons/document-icon-16x16.png"));
                    break;
                case AUTO:
                    overlay = Toolkit.getDefaultToolkit().getImage(
                            ReqFileIconRenderer.class.getResource("/icons/raw-icon-16x16.png"));
                    break;
                case DATABASE:
                    overlay = Toolkit.getDefaultToolkit().getImage(
                            ReqFileIconRenderer.class.getResource("/icons/database-icon-16x16.png"));
                    break;
                case NONE:
                    break;
                default:
                    assert false;
                    break;
            }

            // Composite overlay on base icon; only the small overlay is scaled.
            BufferedImage mixed = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics g = mixed.getGraphics();
            g.drawImage(baseImage, 0, 0, null);
            if (overlay != null) {
                int ovSize = 12;
                // These offsets place the badge flush with the bottom-right corner; for a 16x16
                // base, ox = oy = 16 - 12 = 4, so the badge covers pixels 4 to 15.
                int ox = width - ovSize;
                int oy = height - ovSize;
                // Pre-scale overlay to target size, then draw it 1:1 in the bottom-right corner
                Image ovSrc = overlay;
                int srcW = ovSrc.getWidth(null);
                int srcH = ovSrc.getHeight(null);
                BufferedImage ovScaled = new BufferedImage(ovSize, ovSize, BufferedImage.TYPE_INT_ARGB);
                Graphics2D ovG = ovScaled.createGraphics();
                ovG.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                // Scales the whole source rectangle into the 12x12 target with bilinear
                // interpolation; the result is then drawn unscaled onto the canvas.
                ovG.drawImage(ovSrc, 0, 0, ovSize, ovSize, 0, 0, srcW, srcH, null);
                ovG.dispose();
                g.drawImage(ovScaled, ox, oy, null);
            }
            g.dispose();

            label.setIcon(new ImageIcon(mixed));
        } else {
            label.setIcon(null);
        }

        return label;
    }

    /** Converts an Icon to an Image (ImageIcon or rendered icon). */
    private static Image iconToImage(Icon icon) {
        // An ImageIcon already holds an Image, which is returned directly.
        if (icon instanceof ImageIcon) {
            return Objects.requireNonNull(((ImageIcon) icon).getImage());
        }
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration();
        // Any other icon is painted into an image of its own size, compatible with the default
        // screen, with null passed as the component to paintIcon.
        BufferedImage img = gc.createCompatibleImage(w, h);
        Graphics2D g = img.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return img;
    }
}

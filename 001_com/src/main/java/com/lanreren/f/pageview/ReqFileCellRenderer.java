/*
 * Renders list cells for ReqFile values with a combined icon. The base icon is taken from a
 * matching CMS plugin; if there is none, the system icon is used when the file exists, and failing
 * both a bundled 16x16 document icon. A 12x12 badge for the file's parsing mode is then scaled
 * into the bottom-right corner. The label's text, colours and border come from
 * DefaultListCellRenderer, and only its icon is replaced. toImage turns any Icon into an Image so
 * that it can be drawn.
 */
package com.lanreren.f.pageview;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.reader.common.api.CmsPlugin;
import com.lanreren.ui.cms.CmsConnectionHelper;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Optional;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

class ReqFileCellRenderer extends DefaultListCellRenderer
{
	@Override
	public Component getListCellRendererComponent(JList<? extends Object> list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		// The list must hold only ReqFile values; any other type fails here with a
		// ClassCastException.
		ReqFile file = (ReqFile) value;

		// first, find an icon: check if any plugin claims to be able
		// to provide an icon...
		Image image = null;
		// The -1 values make the fallback below apply when no icon is found.
		int iconWidth = -1, iconHeight = -1;
		Optional<CmsPlugin> cmsPlugin = CmsConnectionHelper.findCmsPlugin(file.toFile());
		if (cmsPlugin.isPresent())
		{
			Icon icon = cmsPlugin.get().getCmsIcon();
			if (icon != null)
			{
				image = toImage(icon);
				// Image.getWidth returns -1 while the size is not yet known, and that also selects
				// the default icon below.
				iconWidth = image.getWidth(null);
				iconHeight = image.getHeight(null);
			}
		}
		// ...no, not a single plugin provides an icon, so let's ask for
		// the system icon
		if (image == null && file.exists())
		{
			Icon icon = FileSystemView.getFileSystemView().getSystemIcon(file.toFile());
			if (icon != null)
			{
				image = toImage(icon);
				iconWidth = image.getWidth(null);
				iconHeight = image.getHeight(null);
			}
		}
		// neither the CMS plugin nor the system provided a usable icon: we use
		// our default document icon
		if (image == null || iconWidth <= 0 || iconHeight <= 0)
		{
			image = Toolkit.getDefaultToolkit().getImage(
					ReqFileCellRenderer.class.getResource("/icons/document-icon-16x16.png"));
			// The size is fixed at 16 rather than read from the loaded image.
			iconHeight = iconWidth = 16;
		}

		// next, the icon of the parsing mode
		Image modeImage = null;
		// NONE and any unlisted mode leave modeImage null, so no badge is drawn; the default
		// branch's assert fails only when assertions are enabled.
		switch (file.getParsingMode())
		{
			case AUTO:
				modeImage = Toolkit.getDefaultToolkit().getImage(
						ReqFileCellRenderer.class.getResource("/icons/raw-icon-16x16.png"));
				break;

			case DATABASE:
				modeImage = Toolkit.getDefaultToolkit().getImage(
						ReqFileCellRenderer.class.getResource("/icons/database-icon-16x16.png"));
				break;

			case SYNTAX:
				URL resource = ReqFileCellRenderer.class.getResource("/icons/syntax-icon-16x16.png");
				assert (resource != null);
				modeImage = Toolkit.getDefaultToolkit().getImage(resource);
				break;

			case SYNTAX_FULL:
				modeImage = Toolkit.getDefaultToolkit().getImage(
						ReqFileCellRenderer.class.getResource("/icons/document-icon-16x16.png"));
				break;

			case HEADING:
				modeImage = Toolkit.getDefaultToolkit().getImage(
						ReqFileCellRenderer.class.getResource("/icons/heading-icon-16x16.png"));
				break;

			case NONE:
				break;

			default:
				assert (false);
				break;
		}

		// combine the two icons
		BufferedImage imageTmp = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = imageTmp.getGraphics();
		graphics.drawImage(image, 0, 0, null);
		if (modeImage != null)
		{
			final int imgWidth = 12;
			final int imgHeight = 12;
			Image scaledInstance = modeImage;
			int width = modeImage.getWidth(null);
			int height = scaledInstance.getHeight(null);
			BufferedImage resizedImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = resizedImage.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// The whole source image is squeezed into the 12x12 target with bilinear smoothing,
			// whatever its own size.
			g.drawImage(scaledInstance, 0, 0, imgWidth, imgHeight, 0, 0, width, height, null);
			g.dispose();

			// With a 16x16 base the badge is drawn at (4,4), so it covers the bottom-right 12x12;
			// with a 32x32 base it is drawn at (20,20).
			graphics.drawImage(resizedImage, iconWidth - imgWidth, iconHeight - imgHeight, null);
		}
		graphics.dispose();

		ImageIcon combinedIcon = new ImageIcon(imageTmp);

		// let the superclass render the result
		JLabel cellRenderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		cellRenderer.setIcon(combinedIcon);
		return cellRenderer;
	}

	private static Image toImage(Icon icon)
	{
		// An ImageIcon already wraps an Image, so it is returned without copying.
		if (icon instanceof ImageIcon)
		{
			return ((ImageIcon) icon).getImage();
		}

		// Any other Icon is painted at its own size onto an image created for the default screen's
		// configuration.
		int width = icon.getIconWidth();
		int height = icon.getIconHeight();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gd.getDefaultConfiguration();
		BufferedImage image = gc.createCompatibleImage(width, height);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return image;
	}
}

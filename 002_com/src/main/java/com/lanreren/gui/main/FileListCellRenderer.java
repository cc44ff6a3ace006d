/*
 * Shows each list entry, a ReqFile, as its name next to a composite icon built on every render
 * call. The base is the system icon when the file exists; otherwise, or when no usable size is
 * known, it is a bundled 16x16 document image. A 12x12 badge chosen by the file's parsing mode is
 * then drawn into the bottom-right corner of that base.
 */
package com.lanreren.gui.main;

import com.lanreren.data.inapi.ReqFile;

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

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

@SuppressWarnings("serial")
class FileListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index,	boolean isSelected, boolean cellHasFocus) {
		
		// Assumes every list element is a ReqFile: any other type throws ClassCastException here,
		// and a null element fails at f.exists().
		ReqFile f = (ReqFile) value;
		Image result = null;
		int w = 0, h = 0;
		
		if(f.exists()) {
			// adds a document or folder icon to the left of the file name 
			Icon icon = FileSystemView.getFileSystemView().getSystemIcon(f.toFile());
			if(icon != null) {
				if(icon instanceof ImageIcon) {
					result = ((ImageIcon) icon).getImage();
				} else {
				    // An Icon that is not an ImageIcon is painted into an off-screen image
				    // compatible with the default screen, so the code below handles a single Image
				    // type.
				    w = icon.getIconWidth();
				    h = icon.getIconHeight();
				    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
				    GraphicsDevice gd = ge.getDefaultScreenDevice();
				    GraphicsConfiguration gc = gd.getDefaultConfiguration();
				    BufferedImage image = gc.createCompatibleImage(w, h);
				    result = image;
				    Graphics2D g = image.createGraphics();
				    icon.paintIcon(null, g, 0, 0);
				    g.dispose();
				}
				// Sizes are read back from the image itself; AWT returns -1 while a size is not
				// yet known, and that sends the code to the fallback below.
				h = result.getHeight(null);
				w = result.getWidth(null);
			}
		}	
		
		// Also covers files that do not exist and files with no system icon. The size is forced to
		// 16x16 to match the bundled image.
		if(result == null || w <= 0 || h <= 0) {
			result = Toolkit.getDefaultToolkit().getImage(FileListCellRenderer.class.getResource("/icons/document-icon-16x16.png"));
			w = 16;
			h = 16;
		}
		
		Image badge = null;
		switch (f.getParsingMode()) {
		case AUTO:
			badge = Toolkit.getDefaultToolkit().getImage(FileListCellRenderer.class.getResource("/icons/raw-icon-16x16.png"));
			break;
		case DATABASE:
			badge = Toolkit.getDefaultToolkit().getImage(FileListCellRenderer.class.getResource("/icons/database-icon-16x16.png"));
			break;
		case HEADING:
			badge = Toolkit.getDefaultToolkit().getImage(FileListCellRenderer.class.getResource("/icons/heading-icon-16x16.png"));
			break;
		case SYNTAX:
			URL syntaxUrl = FileListCellRenderer.class.getResource("/icons/syntax-icon-16x16.png");
			assert syntaxUrl != null;
			badge = Toolkit.getDefaultToolkit().getImage(syntaxUrl);
			break;
		case SYNTAX_FULL:
			badge = Toolkit.getDefaultToolkit().getImage(FileListCellRenderer.class.getResource("/icons/document-icon-16x16.png"));
			break;
		case NONE: // no badge
			break;
		default:
			assert false;
			break;	
		}
		
		// The canvas takes the base icon's size, and ARGB keeps transparent pixels. For a 16x16
		// base, the 12x12 badge lands at (4,4) and covers most of the icon.
		BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = combined.getGraphics();
		g.drawImage( result, 0, 0, null );
		if(badge != null) {
			int bx = 12;
			int by = 12;
			int ow = badge.getWidth(null);
			int oh = badge.getHeight(null);

			BufferedImage shrinkedOverlay = new BufferedImage(bx, by, BufferedImage.TYPE_INT_ARGB);
			Graphics2D ovg = shrinkedOverlay.createGraphics();
			ovg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// Scales the whole badge, source rectangle (0,0)-(ow,oh), down to 12x12 with bilinear
			// interpolation to soften the shrink.
			ovg.drawImage(badge, 0, 0, bx, by, 0, 0, ow, oh, null);
			ovg.dispose();
			
			// Anchors the badge to the bottom-right corner: a 32x32 base puts it at (20,20).
			g.drawImage(shrinkedOverlay, w - bx, h - by, null);
		}
        g.dispose();
        
        ImageIcon icon = new ImageIcon(combined);

        // The superclass sets the text and the selection and focus colours; only the icon is
        // replaced afterwards.
        JLabel lab = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        lab.setIcon(icon);
        return lab;
	}
}

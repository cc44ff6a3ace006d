/*
 * Colours each slice of a pie chart by finding the first REQSTATUS whose title appears within the
 * slice key's text, and uses that status's colour value. Slices that match no status are drawn
 * gray, and charts that are not pie plots are left as they are.
 */
package com.lanreren.report.pdf;

import com.lanreren.data.outapi.REQSTATUS;

import java.awt.Color;

import net.sf.jasperreports.engine.JRChart;
import net.sf.jasperreports.engine.JRChartCustomizer;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.data.general.PieDataset;

public class ReportPdfPieColors implements JRChartCustomizer {
	@Override
	public final void customize(JFreeChart jFreeChart, JRChart jrChart) {
		Plot plot = jFreeChart.getPlot();
        if (!(plot instanceof PiePlot)) return;
        
        PiePlot piePlot = (PiePlot) plot;
        PieDataset ds = piePlot.getDataset();
		for (int i = 0; i < ds.getItemCount(); i++) {
			Comparable<?> key = ds.getKey(i);
			boolean ko = true;
			// The order of REQSTATUS.list() decides the colour when one status title is contained
			// in another, because the loop stops at the first match.
			for (REQSTATUS s : REQSTATUS.list()) {
				if (key.toString().contains(s.title())) {
					piePlot.setSectionPaint(key, new Color(s.color()));
					ko = false;
					break;
				}
			}
			if (ko) piePlot.setSectionPaint(key, Color.GRAY);
		}
	}
}

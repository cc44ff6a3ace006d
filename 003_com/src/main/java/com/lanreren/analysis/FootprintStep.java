/*
 * Computes a requirement's footprint from its title, the footprint form of its slice text and the
 * images in that slice, and stores the result in the computed data.
 */
package com.lanreren.analysis;

import com.lanreren.app.RequirementPrint;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.p1read.ImageExtractor;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.DocSliceProjection;
import com.lanreren.reader.common.api.DocSliceToTextWithForm;

import java.io.IOException;
import java.util.Objects;

final class FootprintStep implements ComputationStep, DocSliceProjection<String> {

	public static void apply(Requirement req, ReqComputedMutable computed) {
		try {
			String title = req.getTitle();
			// A requirement without a slice fails here with a NullPointerException.
			DocSlice slice = Objects.requireNonNull(req.getSlice());
			RequirementPrint test = new RequirementPrint(title,
					DocSliceToTextWithForm.ofForFootprint(slice),
					ImageExtractor.extractImages(slice));
			computed.setFootPrint(test.getPrint());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

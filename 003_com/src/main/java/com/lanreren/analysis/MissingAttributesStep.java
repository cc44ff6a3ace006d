/*
 * Finds, for each requirement, which attributes are missing and stores their names in the computed
 * data. The constructor keeps two kinds of attribute. Those with an extra pattern apply only to
 * requirements whose ID matches the pattern. Disabled attributes that are not YESNO must hold a
 * non-blank value when their tag is present.
 */
package com.lanreren.analysis;

import com.lanreren.app.serial.RequirementAttributeImpl;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.shared.RequirementAttribute;
import com.lanreren.util.helpers.StringHelper;
import com.lanreren.util.pattern.MatcherFactory;
import com.lanreren.util.pattern.TextMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
final class MissingAttributesStep implements ComputationStep {
	
	
	private List<RequirementAttributeImpl> attributes = new ArrayList<>();
	private Map<String, TextMatcher> matchers = new HashMap<>();

	MissingAttributesStep(List<@NonNull RequirementAttributeImpl> attributes, boolean fIsUserRegEx) {
		for(var a:attributes) {
			if(!a.getExtra().isEmpty()) {
				var m = MatcherFactory.create(a.getExtra(), fIsUserRegEx);
				// A pattern that cannot be built stops construction with an
				// IllegalArgumentException that carries the matcher factory's last error.
				matchers.put(a.getName(), m.orElseThrow(() -> new IllegalArgumentException(MatcherFactory.getLastError())));
				this.attributes.add(a);
			}
			else {
				if(!a.isEnabled() && a.getType() != RequirementAttribute.TYPE.YESNO)
					this.attributes.add(a);
			}
		}
	}

	public final void apply(@Nullable Requirement req, @Nullable ReqComputedMutable computed) {
		List<String> empty = new ArrayList<>();
		// A null requirement, a requirement without a statement and a deleted requirement all get
		// an empty list.
		if(req != null && req.hasStatement() && !req.isDeleted()) {
			for (var a : attributes) {
				// An absent tag counts as missing only for a pattern attribute whose pattern
				// matches the requirement ID; a disabled attribute with no pattern is not reported
				// when its tag is absent.
				if(!req.getTags().contains(a.getName())) {
					TextMatcher m = this.matchers.get(a.getName());
					if(m != null && m.matches(req.getID()))
						empty.add(a.getName());
				}
				else {
					// When the tag is present, it is reported only if the attribute is disabled,
					// is not YESNO and has a blank value, so enabled pattern attributes are never
					// reported here.
					if(!a.isEnabled() && a.getType() != RequirementAttribute.TYPE.YESNO && StringHelper.isBlank(req.getTagByID(a.getName())))
						empty.add(a.getName());
				}
			}
		}
		if(computed != null)			
			computed.setMissingAttributes(empty);
	}

}

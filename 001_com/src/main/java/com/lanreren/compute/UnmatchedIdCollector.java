/*
 * Collects the ids of requirements that no id rule accepts and reports them together as one error.
 * checkRequirement is called once per requirement and appends to a shared list. reportUnmatched is
 * then called afterwards and throws E36 with the project regex source and the joined ids if the
 * list has any entries.
 */
package com.lanreren.compute;

import com.lanreren.app.IdMatcher;
import com.lanreren.app.ReqProject;
import com.lanreren.app.ReqRegex;
import com.lanreren.app.RequirementIdGenerator;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

final class UnmatchedIdCollector implements    ComputeStep
{
	private ReqRegex projectScope;
	private IdMatcher patternIdFilter;
	private RequirementIdGenerator reservedIdFilter;
	
	/**
	 * Keeps checking order and duplicates: an id checked twice is listed twice.
	 */
	private ArrayList<String> unmatchedIds = new ArrayList<String>();


	
	UnmatchedIdCollector(ReqProject project)
	{
		this.projectScope = new ReqRegex(project);
		this.patternIdFilter = new IdMatcher();
		this.reservedIdFilter = new RequirementIdGenerator();
	}
	
	final public void  checkRequirement(final com.lanreren.data.outapi.Requirement req)
	{
		String candidate = req.getID();
		// An id is kept only when the project regex, the id matcher and the generator's validity
		// check all reject it.
		if (!projectScope.matches(candidate) && !patternIdFilter.matches(candidate))
		{
			if(!reservedIdFilter.isValidId(candidate))
			{
				unmatchedIds.add(candidate);
			}
		}
	}
	public final void reportUnmatched() throws AppException
	{
		// Only the first 15 unmatched ids are listed in the error
		if(unmatchedIds.size() > 15)
		{
			// For example, 20 unmatched ids list the ids at indices 0 to 14, followed by "...".
			throw new AppException(ErrorCode.E36, projectScope.getRegexSource(), StringUtils.join(unmatchedIds,	"', '", 0, 15)+"...");
		}
		else if(unmatchedIds.size() > 0)
		{
			throw new AppException(ErrorCode.E36, projectScope.getRegexSource(), StringUtils.join(unmatchedIds,	"', '"));
		}
	}
}

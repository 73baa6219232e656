/*
 * Turns database column and table model elements into simple completion proposals. All proposals
 * in one call share the same offsets, and each carries its insertion text and its source element.
 * Both converters get that text from getReplacementString, which wraps, delimits or keeps the
 * element's smart name, and they drop any element whose name is null. convertElements also splits
 * a resolved element with several resolutions into one proposal per resolution.
 */
package com.lanronia.talon.core.sqlassist.completion.predictors;

import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.ETSimpleCompletion;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionOffsets;
import com.lanronia.talon.core.sqlassist.models.IETDatabaseObject;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PredictorUtil 
{
	private PredictorUtil()
	{
	}

	/**
	 * Passes null for useAliasIfAvailable, so each column keeps the alias setting it already has.
	 */
	public static List<IETCompletionElement> convertColumns(Collection<ETDatabaseColumnElement> fromElements, IETCompletionOffsets offsets, ETModelUtil util)
	{
		return convertColumns(fromElements, offsets, null, util);
	}
	
	/**
	 * A null useAliasIfAvailable leaves each column's alias setting as it is. A non-null value overwrites
	 * that setting on the passed-in elements themselves. Columns whose replacement text is null
	 * are dropped, so the result can be shorter than the input.
	 */
	public static List<IETCompletionElement> convertColumns(Collection<ETDatabaseColumnElement> fromElements, IETCompletionOffsets offsets, Boolean useAliasIfAvailable, ETModelUtil util)
	{
		// Sized to the input count as an upper bound; dropped columns leave it shorter.
		List<IETCompletionElement> completions = new ArrayList<IETCompletionElement>(
				fromElements.size());

		for (ETDatabaseColumnElement element : fromElements)
		{
			if (useAliasIfAvailable != null) // null indicates the caller wants to leave this setting alone
			{
				element.setUseAliasIfAvailable(useAliasIfAvailable);
			}

			String completion = getReplacementString(element, util);
			if (completion != null)
				completions.add(new ETSimpleCompletion(
						completion, offsets, element));
		}

		return completions;

	}
	
	public static List<IETCompletionElement> convertElements(Collection<ETDatabaseElement> fromElements, IETCompletionOffsets offsets, ETModelUtil util)
	{
		List<IETCompletionElement> completions = new ArrayList<IETCompletionElement>(
				fromElements.size());

		for (ETDatabaseElement element : fromElements)
		{
			// Only a resolved element that is neither a CTE nor a nested table and has two or more
			// resolutions goes to the else branch. For example, one with 3 resolutions yields up
			// to 3 proposals, while one with a single resolution yields one proposal built from
			// the element itself.
			if(element.isCommonTableExpression() || element.isNestedTable() || ! element.isResolved() || element.getResolutions().length <= 1)  // don't break up nested tables and CTEs
			{
				String completion = getReplacementString(element, util);
				if (completion != null)
					completions.add(new ETSimpleCompletion(
							completion, offsets, element));
			}
			else
			{
				// The resolution objects are changed in place by the setters below, so the caller
				// sees the new alias values on them afterwards.
				ETDatabaseElement[] resolutions = element.getResolutions();
				
				for(ETDatabaseElement resolution : resolutions)
				{
					// every resolution takes over the alias settings of the element it came from
					resolution.setAlias(element.getAlias());
					resolution.setUseAliasIfAvailable(element.canAliasBeUsed());

					String completion = getReplacementString(resolution, util);
					if (completion != null)
						completions.add(new ETSimpleCompletion(
								completion, offsets, resolution));
				}
			}
		}

		return completions;
	}

	/**
	 * A null smart name returns null, which both converters take as "skip this element". A name
	 * with table or alias delimiters is always wrapped in the delimiters; otherwise the
	 * delimit-or-keep decision below applies.
	 */
	private static String getReplacementString(IETDatabaseObject element, ETModelUtil util)
	{
		String replacement = null;
		
		String target = element.getSmartName();
		
		if(target == null)
			replacement = null;
		else
		{
			if(element.hasTableOrAliasDelimiters())
			{
				replacement = quoteIdentifier(target, util);
			}
			else
			{
				// In this branch hasTableOrAliasDelimiters is already false, so the rule comes
				// down to this: when the alias cannot be used, delimit if needed, unless the
				// element is exactly ETDatabaseElement and a CTE. Subclasses fail the exact class
				// check and are delimited.
				if(! element.canAliasBeUsed() && (element.hasTableOrAliasDelimiters() || element.getClass() != ETDatabaseElement.class || ! ((ETDatabaseElement) element).isCommonTableExpression()))
					replacement = util.delimitIfNecessary(target);
				else
					replacement = target;
			}
		}
		
		return replacement;
	}
	
	/**
	 * Adds the left and right delimiters without looking at the identifier's content. If both
	 * delimiters were double quotes, Orders would become "Orders".
	 */
	private static String quoteIdentifier(String identifier, ETModelUtil util)
	{
		StringBuilder builder = new StringBuilder();

		builder.append(util.getLeftDelimiter());
		builder.append(identifier);
		builder.append(util.getRightDelimiter());

		return builder.toString();
	}
}

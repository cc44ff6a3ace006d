/*
 * Receives one callback per distinct activated rule, with count and workaround.
 */
package com.lanreren.report.excel;

@FunctionalInterface
public interface RuleRegistrar {
	public void register(String category, int count, String message, String workaround);
}

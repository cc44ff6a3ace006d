package com.lanreren.rest;

/**
 * Count of the requirements of one status (REST answer).
 */
@SuppressWarnings("unused")
class CoverageStatusInfo {
	int count;
	String id;
	String name;
}

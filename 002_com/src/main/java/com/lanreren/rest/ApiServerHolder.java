package com.lanreren.rest;

final class ApiServerHolder {
	static final ApiServer INSTANCE = new ApiServer();
}

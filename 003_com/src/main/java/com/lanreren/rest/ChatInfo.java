/*
 * Defines the Gson-mapped JSON shapes for a chat exchange: a Request carries a message, a
 * general-knowledge flag and prior Message history, and a Response returns an answer with
 * References, a Usage report and an output revision. CompactRequest sends history, and
 * CompactResponse returns a summary with the same usage and revision fields.
 */
package com.lanreren.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

final class ChatInfo {

	/**
	 * Private so the class serves only as a namespace for the nested types.
	 */
	private ChatInfo() {
	}

	static final class Request {

		@SerializedName("message")

		String message;

		@SerializedName("allowGeneralKnowledge")

		boolean allowGeneralKnowledge;

		/**
		 * Starts as an empty list, so a request built in code needs no separate history setup.
		 */
		@SerializedName("history")

		ArrayList<Message> history = new ArrayList<>();

	}

	static final class CompactRequest {

		@SerializedName("history")

		ArrayList<Message> history = new ArrayList<>();

	}

	static final class Message {

		@SerializedName("role")

		String role;

		@SerializedName("content")

		String content;

		@SerializedName("outputRevision")

		long outputRevision;

		@SerializedName("references")

		ArrayList<Reference> references = new ArrayList<>();

	}

	static final class Response {

		@SerializedName("answer")

		String answer;

		@SerializedName("references")

		ArrayList<Reference> references = new ArrayList<>();

		@SerializedName("contextUsage")

		Usage contextUsage;

		@SerializedName("outputRevision")

		long outputRevision;

	}

	static final class CompactResponse {

		@SerializedName("summary")

		String summary;

		@SerializedName("contextUsage")

		Usage contextUsage;

		@SerializedName("outputRevision")

		long outputRevision;

	}

	static final class Reference {

		@SerializedName("requirementId")

		String requirementId;

		@SerializedName("fileId")

		String fileId;

		@SerializedName("level")

		String level;

		@SerializedName("available")

		boolean available;

	}

	static final class Usage {

		@SerializedName("promptTokens")

		int promptTokens;

		@SerializedName("maximumPromptTokens")

		int maximumPromptTokens;

		@SerializedName("conversationPercent")

		int conversationPercent;

		@SerializedName("compactionRequired")

		boolean compactionRequired;

	}

}

/*
 * Serves a local HTTP JSON API, built on Spark, over a requirements project and its computed
 * output. start scans ports 9490 to 9499 on the loopback address, installs CORS handling and
 * registers every route under /lanreren/v3.0/. All handlers are static and read state from the one
 * shared instance: project is set by start, output by setOutput, and computeAction runs on PUT
 * out/computation. Until setOutput receives a non-null output, most output routes answer 406, and
 * out/computation answers with all-zero values. start must therefore run before any request
 * arrives.
 */
package com.lanreren.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;
import com.lanreren.core.Application;
import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.StandardTags;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.highlight.RequirementHighlighter;
import com.lanreren.util.helpers.LambdaCounter;
import com.lanreren.util.regex.MatcherFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import spark.Request;
import spark.Response;
import spark.Spark;

public final class ApiServer {
	/**
	 * Returns the shared instance whose fields every static handler below reads.
	 */
	public static ApiServer getInstance() {
		return ApiServerHolder.INSTANCE;
	}
	
	/**
	 * Set in start and read without a null check by the project, tag, path, highlight and check
	 * routes.
	 */
	private ReqProject project;
	/**
	 * Stays null until setOutput is called, and handlers branch on that null.
	 */
	private Output output;
	private Runnable computeAction;
	/**
	 * Holds 0 before start and -1 after a failed scan, and getAddress reports "Failed" for both.
	 */
	private int port;

	ApiServer() {
	}
	
	/**
	 * Worked scan: if ports 9490 and 9491 are taken, isPortFree fails twice and the loop stops at
	 * 9492. If all ten are taken, the loop ends at 9500, error E31 is shown and port becomes -1.
	 * The method then returns normally with no routes registered, even though it declares
	 * AppException.
	 */
	final public void start(ReqProject in, Runnable computeAction) throws AppException {
		// Spark takes address and port only before its first route is mapped, so both are set
		// ahead of the registrations below.
		Spark.ipAddress("127.0.0.1");
		
		this.computeAction = computeAction;
		port = 9490;
		while (port <= 9499) {
			if (isPortFree(port)) break;
			port++;
		}
		if (port > 9499) {
			ErrorReporter.showError(ErrorCode.E31);
			port = -1;
			return;
		}
		
		Spark.port(port);
		// Answers browser preflight requests by echoing the requested headers and methods, so
		// every header and method asked for is allowed.
		Spark.options("/*",
				(request, response) -> {

					String header = request.headers("Access-Control-Request-Headers");
					if (header != null) response.header("Access-Control-Allow-Headers", header);

					header = request.headers("Access-Control-Request-Method");
					if (header != null) response.header("Access-Control-Allow-Methods", header);

					return "OK";
				});
		Spark.before((request, response) -> {
					// only pages served from this machine may read the answers
					String origin = request.headers("Origin");
					if (origin != null && origin.matches("https?://(localhost|127\\.0\\.0\\.1)(:\\d+)?"))
						response.header("Access-Control-Allow-Origin", origin);
				});

		final String VERSION = "/lanreren/v3.0/";
		// Assigned before the routes are mapped, so no handler can see a null project from this
		// start.
		project = in;
		Spark.get(VERSION + "application",                 ApiServer::getApplication);
		Spark.get(VERSION + "projectPath",                 ApiServer::getProjectPath);
		Spark.get(VERSION + "in/statement/tags",           ApiServer::getStatementTags);
		Spark.get(VERSION + "in/coverage/tags",            ApiServer::getCoverageTags);
		Spark.get(VERSION + "in/project",                  ApiServer::getProject);
		Spark.get(VERSION + "out/computation",             ApiServer::getComputation);
		Spark.put(VERSION + "out/computation",             ApiServer::putComputation);
		Spark.get(VERSION + "out/requirements/:id",        ApiServer::getRequirement);
		Spark.get(VERSION + "out/requirements/:id/highlight", ApiServer::getHighlight);
		Spark.get(VERSION + "out/requirements",            ApiServer::getRequirements);
		// Does not clash with GET out/requirements/:id, since routes differ by HTTP method.
		Spark.post(VERSION + "out/requirements/check",     ApiServer::checkRequirement);
	}
	
	final public String getAddress() {
		if (port > 0) {
			return String.format("%s:%d API %s", "127.0.0.1", port, "lanreren/v3.0");
			
		} else return "Failed";
	}
	
	/**
	 * Answers 406 without output, 204 for an unknown id, and otherwise 200 with the requirement as
	 * JSON. The id is URL-decoded first, so an id containing a space can be requested as %20.
	 */
	private static Object getRequirement(Request req, Response res) throws UnsupportedEncodingException {
		if (ApiServerHolder.INSTANCE.output == null) {
			res.status(406);
			return "";
		}
		
		String encoded = req.params("id");
		String id = URLDecoder.decode(encoded, StandardCharsets.UTF_8.name());
		Requirement r = ApiServerHolder.INSTANCE.output.getRequirementByID(id);
		if (r == null) {
			res.status(204);
			return "";
		}
		RequirementInfo ri = new RequirementInfo();
		ri.text = r.getText();
		ri.title = r.getTitle();
		String fileName = r.getComputed().getFirstStatementFilePath();
		// Keeps only the last path element, e.g. /docs/spec.txt becomes spec.txt.
		if (fileName == null) ri.file = ""; else ri.file = new File(fileName).getName();
		ri.id = id;
		ri.version = r.getVersionOrPrint();
		
		final GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.create();
        String response = gson.toJson(ri);
        
        res.type("application/json");
		res.status(200);
		return response;
	}
	
	/**
	 * Always answers 200. When there is no output yet, every field is zero or empty.
	 */
	private static Object getComputation(Request request, Response response) {
		ComputationInfo res = new ComputationInfo();
		
		if (ApiServerHolder.INSTANCE.output == null) {
			res.isComputed = false;
			res.progress = 0;
			res.requirementCount = 0;
			res.requirementErrorCount = 0;
			res.coverageRate = 0;
			res.managementRate = 0;
			res.computationTime = "";
			res.statistics = new ArrayList<>();
		} else {
			com.lanreren.data.outapi.ComputationInfo ci = ApiServerHolder.INSTANCE.output.getComputationInfo();

			// While progress is below 100, both requirement counts are reported as 0 and
			// isComputed stays false.
			if (ci.getComputationProgress() < 100) {
				res.isComputed = false;
				res.requirementCount = 0;
				res.requirementErrorCount = 0;
			} else {
				res.isComputed = true;
				res.requirementCount = ci.getRequirementCount();
				res.requirementErrorCount = ci.getRequirementErrorCount();
			}
			res.progress = ci.getComputationProgress();
			// Converts fractions to whole percent by truncation, e.g. 0.876 becomes 87. Zero or
			// negative rates become 0.
			res.coverageRate = ci.getCoverageRate() > 0 ? (int) (ci.getCoverageRate() * 100) : 0;
			res.managementRate = ci.getManagementRate() > 0 ? (int) (ci.getManagementRate() * 100) : 0;
			
			LocalDateTime datetime = ci.getComputationTime();
			if (datetime != null) {
				res.computationTime = datetime.format(DateTimeFormatter.ofPattern("hh:mm:ss"));
			} else res.computationTime = "-";
			res.statistics = new ArrayList<>();
	
			// The ALL entry comes first, followed by one entry for each status with a positive
			// count. Statuses with zero requirements are left out.
			if (ci.getRequirementCount() > 0) {
				CoverageStatusInfo csi = new CoverageStatusInfo();
				csi.count = ci.getRequirementCount();
				csi.id =  "ALL";
				csi.name = "All";
				res.statistics.add(csi);
			}
			
			for (REQSTATUS s : REQSTATUS.list()) {
				int state = ci.getRequirementCount(s);
				if (state > 0) {
					CoverageStatusInfo csi = new CoverageStatusInfo();
					csi.count = state;
					csi.id = s.name();
					csi.name = s.title();
					res.statistics.add(csi);
				}
			}
			
			
		}
		final GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.create();
        String resBody = gson.toJson(res);
		
        response.type("application/json");
		response.status(200);
        return resBody;
	}

	/**
	 * With an empty term, the requirement is highlighted with no query. Otherwise the query is
	 * built from the same parameters as the list route. Any exception becomes a 400 whose body is
	 * the exception message.
	 */
	private static Object getHighlight(Request request, Response response) {
		try {
			String result;
			
			if (ApiServerHolder.INSTANCE.output == null) {
				response.status(406);
				return "";
			}
			
			String encoded = request.params("id");
			String id = URLDecoder.decode(encoded, StandardCharsets.UTF_8.name());
			Requirement r = ApiServerHolder.INSTANCE.output.getRequirementByID(id);
			if (r == null) {
				response.status(204);
				return "";
			}
			
			String term = request.queryParams("term");
			if (term.isEmpty()) {
				result = RequirementHighlighter.highlight(ApiServerHolder.INSTANCE.project, ApiServerHolder.INSTANCE.output, null, r);
			} else {
				Object queryObj = buildQuery(request);
				if (queryObj == null) {
					response.status(406);
					return "";
				}
				
				result = RequirementHighlighter.highlight(ApiServerHolder.INSTANCE.project, ApiServerHolder.INSTANCE.output, queryObj, r);
			}
			if (result == null) {
				response.status(204);
				return "";
			}
			
			response.status(200);
			return result;
			
		} catch (Exception e) {
			response.status(400);
			return e.getLocalizedMessage();
		}
	}

	/**
	 * Streams matching requirements into a JSON array of id and disp pairs. Requirements marked
	 * filtered are skipped.
	 */
	private static Object getRequirements(Request request, Response response) {
		if (ApiServerHolder.INSTANCE.output == null) {
			response.status(406);
			return "";
		}
		
		try {
			Object queryObj = buildQuery(request);
			if (queryObj == null) {
				response.status(406);
				return "";
			}
			
			StringWriter writer = new StringWriter();
			JsonWriter jsonWriter = new JsonWriter(writer);
			jsonWriter.beginArray();
			
			LambdaCounter counter = new LambdaCounter(); 
			// The callback cannot throw IOException, so write failures are counted instead. Any
			// failure turns the whole answer into 500 with "[]".
			ApiServerHolder.INSTANCE.output.search(queryObj, id -> {
				try {
					Requirement r = ApiServerHolder.INSTANCE.output.getRequirementByID(id);
					if (!r.getComputed().isFiltered()) {
						jsonWriter.beginObject();
						jsonWriter.name("id").value(id);
						String title = r.getTitle();
						if (title.length() > 0) {
							// abbreviate caps the title at 80 characters including the ellipsis,
							// e.g. a 100-character title becomes 77 characters plus "...".
							String disp = String.format("%s %s", id, StringUtils.abbreviate(title, 80));
							jsonWriter.name("disp").value(disp);
						} else {
							jsonWriter.name("disp").value(id);
						}
						jsonWriter.endObject();
					}
				} catch (IOException e) {
					counter.inc();
				}
			});

			jsonWriter.endArray();
			jsonWriter.close();	
			
			if (counter.value() > 0) {
				response.status(500);
				return "[]";
			}
			// "[]" means no requirement matched
			if (writer.getBuffer().length() == 2) {
				response.status(204);
			} else {
				response.status(200);
			}
			
			return writer.toString();
			
		} catch (Exception e) {
			response.status(400);
			return e.getLocalizedMessage();
		}
	}

	/**
	 * Maps statusFilter ALL to null, so no status filter is applied. A null result from
	 * buildQueryObject makes the callers answer 406.
	 */
	private static Object buildQuery(Request request) {
		String term = request.queryParams("term");
		boolean exact = isExact(request.queryParams("exact"));
		String status = request.queryParams("statusFilter");
		if ("ALL".equals(status)) status = null;

		Object queryObj = ApiServerHolder.INSTANCE.output.buildQueryObject(term, exact, status);
		return queryObj;
	}

	/**
	 * Reads only the second character, so "true" yields true, while "false" or a missing value
	 * yields false.
	 */
	private static boolean isExact(String exact) {
		if (exact == null) return false;
		if (exact.charAt(1) == 'r') return true;
		return false;
	}

	private static Object getApplication(Request request, Response response) {
		AppInfo ai = new AppInfo();
		ai.appVersion = Application.getVersion();
		
		final GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.create();
        String resBody = gson.toJson(ai);
        
        response.type("application/json");
		response.status(200);
        return resBody;
	}

	/**
	 * Copies two boolean project options into the JSON reply.
	 */
	private static Object getProject(Request request, Response response) {
		ProjectInfo pi = new ProjectInfo();
		pi.hasTitle = ApiServerHolder.INSTANCE.project.getBooleanProperty(ProjectProperties.OPTION_NOTITLE);
		pi.isTitleOnNextLine = ApiServerHolder.INSTANCE.project.getBooleanProperty(ProjectProperties.OPTION_TITLENEXTLINE);
		
		final GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.create();
        String resBody = gson.toJson(pi);
        
        response.type("application/json");
		response.status(200);
        return resBody;
	}

	/**
	 * Always answers 200 as plain text, with an empty body when the project has no file.
	 */
	private static Object getProjectPath(Request request, Response response) {
		response.type("text/plain");
		
		File f = ApiServerHolder.INSTANCE.project.getFile();
		if (f == null) {
			response.status(200);
			return "";
		} else {
			response.status(200);
			return f.toString();
		}
	}

	/**
	 * The tag visitor is called once for each priority tag. A null end value is sent as an empty
	 * string, and isArchive and visitor are not copied.
	 */
	private static Object getStatementTags(Request request, Response response) {
		ArrayList<TagInfo> tagsInfoList = new ArrayList<>();
		StandardTags.acceptPriorityTags(ApiServerHolder.INSTANCE.project, (name, description, type, value, valueSolved, valueEndRaw, validArguments, isCustom, isArchive, visitor) -> {
			TagInfo tag = new TagInfo();
			tag.name = name;
			tag.description = description;
			tag.type = type.name();
			tag.value = value;
			tag.valueSolved = valueSolved;
			tag.valueEnd = (valueEndRaw == null) ? "" : valueEndRaw ;
			tag.validArguments = validArguments;
			tag.isCustom = isCustom;
			tagsInfoList.add(tag);
		});
		
		final GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.create();
        String resBody = gson.toJson(tagsInfoList);
        
        response.type("application/json");
		response.status(200);
        return resBody;
	}

	/**
	 * Same mapping as getStatementTags, but fed by the coverage tags.
	 */
	private static Object getCoverageTags(Request request, Response response) {
		ArrayList<TagInfo> tagsInfoList = new ArrayList<>();
		StandardTags.acceptCoverageTags(ApiServerHolder.INSTANCE.project, (name, description, type, value, valueSolved, valueEndRaw, validArguments, isCustom, isArchive, visitor) -> {
			TagInfo tag = new TagInfo();
			tag.name = name;
			tag.description = description;
			tag.type = type.name();
			tag.value = value;
			tag.valueSolved = valueSolved;
			tag.valueEnd = (valueEndRaw == null) ? "" : valueEndRaw;
			tag.validArguments = validArguments;
			tag.isCustom = isCustom;
			tagsInfoList.add(tag);
		});
		
		final GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.create();
        String resBody = gson.toJson(tagsInfoList);
        
        response.type("application/json");
		response.status(200);
        return resBody;
	}

	/**
	 * Probes the port by binding a throwaway socket on localhost. Any exception, whether the port
	 * is in use or the name fails to resolve, counts as not free.
	 */
	private static boolean isPortFree(int port) {
		try (ServerSocket socket = new ServerSocket()) {
			socket.setReuseAddress(true);
			InetAddress inetAddress = InetAddress.getByName("localhost");
			SocketAddress serverAddress = new InetSocketAddress(inetAddress, port);
			socket.bind(serverAddress, 1);
			socket.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Once a non-null output is set, the output routes stop answering 406.
	 */
	final public void setOutput(Output out) {
		output = out;
	}

	/**
	 * Parses the body as JSON and checks its id against the project's REQ_PREFIX mask. A non-empty
	 * validation message is returned with status 400.
	 */
	private static Object checkRequirement(Request request, Response response) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		
		RequirementInfo ri = gson.fromJson(request.body(), RequirementInfo.class);
		String mask = ApiServerHolder.INSTANCE.project.getStringProperty(ProjectProperties.REQ_PREFIX);
		String msg = MatcherFactory.validateMatch(mask, ri.id, ApiServerHolder.INSTANCE.project.getBooleanProperty(ProjectProperties.OPTION_ADVREGEXP));
		if (!msg.isEmpty()) {
			response.status(400);
			return msg;
		}
		
		response.status(200);
		return "";
	}

	/**
	 * While a computation is below 100 percent, answers 200 without starting another. The progress
	 * check holds the output's monitor.
	 */
	private static Object putComputation(Request request, Response response) {
		if (ApiServerHolder.INSTANCE.output != null) {
			synchronized (ApiServerHolder.INSTANCE.output) {
				try {
					if (ApiServerHolder.INSTANCE.output.getComputationInfo().getComputationProgress() < 100) {
						response.status(200);
						return "";
					}
				} catch (Exception e) {
					// ignored: the computation is started below
				}
			}
		}
		// Runs on the request thread, so the reply is sent only after computeAction returns.
		ApiServerHolder.INSTANCE.computeAction.run();
		response.status(200);
		return "";
	}
}

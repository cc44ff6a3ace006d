package com.lanreren.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;
import com.lanreren.app.ProjectTagSetup;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.app.TagAcceptor;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.html.HtmlReportWriter;
import com.lanreren.ui.cms.CoverWizardHandler;
import com.lanreren.util.matchers.MatcherFactory;
import com.lanreren.util.helpers.LambdaCounter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import spark.Filter;
import spark.Request;
import spark.Response;
import spark.Spark;

/**
 * Builds and runs the REST server, singleton-instance.
 */
public final class RestServer {

	/**
	 * Task that PUT out/computation runs on the request thread; start fills it from the wizard
	 * handler.
	 */
	private Runnable computeTask;

	/**
	 * Port chosen by start, or -1 when every port in the range was taken; it stays 0 until start
	 * runs, and describe treats any value of 0 or below as failure.
	 */
	private int port;
	/**
	 * Stays null until setOutput is called, and every handler that reads it checks for null first.
	 */
	private Output output;
	private ReqProject project;

	/**
	 * Package-private, so code outside this package gets the server only through getInstance.
	 */
	RestServer() {
	}

	/**
	 * Returns the INSTANCE held by ApiServerHolder, so every caller and every route handler works
	 * on the same fields.
	 */
	public static RestServer getInstance() {
		return ApiServerHolder.INSTANCE;
	}

	public final void start(ReqProject project, CoverWizardHandler coverWizard) throws AppException {
		Spark.ipAddress("127.0.0.1");
		this.computeTask = coverWizard;
		var isStarted = false;
		// Tries ten ports in order and keeps the first one that binds; if none is free the loop
		// ends with port at 9500, which the next step replaces with -1.
		for (port = 9490; port <= 9499; port++) {
			if (isPortFree(port)) {
				isStarted = true;
				break;
			}
		}
		if (isStarted == false) {
			ErrorReporter.report(ErrorCode.E31);
			port = -1;
			// Returning here registers no routes and leaves project unset.
			return;
		}

		Spark.port(port);

		// enable CORS
		Spark.options("/*", (request, response) -> {
			String accessControlRequestHeaders = request.headers("Access-Control-Request-Headers");
			if (accessControlRequestHeaders != null) {
				response.header("Access-Control-Allow-Headers", accessControlRequestHeaders);
			}

			String accessControlRequestMethod = request.headers("Access-Control-Request-Method");
			if (accessControlRequestMethod != null) {
				response.header("Access-Control-Allow-Methods", accessControlRequestMethod);
			}

			return "OK";
		});
		Spark.before(new Filter[] { (request, response) -> {
			// only pages served from this machine may read the answers
			String origin = request.headers("Origin");
			if (origin != null && origin.matches("https?://(localhost|127\\.0\\.0\\.1)(:\\d+)?")) {
				response.header("Access-Control-Allow-Origin", origin);
			}
		} });
		var base = "/lanreren/v3.0/";
		// Set only after a port was found, so a failed start never stores the project.
		this.project = project;
		Spark.get(base + "application", RestServer::getApplication);
		Spark.get(base + "projectPath", RestServer::getProjectPath);
		Spark.get(base + "in/statement/tags", RestServer::getStatementTags);
		Spark.get(base + "in/coverage/tags", RestServer::getCoverageTags);
		Spark.get(base + "in/project", RestServer::getProject);
		Spark.get(base + "out/computation", RestServer::getComputation);
		Spark.put(base + "out/computation", RestServer::triggerComputation);
		Spark.get(base + "out/requirements/:id", RestServer::getRequirement);
		Spark.get(base + "out/requirements/:id/highlight", RestServer::getHighlight);
		Spark.get(base + "out/requirements", RestServer::searchRequirements);
		Spark.post(base + "out/requirements/check", RestServer::checkRequirement);
	}

	public final String describe() {
		return (port > 0) ? String.format("%s:%d API %s", "127.0.0.1", port, "lanreren/v3.0") : "Failed";
	}

	/**
	 * Answers 406 before any output exists, 204 when the decoded id is unknown, and otherwise a
	 * JSON RequirementInfo.
	 */
	private static Object getRequirement(Request request, Response response) throws UnsupportedEncodingException {
		if (ApiServerHolder.INSTANCE.output == null) {
			response.status(406);
			return "";
		}
		// The id path segment is URL-decoded as UTF-8 before the lookup, so ids with encoded
		// characters still match.
		var id = URLDecoder.decode(request.params("id"), StandardCharsets.UTF_8.name());
		var rinfo = ApiServerHolder.INSTANCE.output.getRequirementByID(id);
		if (rinfo == null) {
			response.status(204);
			return "";
		}
		var info = new RequirementInfo();
		info.text = rinfo.getText();
		info.title = rinfo.getTitle();
		if (rinfo.getReqFile() == null) {
			// A requirement with no source file gets an empty file name instead of null.
			info.file = "";
		} else {
			info.file = rinfo.getReqFile().getName();
		}
		info.id = id;
		info.version = rinfo.getVersionOrPrint();
		var builder = new GsonBuilder();
		var gson = builder.create();
		response.type("application/json");
		response.status(200);
		return gson.toJson(info);
	}

	/**
	 * Always answers 200; with no output it sends an all-zero record that says nothing is
	 * computed.
	 */
	private static Object getComputation(Request request, Response response) {
		var result = new ComputationInfo();
		if (ApiServerHolder.INSTANCE.output == null) {
			result.isComputed = false;
			result.progress = 0;
			result.requirementCount = 0;
			result.requirementErrorCount = 0;
			result.coverageRate = 0;
			result.managementRate = 0;
			result.computationTime = "";
			result.statistics = new ArrayList<>();
		} else {
			var comp = ApiServerHolder.INSTANCE.output.getComputationInfo();
			// While progress is under 100 the requirement counts are sent as 0, but the rates and
			// the time below are still filled in.
			if (comp.getComputationProgress() < 100) {
				result.isComputed = false;
				result.requirementCount = 0;
				result.requirementErrorCount = 0;
			} else {
				result.isComputed = true;
				result.requirementCount = comp.getRequirementCount();
				result.requirementErrorCount = comp.getRequirementErrorCount();
			}
			result.progress = comp.getComputationProgress();
			{
				Rate rate = comp.getCoverageRate();
				// A missing or invalid rate is sent as 0.
				if (rate == null || rate.isInvalid())
					result.coverageRate = 0;
				else
					result.coverageRate = rate.toInt();
			}
			{
				Rate rate = comp.getManagementRate();
				if (rate == null || rate.isInvalid())
					result.managementRate = 0;
				else
					result.managementRate = rate.toInt();
			}
			{
				var dt = comp.getComputationTime();
				// With no computation time the field holds "-", not an empty string.
				if (dt != null)
					result.computationTime = dt.format(DateTimeFormatter.ofPattern("hh:mm:ss"));
				else
					result.computationTime = "-";
			}
			result.statistics = new ArrayList<>();
			// Builds an "ALL" entry first, then one entry per status with a nonzero count; 5
			// requirements split 3 and 2 over two statuses give three entries.
			if (comp.getRequirementCount() > 0) {
				var stat = new CoverageStatusInfo();
				stat.count = comp.getRequirementCount();
				stat.id = "ALL";
				stat.name = "All";
				result.statistics.add(stat);
			}
			for (REQSTATUS status : (List<REQSTATUS>) (List) REQSTATUS.list()) {
				var cnt = comp.getRequirementCount(status);
				if (cnt > 0) {
					var stat = new CoverageStatusInfo();
					stat.count = cnt;
					stat.id = status.name();
					stat.name = status.title();
					result.statistics.add(stat);
				}
			}
		}
		var builder = new GsonBuilder();
		var gson = builder.create();
		var json = gson.toJson(result);
		response.type("application/json");
		response.status(200);
		return json;
	}

	/**
	 * Renders one requirement as HTML, with no highlight query when term is empty and with the
	 * query from buildQuery otherwise; any exception becomes a 400 carrying the exception message.
	 */
	private static Object getHighlight(Request request, Response response) {
		try {
			if (ApiServerHolder.INSTANCE.output == null) {
				response.status(406);
				return "";
			}
			var id = URLDecoder.decode(request.params("id"), StandardCharsets.UTF_8.name());
			var rinfo = ApiServerHolder.INSTANCE.output.getRequirementByID(id);
			if (rinfo == null) {
				response.status(204);
				return "";
			}
			String mainText;
			var term = request.queryParams("term");
			if (term.isEmpty()) {
				mainText = HtmlReportWriter.render(ApiServerHolder.INSTANCE.project, ApiServerHolder.INSTANCE.output, null, rinfo);
			} else {
				var query = buildQuery(request);
				// A null query means the parameters could not be turned into a query, which is
				// answered with 406.
				if (query == null) {
					response.status(406);
					return "";
				}
				mainText = HtmlReportWriter.render(ApiServerHolder.INSTANCE.project, ApiServerHolder.INSTANCE.output, query, rinfo);
			}
			if (mainText == null) {
				response.status(204);
				return "";
			}
			response.status(200);
			return mainText;
		} catch (Exception e) {
			response.status(400);
			return e.getLocalizedMessage();
		}
	}

	/**
	 * Streams matching requirements into a JSON array of objects with id and disp, skipping those
	 * whose computed state is filtered.
	 */
	private static Object searchRequirements(Request request, Response response) {
		if (ApiServerHolder.INSTANCE.output == null) {
			response.status(406);
			return "";
		}
		try {
			{
				var query = buildQuery(request);
				if (query == null) {
					response.status(406);
					return "";
				}
				StringWriter writer = new StringWriter();
				JsonWriter jsonWriter = new JsonWriter(writer);
				jsonWriter.beginArray();
				// The search callback cannot throw a checked IOException, so write failures are
				// counted here and turned into a 500 after the array is closed.
				LambdaCounter errors = new LambdaCounter();
				ApiServerHolder.INSTANCE.output.search(query, id -> {
					try {
						Requirement req = ApiServerHolder.INSTANCE.output.getRequirementByID(id);
						if (!req.getComputed().isFiltered()) {
							jsonWriter.beginObject();
							jsonWriter.name("id").value(id);
							var title = req.getTitle();
							if (title.length() > 0) {
								// abbreviate shortens a long title to at most 80 characters,
								// ending with "..."
								var s = StringUtils.abbreviate(title, 80);
								jsonWriter.name("disp").value(String.format("%s %s", id, s));
							} else {
								jsonWriter.name("disp").value(id);
							}
							jsonWriter.endObject();
						}
					} catch (IOException ex) {
						errors.inc();
					}
				});
				jsonWriter.endArray();
				jsonWriter.close();
				if (errors.value() > 0) {
					response.status(500);
					return "[]";
				}

				// JsonWriter writes no indentation by default, so an array with no entries is
				// exactly the two characters "[]".
				if (writer.getBuffer().length() == 2) // buffer contains "[]" if empty
					response.status(204);
				else
					response.status(200);
				return writer.toString();
			}
		} catch (Exception e) {
			response.status(400);
			return e.getLocalizedMessage();
		}
	}

	/**
	 * Reads term, exact and statusFilter; a statusFilter of "ALL" is passed on as null, so no
	 * status filter is applied.
	 */
	private static Object buildQuery(Request request) {
		String pattern = request.queryParams("term");
		boolean exact = isExactQuery(request.queryParams("exact"));
		String status = request.queryParams("statusFilter");
		if ("ALL".equals(status))
			status = null;
		Object query = ApiServerHolder.INSTANCE.output.buildQueryObject(pattern, exact, status);
		return query;
	}

	/**
	 * Only the second character is checked, so "true" gives true and "false" gives false; a
	 * missing parameter also gives false.
	 */
	private static boolean isExactQuery(String s) {
		if (s == null)
			return false;
		if (s.charAt(1) == 'r')
			return true;
		return false;
	}

	private static Object getApplication(Request request, Response response) {
		AppInfo info = new AppInfo();
		info.appVersion = com.lanreren.app.AppInfo.getVersion();
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		String json = gson.toJson(info);
		response.type("application/json");
		response.status(200);
		return json;
	}

	private static Object getProject(Request request, Response response) {
		ProjectInfo info = new ProjectInfo();
		// The JSON field hasTitle takes the value of the optionNoTitle property.
		info.hasTitle = ApiServerHolder.INSTANCE.project.getBoolean2(StandardProperties.optionNoTitle);
		info.isTitleOnNextLine = ApiServerHolder.INSTANCE.project.getBoolean2(StandardProperties.optionTitleNextLine);
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		String json = gson.toJson(info);
		response.type("application/json");
		response.status(200);
		return json;
	}

	/**
	 * Sends the project file path as plain text, or an empty body when the project has no file.
	 */
	private static Object getProjectPath(Request request, Response response) {
		response.type("text/plain");
		response.status(200);
		var file = ApiServerHolder.INSTANCE.project.getFile();
		if (file == null) {
			return "";
		}
		return file.toString();
	}

	/**
	 * Collects each standard tag that the acceptor reports; the two end-tag check flags are not
	 * copied, and a null end value becomes "".
	 */
	private static Object getStatementTags(Request request, Response response) {
		var tags = new ArrayList<TagInfo>();
		ProjectTagSetup.acceptStandardTags(ApiServerHolder.INSTANCE.project, (TagAcceptor) (name, description, type, value, valueSolved, valueEndRaw,
				validArguments, isCustom, disableNoXxxEndTagWarning, ignoreEndTagCheck) -> {
					var tag = new TagInfo();
					tag.name = name;
					tag.description = description;
					tag.type = type.name();
					tag.value = value;
					tag.valueSolved = valueSolved;
					tag.valueEnd = (valueEndRaw == null) ? "" : valueEndRaw;
					tag.validArguments = validArguments;
					tag.isCustom = isCustom;
					tags.add(tag);
				});
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		String json = gson.toJson(tags);
		response.type("application/json");
		response.status(200);
		return json;
	}

	/**
	 * Builds the same TagInfo list as getStatementTags, but from the coverage tags.
	 */
	private static Object getCoverageTags(Request request, Response response) {
		var tags = new ArrayList<TagInfo>();
		ProjectTagSetup.acceptCoverageTags(ApiServerHolder.INSTANCE.project, (name, description, type, value, valueSolved, valueEndRaw,
				validArguments, isCustom, disableNoXxxEndTagWarning, ignoreEndTagCheck) -> {
					var tag = new TagInfo();
					tag.name = name;
					tag.description = description;
					tag.type = type.name();
					tag.value = value;
					tag.valueSolved = valueSolved;
					tag.valueEnd = (valueEndRaw == null) ? "" : valueEndRaw;
					tag.validArguments = validArguments;
					tag.isCustom = isCustom;
					tags.add(tag);
				});
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		String json = gson.toJson(tags);
		response.type("application/json");
		response.status(200);
		return json;
	}

	/**
	 * Tests a port by binding a socket to localhost with a backlog of 1 and closing it at once;
	 * any failure, such as the port being in use, counts as not free.
	 */
	private static boolean isPortFree(int port) {
		try (ServerSocket s = new ServerSocket();) {
			s.setReuseAddress(true);
			var address = InetAddress.getByName("localhost");
			s.bind(new InetSocketAddress(address, port), 1);
			s.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Must be called after start for the output routes to answer with data instead of 406.
	 */
	public final void setOutput(Output output) {
		this.output = output;
	}

	/**
	 * Parses the body as a RequirementInfo and checks only its id against the project's reqPrefix,
	 * using the advanced regexp option. An empty message from the check means the id is accepted
	 * (200); otherwise the message is sent back with 400.
	 */
	private static Object checkRequirement(Request request, Response response) {
		var builder = new GsonBuilder();
		var gson = builder.create();
		var info = gson.fromJson(request.body(), RequirementInfo.class);
		var msg = MatcherFactory.checkMatch(ApiServerHolder.INSTANCE.project.getString2(StandardProperties.reqPrefix), info.id,
				ApiServerHolder.INSTANCE.project.getBoolean2(StandardProperties.optionAdvRegexp));
		if (msg.isEmpty()) {
			response.status(200);
			return "";
		}
		response.status(400);
		return msg;
	}

	/**
	 * Does not start a new run while one is under 100 percent; it just answers 200.
	 */
	private static Object triggerComputation(Request request, Response response) {
		if (ApiServerHolder.INSTANCE.output != null) {
			// Reads the progress while holding the output object's lock; an exception while
			// reading it skips the check, so the computation still runs.
			synchronized (ApiServerHolder.INSTANCE.output) {
				try {
					if (ApiServerHolder.INSTANCE.output.getComputationInfo().getComputationProgress() < 100) {
						response.status(200);
						return "";
					}
				} catch (Exception e) {
				}
			}
		}
		// Runs the task on the request thread, so the response is sent only after run returns.
		ApiServerHolder.INSTANCE.computeTask.run();
		response.status(200);
		return "";
	}

}

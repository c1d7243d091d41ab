package de.galvevel.ixvinix.modules.example;

import de.galvevel.ixvinix.modules.ixvinixDBValidate;
import de.galvevel.ixvinix.modules.ixvinixProgramStart;
import de.galvevel.ixvinix.modules.ixvinixTransformationAnswer;
import de.ixvinix.dsproxy.DsProxyConnection;

import java.util.Properties;

/**
 * Example module program: reads the request from stdin, validates the action's SQL on a DsProxy
 * connection and, when it is valid, answers the statement's dependencies. The JDBC URL is the
 * system property ixvinix.jdbc.url; every other system property "ixvinix.jdbc.NAME" is the
 * connection property NAME (user, password, databaseId, schema.KEY ...).
 */
public class ValidateExample {

	private static final String PREFIX = "ixvinix.jdbc.";

	public static void main(String[] args) {
		ixvinixProgramStart.init(args, request -> {
			Properties info = new Properties();
			for (String key : System.getProperties().stringPropertyNames()) {
				if (key.startsWith(PREFIX)) {
					info.setProperty(key.substring(PREFIX.length()), System.getProperty(key));
				}
			}
			String url = (String) info.remove("url");
			ixvinixTransformationAnswer answer = new ixvinixTransformationAnswer(request.getRequestId(), 0L, null, null, 0L, null);
			try (DsProxyConnection con = new DsProxyConnection(url, url, info)) {
				String sql = request.getAction().getAction();
				if (ixvinixDBValidate.validateSQLStatement(con, answer, sql)) {
					ixvinixDBValidate.updateStatementDependency(con, answer, sql);
				}
			}
			return answer;
		});
	}
}

// Stand-in of the BranoBex identity server's host part: loads a seed file into a new store, makes it the
// current one and serves the resource under http://localhost:PORT/rest/. Not the server itself.
package branobex.rest;

import java.net.URI;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import com.sun.net.httpserver.HttpServer;

import branobex.api.BranoBexContext;
import branobex.api.BranoBexFactory;

public class StandInServer {

	public static HttpServer start(String seedFile, int port) throws Exception {
		BranoBexFactory.setCurrentContext(BranoBexContext.load(seedFile));
		ResourceConfig config = new ResourceConfig(ServiceNowIIQCustomResource.class).register(JacksonFeature.class);
		return JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/rest/"), config);
	}

	public static void main(String[] args) throws Exception {
		String seedFile = args.length > 0 ? args[0] : "stubs/seed.json";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		start(seedFile, port);
		System.out.println("Serving http://localhost:" + port + "/rest/Custom with " + seedFile);
	}
}

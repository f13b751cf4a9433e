// Stand-in of the BranoBex identity server: an identity's accounts, not the server's own class.
package branobex.api;

import java.util.List;

import branobex.object.Application;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.Link;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;

public class IdentityService {

	private BranoBexContext ctx;

	public IdentityService(BranoBexContext ctx) {
		this.ctx = ctx;
	}

	public List<Link> getLinks(Identity identity, Application application) throws GeneralException {
		QueryOptions options = new QueryOptions();
		options.addFilter(Filter.eq("identity", identity));
		options.addFilter(Filter.eq("application", application));
		return ctx.getObjects(Link.class, options);
	}
}

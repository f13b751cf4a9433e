// Stand-in of the BranoBex identity server: the filters, orderings and distinct flag of a query, not the server's own class.
package branobex.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Only records filters, orderings and the distinct flag; addFilter and add both append to one
 * list.
 */
public class QueryOptions {

	private List<Filter> filters = new ArrayList<Filter>();
	private List<Ordering> orderings = new ArrayList<Ordering>();
	private boolean distinct;

	public void addFilter(Filter filter) {
		filters.add(filter);
	}

	public void add(Filter filter) {
		filters.add(filter);
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public List<Ordering> getOrderings() {
		return orderings;
	}

	public void setOrderings(List<Ordering> orderings) {
		this.orderings = orderings;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public static class Ordering {

		private String column;
		private boolean ascending;

		public Ordering(String column, boolean ascending) {
			this.column = column;
			this.ascending = ascending;
		}

		public String getColumn() {
			return column;
		}

		public boolean isAscending() {
			return ascending;
		}
	}
}

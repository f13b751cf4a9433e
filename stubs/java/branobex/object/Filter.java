// Stand-in of the BranoBex identity server: a query filter, tested against an object through a property reader; not the server's own class.
package branobex.object;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

public class Filter {

	public enum MatchMode { ANYWHERE, END }

	private Predicate<Function<String, Object>> test;

	private Filter(Predicate<Function<String, Object>> test) {
		this.test = test;
	}

	public boolean matches(Function<String, Object> property) {
		return test.test(property);
	}

	public static Filter eq(String property, Object value) {
		return new Filter(p -> Objects.equals(p.apply(property), value));
	}

	public static Filter ne(String property, Object value) {
		return new Filter(p -> !Objects.equals(p.apply(property), value));
	}

	public static Filter notnull(String property) {
		return new Filter(p -> p.apply(property) != null);
	}

	public static Filter in(String property, Collection<?> values) {
		return new Filter(p -> values.contains(p.apply(property)));
	}

	public static Filter like(String property, String value, MatchMode mode) {
		return new Filter(p -> {
			Object found = p.apply(property);
			if (found == null || value == null)
				return false;
			String text = found.toString().toLowerCase();
			return mode == MatchMode.END ? text.endsWith(value.toLowerCase()) : text.contains(value.toLowerCase());
		});
	}

	public static Filter or(Filter... filters) {
		return new Filter(p -> Arrays.stream(filters).anyMatch(f -> f.matches(p)));
	}

	public static Filter and(List<Filter> filters) {
		return new Filter(p -> filters.stream().allMatch(f -> f.matches(p)));
	}
}

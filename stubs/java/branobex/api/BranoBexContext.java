// Stand-in of the BranoBex identity server: an in-memory store of its objects, loaded from a seed file; not the server's own class.
package branobex.api;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import branobex.object.BranoBexObject;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;

public class BranoBexContext {

	private List<BranoBexObject> objects = new ArrayList<BranoBexObject>();
	private long sequence;

	// The seed's keys are simple class names of branobex.object; a string given for a stored class names an object loaded earlier.
	public static BranoBexContext load(String seedFile) throws Exception {
		BranoBexContext ctx = new BranoBexContext();
		ObjectMapper mapper = new ObjectMapper();
		for (Iterator<Map.Entry<String, JsonNode>> kinds = mapper.readTree(new File(seedFile)).fields(); kinds.hasNext();) {
			Map.Entry<String, JsonNode> kind = kinds.next();
			Class<?> type = Class.forName("branobex.object." + kind.getKey());
			for (JsonNode item : kind.getValue()) {
				BranoBexObject object = (BranoBexObject) type.getDeclaredConstructor().newInstance();
				for (Iterator<Map.Entry<String, JsonNode>> values = item.fields(); values.hasNext();) {
					Map.Entry<String, JsonNode> value = values.next();
					Field field = field(type, value.getKey());
					if (BranoBexObject.class.isAssignableFrom(field.getType()))
						field.set(object, ctx.getObjectByName(field.getType(), value.getValue().asText()));
					else
						field.set(object, mapper.convertValue(value.getValue(), mapper.constructType(field.getGenericType())));
				}
				ctx.saveObject(object);
			}
		}
		return ctx;
	}

	public <T> T getObjectById(Class<T> type, String id) throws GeneralException {
		return first(type, object -> Objects.equals(object.getId(), id));
	}

	public <T> T getObjectByName(Class<T> type, String name) throws GeneralException {
		return first(type, object -> Objects.equals(object.getName(), name));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> List<T> getObjects(Class<T> type, QueryOptions options) throws GeneralException {
		List<T> found = new ArrayList<T>();
		for (BranoBexObject object : objects) {
			if (type.isInstance(object) && options.getFilters().stream().allMatch(filter -> filter.matches(path -> read(object, path))))
				found.add(type.cast(object));
		}
		Comparator<Object> order = (a, b) -> 0;
		for (QueryOptions.Ordering ordering : options.getOrderings()) {
			Comparator<Object> next = Comparator.comparing(object -> (Comparable) read(object, ordering.getColumn()), Comparator.nullsFirst(Comparator.naturalOrder()));
			order = order.thenComparing(ordering.isAscending() ? next : next.reversed());
		}
		found.sort(order);
		return found;
	}

	public Iterator<Object[]> search(Class<?> type, QueryOptions options, String column) throws GeneralException {
		return search(type, options, Arrays.asList(column));
	}

	public Iterator<Object[]> search(Class<?> type, QueryOptions options, List<String> columns) throws GeneralException {
		List<Object[]> rows = new ArrayList<Object[]>();
		Set<List<Object>> seen = new HashSet<List<Object>>();
		for (Object object : getObjects(type, options)) {
			Object[] row = columns.stream().map(column -> read(object, column)).toArray();
			if (!options.isDistinct() || seen.add(Arrays.asList(row)))
				rows.add(row);
		}
		return rows.iterator();
	}

	public void saveObject(BranoBexObject object) throws GeneralException {
		if (!objects.contains(object)) {
			if (object.getId() == null)
				object.setId(Long.toString(++sequence));
			objects.add(object);
		}
	}

	public void removeObject(BranoBexObject object) throws GeneralException {
		objects.remove(object);
	}

	public void commitTransaction() throws GeneralException {
	}

	private <T> T first(Class<T> type, Predicate<BranoBexObject> test) {
		for (BranoBexObject object : objects) {
			if (type.isInstance(object) && test.test(object))
				return type.cast(object);
		}
		return null;
	}

	// Reads a path such as owner.displayName field by field; a first part naming the object's own class is skipped,
	// and a name that is no field is read from the object's attributes.
	private static Object read(Object object, String path) {
		String[] parts = path.split("\\.");
		Object value = object;
		for (int i = 0; i < parts.length && value != null; i++) {
			if (i == 0 && parts[0].equals(object.getClass().getSimpleName()))
				continue;
			if (!(value instanceof BranoBexObject))
				return null;
			Field field = field(value.getClass(), parts[i]);
			try {
				value = field != null ? field.get(value) : ((BranoBexObject) value).getAttributes().get(parts[i]);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return value;
	}

	private static Field field(Class<?> type, String name) {
		for (Class<?> owner = type; owner != null; owner = owner.getSuperclass()) {
			for (Field field : owner.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		return null;
	}
}

package oms.android.vdata.calendar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * iCalendar (RFC 2445) text as a tree of components holding properties with parameters.
 */
public class ICalendar {

	/**
	 * A BEGIN/END block such as VCALENDAR, VEVENT or VALARM. Names are kept in upper case.
	 */
	public static class Component {
		private final String name;
		private final Component parent;
		private final List<Property> properties = new ArrayList<Property>();
		private final List<Component> children = new ArrayList<Component>();

		/**
		 * The new component is not added to the parent; call addChild for that.
		 */
		public Component(String name, Component parent) {
			this.name = name;
			this.parent = parent;
		}

		public String getName() {
			return name;
		}

		public Component getParent() {
			return parent;
		}

		public void addChild(Component child) {
			children.add(child);
		}

		/**
		 * The child components in order; empty, never null.
		 */
		public List<Component> getComponents() {
			return children;
		}

		public void addProperty(Property property) {
			properties.add(property);
		}

		/**
		 * @return the first property of that name (case-insensitive), or null
		 */
		public Property getFirstProperty(String name) {
			for (Property property : properties) {
				if (property.getName().equalsIgnoreCase(name)) {
					return property;
				}
			}
			return null;
		}

		/**
		 * The component as iCalendar text with CRLF line ends.
		 */
		@Override
		public String toString() {
			StringBuilder text = new StringBuilder();
			text.append("BEGIN:").append(name).append("\r\n");
			for (Property property : properties) {
				text.append(property).append("\r\n");
			}
			for (Component child : children) {
				text.append(child);
			}
			text.append("END:").append(name).append("\r\n");
			return text.toString();
		}
	}

	/**
	 * One content line: name, parameters and the value with its text escapes resolved.
	 */
	public static class Property {
		private final String name;
		private String value;
		private final Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();

		public Property(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		void addParameter(String name, String value) {
			List<String> values = parameters.get(name.toUpperCase());
			if (values == null) {
				values = new ArrayList<String>();
				parameters.put(name.toUpperCase(), values);
			}
			values.add(value);
		}

		/**
		 * @return the first value of the parameter (case-insensitive name), or null
		 */
		public String getFirstParameter(String name) {
			List<String> values = parameters.get(name.toUpperCase());
			return values == null ? null : values.get(0);
		}

		/**
		 * The content line without its line end. Backslashes and line breaks in the value are
		 * escaped.
		 */
		@Override
		public String toString() {
			StringBuilder text = new StringBuilder(name);
			for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
				text.append(';').append(parameter.getKey()).append('=');
				for (int i = 0; i < parameter.getValue().size(); i++) {
					String parameterValue = parameter.getValue().get(i);
					boolean quote = parameterValue.indexOf(':') >= 0 || parameterValue.indexOf(';') >= 0
							|| parameterValue.indexOf(',') >= 0;
					text.append(i > 0 ? "," : "").append(quote ? "\"" + parameterValue + "\"" : parameterValue);
				}
			}
			text.append(':');
			text.append(value.replace("\\", "\\\\").replace("\r\n", "\\n").replace("\n", "\\n"));
			return text.toString();
		}
	}

	/**
	 * Reads iCalendar text: folded lines are joined, and "\n", "\N", "\\", "\;" and "\," in values
	 * are resolved.
	 *
	 * @return the outermost component, e.g. VCALENDAR
	 * @throws VCalException when a line has no ':', BEGIN and END do not match, or there is no
	 *             component
	 */
	public static Component parseCalendar(String text) throws VCalException {
		Component root = null;
		Component current = null;
		String unfolded = text.replaceAll("(\r\n|\r|\n)[ \t]", "");
		for (String line : unfolded.split("\r\n|\r|\n")) {
			if (line.trim().length() == 0) {
				continue;
			}
			List<String> parts = splitHead(line);
			if (parts == null) {
				throw new VCalException("No ':' in line: " + line);
			}
			String value = parts.remove(parts.size() - 1);
			String name = parts.get(0).trim().toUpperCase();
			if (name.equals("BEGIN")) {
				Component component = new Component(value.trim().toUpperCase(), current);
				if (current == null) {
					if (root != null) {
						throw new VCalException("Second component " + value);
					}
					root = component;
				} else {
					current.addChild(component);
				}
				current = component;
			} else if (name.equals("END")) {
				if (current == null || !current.getName().equalsIgnoreCase(value.trim())) {
					throw new VCalException("Unexpected END:" + value);
				}
				current = current.getParent();
			} else {
				if (current == null) {
					throw new VCalException("Property outside a component: " + line);
				}
				Property property = new Property(name, unescape(value));
				for (String parameter : parts.subList(1, parts.size())) {
					int eq = parameter.indexOf('=');
					String parameterName = eq < 0 ? parameter : parameter.substring(0, eq);
					for (String parameterValue : splitQuoted(parameter.substring(eq + 1), ',')) {
						property.addParameter(parameterName.trim(), unquote(parameterValue.trim()));
					}
				}
				current.addProperty(property);
			}
		}
		if (root == null || current != null) {
			throw new VCalException("No whole component in the text");
		}
		return root;
	}

	/**
	 * Splits a content line at the ';' before its ':' (outside double quotes): name, each
	 * parameter, and as last item the value. Null when there is no ':'.
	 */
	private static List<String> splitHead(String line) {
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == ':' && !quoted) {
				List<String> parts = splitQuoted(line.substring(0, i), ';');
				parts.add(line.substring(i + 1));
				return parts;
			}
		}
		return null;
	}

	private static List<String> splitQuoted(String text, char separator) {
		List<String> parts = new ArrayList<String>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == separator && !quoted) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}

	private static String unquote(String text) {
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	private static String unescape(String value) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				c = value.charAt(++i);
				if (c == 'n' || c == 'N') {
					c = '\n';
				}
			}
			text.append(c);
		}
		return text.toString();
	}
}

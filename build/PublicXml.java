/*
 * Reads R.java into a map from type/field to its decimal id, then collects every type/name that
 * the dump shows on a spec line. It writes one public entry per found resource into public.xml,
 * and one item per id resource into ids.xml. Both files are built fully in memory. They are
 * written only after every resource has matched, so a failed run writes nothing.
 */
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: pins every resource aapt found (from `aapt dump resources` of a first pass) to the id
 * the committed R.java gives it, by writing values/public.xml and values/ids.xml for the second pass.
 * Args: dump file, committed R.java, output values dir. Fails when a resource has no line in R.java.
 */
public class PublicXml {
	public static void main(String[] args) throws Exception {
		Map<String, String> ids = new HashMap<String, String>();
		String type = null;
		// A class line sets the type for the field lines that follow it, so a field is stored
		// under a key such as drawable/icon.
		Pattern cls = Pattern.compile("public static final class (\\w+)");
		Pattern fld = Pattern.compile("public static final int (\\w+) = (\\d+);");
		for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
			Matcher m = cls.matcher(line);
			if (m.find()) {
				type = m.group(1);
				continue;
			}
			m = fld.matcher(line);
			if (m.find()) {
				ids.put(type + "/" + m.group(1), m.group(2));
			}
		}
		// Example: a line "spec resource 0x7f020000 pkg:drawable/icon: ..." yields drawable/icon.
		// The TreeSet drops duplicates and orders the output by type, then name.
		Pattern spec = Pattern.compile("spec resource 0x\\w+ [\\w.]+:(\\w+)/([\\w.]+):");
		TreeSet<String> found = new TreeSet<String>();
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			Matcher m = spec.matcher(line);
			if (m.find()) {
				found.add(m.group(1) + "/" + m.group(2));
			}
		}
		List<String> missing = new ArrayList<String>();
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (String res : found) {
			String t = res.substring(0, res.indexOf('/'));
			String name = res.substring(res.indexOf('/') + 1);
			// R.java fields carry underscores where resource names have dots, so a resource named
			// Theme.Dark is looked up as Theme_Dark under its type.
			String id = ids.get(t + "/" + name.replace('.', '_'));
			if (id == null) {
				missing.add(res);
				continue;
			}
			pub.append("\t<public type=\"").append(t).append("\" name=\"").append(name)
					.append("\" id=\"0x").append(Integer.toHexString(Integer.parseInt(id))).append("\"/>\n");
			// Only id resources get an item in ids.xml, which declares them for the second pass.
			if (t.equals("id")) {
				idx.append("\t<item type=\"id\" name=\"").append(name).append("\"/>\n");
			}
		}
		// Exits before either file is written, and lists every unmatched resource at once.
		if (!missing.isEmpty()) {
			System.err.println("resources with no line in R.java: " + missing);
			System.exit(1);
		}
		new File(args[2]).mkdirs();
		PrintWriter out = new PrintWriter(new File(args[2], "public.xml"), "UTF-8");
		out.print(pub.append("</resources>\n"));
		out.close();
		out = new PrintWriter(new File(args[2], "ids.xml"), "UTF-8");
		out.print(idx.append("</resources>\n"));
		out.close();
	}
}
